/*
 * Handles the accept action of the reference dialog that also closes it. It hands the URI, the
 * field text and the radio button's enabled and selected state to the dialog's addReferences. It
 * passes true as the last argument, where AcceptListener passes false.
 */
package ca.melrara.attributeeditor;

import ca.melrara.validation.ValidatedTextField;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URI;

import javax.swing.JRadioButton;

final class AcceptAndCloseListener implements ActionListener {
    private URI uri;
    private ValidatedTextField textField;
    private JRadioButton radioButton;
    private InsertReferenceDialog dialog;

    AcceptAndCloseListener(InsertReferenceDialog insertReferenceDialog, URI uri, ValidatedTextField textField, JRadioButton radioButton) {
        dialog = insertReferenceDialog;
        this.uri = uri;
        this.textField = textField;
        this.radioButton = radioButton;
    }

    @Override
    public final void actionPerformed(ActionEvent evt) {
        // If addReferences returns true, the dialog is disposed. Otherwise the dialog stays open
        // and the field is marked invalid so the user can correct the text.
        if (dialog.addReferences(uri, textField.getText(), radioButton.isEnabled(), radioButton.isSelected(), true))
            dialog.dispose();
        else
            textField.setInputValid(false);
    }
}
