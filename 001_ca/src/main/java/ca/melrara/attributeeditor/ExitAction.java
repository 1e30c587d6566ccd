/*
 * Closes the dialog. In mode 1 it instead ends the whole JVM with status 0, and every other mode
 * only disposes the dialog.
 */
package ca.melrara.attributeeditor;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class ExitAction extends AbstractAction
{

    private LicenseFileDialog owner;

    ExitAction(LicenseFileDialog b, String s)
    {
        super(s);
        owner = b;
    }

    @Override
    public final void actionPerformed(ActionEvent actionevent)
    {
        switch(owner.mode)
        {
        case 1: // '\001'
            System.exit(0);
            break;

        default:
            owner.dispose();
            break;
        }
    }
}
