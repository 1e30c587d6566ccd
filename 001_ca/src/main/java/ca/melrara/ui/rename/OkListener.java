/*
 * Handles the OK button, which is also the dialog's default button. It copies the text field's
 * current text into the dialog's result and then disposes the dialog, so showRenameDialog returns
 * that text.
 */
package ca.melrara.ui.rename;

import ca.melrara.validation.ValidatedTextField;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class OkListener implements ActionListener {
    private ValidatedTextField textField;
    private RenameDialog owner;

    OkListener(final RenameDialog owner,
               final ValidatedTextField textField) {
        this.owner = owner;
        this.textField = textField;
    }

    @Override
    public final void actionPerformed(final ActionEvent ev) {
        owner.result = textField.getText();
        owner.dispose();
    }
}
