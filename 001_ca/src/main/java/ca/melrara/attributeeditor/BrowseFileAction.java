/*
 * Lets the user pick a file through LicenseFileDialog.browseFile and writes that file's absolute
 * path into the path field. The browse starts from the value of a system property whose name is
 * built from the long array.
 */
package ca.melrara.attributeeditor;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.JTextField;

final class BrowseFileAction extends AbstractAction
{

    private JFrame frame;
    private JTextField pathField;

    BrowseFileAction(LicenseFileDialog b, String s, JFrame jframe, JTextField jtextfield)
    {
        super(s);
        frame = jframe;
        pathField = jtextfield;
    }

    @Override
    public final void actionPerformed(ActionEvent actionevent)
    {
        File file = LicenseFileDialog.browseFile(frame, System.getProperty((new de.schlichtherle.util.ObfuscatedString(new long[] {
            -8086744582434700874L, -2184394348755713374L, -6412795655209064703L
        })).toString()));
        // A null result from browseFile clears the field instead of keeping the earlier path.
        pathField.setText(file == null ? ""
            : file.getAbsolutePath());
    }
}
