/*
 * Handles the dialog's confirm action. If a parsed result already exists, it is applied. Otherwise
 * the typed path is validated and that file is copied into the application's data directory, under
 * a name chosen by the dialog mode. Each failure writes a status text into the owner's label and
 * leaves the dialog open; only a successful apply or copy disposes it. It reads and writes the
 * owner's parsedResult, inputValid, statusLabel and mode fields directly.
 */
package ca.melrara.attributeeditor;

import ca.melrara.Codex;
import ca.melrara.plugin.AppInfo;
import ca.melrara.plugin.DebugSettings;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

import javax.swing.AbstractAction;
import javax.swing.JTextField;

final class CopyFileAction extends AbstractAction
{

    private JTextField pathField;
    private LicenseFileDialog owner;

    CopyFileAction(LicenseFileDialog b, String s, JTextField jtextfield)
    {
        super(s);
        owner = b;
        pathField = jtextfield;
    }

    @Override
    public final void actionPerformed(ActionEvent actionevent)
    {
label0:
        {
            // A parsed result takes priority, and the typed path is then ignored entirely.
            if(owner.parsedResult != null)
            {
                owner.parsedResult.apply();
                owner.dispose();
                return;
            }
            String s = pathField.getText();
            // A null or empty path does nothing: no status text and no state change.
            if(s == null || s.length() == 0)
                break label0;
            File file1 = new File(s);
            // A missing or unreadable file sets inputValid to false and then calls
            // refreshConfirmState, so the confirm state reflects the new flag.
            if(!file1.exists())
            {
                owner.statusLabel.setText(LicenseFileDialog.HOST_MISMATCH);
                owner.inputValid = false;
                owner.refreshConfirmState();
                break label0;
            }
            if(!file1.canRead())
            {
                owner.statusLabel.setText(LicenseFileDialog.EMPTY_INPUT_ERROR);
                owner.inputValid = false;
                owner.refreshConfirmState();
                break label0;
            }
            // The data directory must be non-null and writable; otherwise the code falls through
            // to the FILE_MISSING text and nothing is copied.
            File file = Codex.getDataDirectory(true);
            if(file != null && file.canWrite())
            {
                // The target file name inside the data directory depends on the dialog mode
                File file2;
                switch(owner.mode)
                {
                case 2: // '\002'
                    file2 = new File(file, (new de.schlichtherle.util.ObfuscatedString(new long[] {
                        2572402124436477750L, -3221346025143536883L, -7899561964560527451L
                    })).toString());
                    break;

                case 1: // '\001'
                    file2 = new File(file, (new de.schlichtherle.util.ObfuscatedString(new long[] {
                        1975067276566591495L, 8557115918792069590L, -1586111493839337688L
                    })).toString());
                    break;

                // Any mode other than 1 or 2 returns without copying, without status text and
                // without closing. For example, mode 0 leaves everything as it was.
                default:
                    return;
                }
                FileChannel filechannel = null;
                FileChannel filechannel1 = null;
                try
                {
                    if(!file2.exists())
                        file2.createNewFile();
                    filechannel = (new FileInputStream(file1)).getChannel();
                    filechannel1 = (new FileOutputStream(file2)).getChannel();
                    // FileOutputStream truncates an existing target, and the copy writes from
                    // offset 0 for the source's size, so an older and longer target keeps no
                    // trailing bytes.
                    filechannel1.transferFrom(filechannel, 0L, filechannel.size());
                }
                catch(IOException ioexception)
                {
                    owner.statusLabel.setText(LicenseFileDialog.WARNING_TEXT);
                    break label0;
                }
                finally
                {
                    // Both channels are closed even after a failed copy, and errors while closing
                    // are swallowed.
                    if(filechannel != null)
                        try
                        {
                            filechannel.close();
                        }
                        catch(IOException ioexception1) { }
                    if(filechannel1 != null)
                        try
                        {
                            filechannel1.close();
                        }
                        catch(IOException ioexception2) { }
                }
                // In mode 2, the debug setting is turned on only when AppInfo now reports a
                // license file.
                if(owner.mode == 2)
                    DebugSettings.setDebugEnabled(AppInfo.getLicenseFile() != null);
                owner.dispose();
                break label0;
            }
            owner.statusLabel.setText(LicenseFileDialog.FILE_MISSING);
        }
    }
}
