/*
 * Handles the Cancel button. It clears the owning dialog's result to null and disposes the dialog,
 * so showRenameDialog returns null.
 */
package ca.melrara.ui.rename;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CancelListener implements ActionListener {
    private RenameDialog owner;

    CancelListener(final RenameDialog owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(final ActionEvent ev) {
        owner.result = null;
        owner.dispose();
    }
}
