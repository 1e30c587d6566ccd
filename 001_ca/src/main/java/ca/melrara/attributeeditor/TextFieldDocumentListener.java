/*
 * Re-runs the license-file check on every document change of the watched text field, so the dialog
 * follows the text as it is typed, pasted or deleted.
 */
package ca.melrara.attributeeditor;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class TextFieldDocumentListener
    implements DocumentListener
{

    private JTextField textField;
    private LicenseFileDialog owner;

    TextFieldDocumentListener(LicenseFileDialog b, JTextField textfield)
    {
        owner = b;
        textField = textfield;
    }

    @Override
    public final void insertUpdate(DocumentEvent documentevent)
    {
        // Each callback reads the field's whole current text rather than the event's changed
        // range, so the check sees the full path.
        LicenseFileDialog.checkLicenseFile(owner, textField.getText());
    }

    @Override
    public final void removeUpdate(DocumentEvent documentevent)
    {
        LicenseFileDialog.checkLicenseFile(owner, textField.getText());
    }

    @Override
    public final void changedUpdate(DocumentEvent documentevent)
    {
        LicenseFileDialog.checkLicenseFile(owner, textField.getText());
    }
}
