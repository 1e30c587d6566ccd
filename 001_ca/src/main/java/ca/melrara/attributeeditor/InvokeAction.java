/*
 * A button action that only asks the owning dialog to recompute its confirm state, and uses
 * nothing from the event.
 */
package ca.melrara.attributeeditor;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class InvokeAction extends AbstractAction
{

    private LicenseFileDialog owner;

    InvokeAction(LicenseFileDialog b, String s)
    {
        super(s);
        owner = b;
    }

    @Override
    public final void actionPerformed(ActionEvent actionevent)
    {
        owner.refreshConfirmState();
    }
}
