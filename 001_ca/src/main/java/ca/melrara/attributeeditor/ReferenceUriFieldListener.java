/*
 * Updates the reference dialog each time the URI field changes. OK is enabled exactly when the
 * field's text is valid. The status label and both radio buttons are enabled only when the text is
 * valid, a base URI exists, and the text is either relative (no scheme) or uses the same scheme as
 * the base, ignoring case.
 */
package ca.melrara.attributeeditor;

import ca.melrara.validation.ValidatedTextField;

import java.net.URI;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class ReferenceUriFieldListener implements ChangeListener {
    private JButton okButton;
    private URI baseUri;
    private JLabel statusLabel;
    private JRadioButton linkRadio;
    private JRadioButton fileRadio;

    ReferenceUriFieldListener(InsertReferenceDialog insertReferenceDialog, JButton button, URI uri, JLabel label, JRadioButton linkButton, JRadioButton fileButton) {
        okButton = button;
        baseUri = uri;
        statusLabel = label;
        linkRadio = linkButton;
        fileRadio = fileButton;
    }

    @Override
    public final void stateChanged(ChangeEvent evt) {
        boolean inputValid = ((ValidatedTextField) evt.getSource()).isInputValid();
        okButton.setEnabled(inputValid);
        // isInput starts true only for valid text with a base URI, and later steps can only clear
        // it.
        boolean isInput = inputValid && baseUri != null;
        if (isInput) {
            try {
                URI uri = new URI(((ValidatedTextField) evt.getSource()).getText());
                String uriScheme = uri.getScheme();
                String baseScheme = baseUri.getScheme();
                if (uriScheme != null && uriScheme.length() != 0 || uri.isAbsolute()) {
                    if (!baseScheme.equalsIgnoreCase(uriScheme))
                        isInput = false;
                } else
                    isInput = true;
            } catch (Exception ignore) {
            }
        }
        statusLabel.setEnabled(isInput);
        linkRadio.setEnabled(isInput);
        fileRadio.setEnabled(isInput);
    }
}
