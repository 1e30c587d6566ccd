/*
 * Bound to Escape in the rename field. Like Cancel, it sets the dialog's result to null and
 * disposes the dialog, so showRenameDialog returns null.
 */
package ca.melrara.ui.rename;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class EscapeAction extends AbstractAction {
    private RenameDialog owner;

    EscapeAction(final RenameDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(final ActionEvent ev) {
        owner.result = null;
        owner.dispose();
    }
}
