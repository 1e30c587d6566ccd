/*
 * Shows help text in a TextViewerDialog, choosing which text to show by the owner's mode.
 */
package ca.melrara.attributeeditor;

import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import ca.melrara.plugin.AppInfo;

import javax.swing.AbstractAction;

final class HelpAction extends AbstractAction
{

    private LicenseFileDialog owner;

    HelpAction(LicenseFileDialog b, String s)
    {
        super(s);
        owner = b;
    }

    @Override
    public final void actionPerformed(ActionEvent actionevent)
    {
        String s;
        switch(owner.mode)
        {
        // Mode 2 uses the dialog's fixed PLACEHOLDER text, while every other mode reads a string
        // from a resource bundle.
        case 2: // '\002'
            s = LicenseFileDialog.PLACEHOLDER;
            break;

        default:
            // The bundle is looked up for AppInfo.locale on each click, and ResourceBundle throws
            // MissingResourceException if either the bundle or the key is absent.
            ResourceBundle resourcebundle = ResourceBundle.getBundle((new de.schlichtherle.util.ObfuscatedString(new long[] {
                229913744928565974L, 603118666180628609L
            })).toString(), AppInfo.locale);
            s = resourcebundle.getString((new de.schlichtherle.util.ObfuscatedString(new long[] {
                -513370254996898702L, -8958176201079567977L, -7427034606692033349L, 6212065612790416367L
            })).toString());
            break;
        }
        TextViewerDialog.showText(s);
    }
}
