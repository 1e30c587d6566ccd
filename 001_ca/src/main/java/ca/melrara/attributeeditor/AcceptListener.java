/*
 * Handles an accept button of the reference dialog. It forwards the base URI, the typed text and
 * the radio button state to addReferences with false as the last argument. It disposes the dialog
 * on success and otherwise flags the text field as invalid.
 */
package ca.melrara.attributeeditor;

import ca.melrara.validation.ValidatedTextField;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URI;

import javax.swing.JRadioButton;

final class AcceptListener implements ActionListener {
    private URI uri;
    private ValidatedTextField textField;
    private JRadioButton radioButton;
    private InsertReferenceDialog dialog;

    AcceptListener(InsertReferenceDialog insertReferenceDialog, URI uri, ValidatedTextField textField, JRadioButton radioButton) {
        dialog = insertReferenceDialog;
        this.uri = uri;
        this.textField = textField;
        this.radioButton = radioButton;
    }

    @Override
    public final void actionPerformed(ActionEvent evt) {
        // This is the same call as in AcceptAndCloseListener except for the final argument, so
        // both listeners close the dialog whenever addReferences returns true.
        if (dialog.addReferences(uri, textField.getText(), radioButton.isEnabled(), radioButton.isSelected(), false))
            dialog.dispose();
        else
            textField.setInputValid(false);
    }
}
