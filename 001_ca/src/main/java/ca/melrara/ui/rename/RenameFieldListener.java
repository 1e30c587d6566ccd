/*
 * Reacts to validity changes in the rename field. It shows the red error label when the text fails
 * validation, and it enables OK only for valid text that differs from the original.
 */
package ca.melrara.ui.rename;

import ca.melrara.validation.ValidatedTextField;

import java.awt.Color;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class RenameFieldListener implements ChangeListener {
    private JLabel errorLabel;
    private ValidatedTextField textField;
    private String original;
    private JButton okButton;

    RenameFieldListener(final RenameDialog owner,
                        final JLabel errorLabel,
                        final ValidatedTextField textField,
                        final String original,
                        final JButton okButton) {
        this.errorLabel = errorLabel;
        this.textField = textField;
        this.original = original;
        this.okButton = okButton;
    }

    @Override
    public final void stateChanged(final ChangeEvent ev) {
        final boolean valid = ((ValidatedTextField) ev.getSource()).isInputValid();
        errorLabel.setForeground(valid ? RenameDialog.TRANSPARENT : Color.RED);
        final String text = textField.getText();
        // Equal texts keep OK disabled. For example, an original of "Intro" with the text "Intro"
        // gives false, while "Intro 2" gives true; a null original enables OK for any non-null
        // text.
        final boolean enabled = valid && (original == null && text != null || original != null && text == null || original != null && !original.equals(text));
        okButton.setEnabled(enabled);
    }

}
