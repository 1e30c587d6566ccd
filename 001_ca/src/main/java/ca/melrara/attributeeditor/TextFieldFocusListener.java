/*
 * Re-runs the license-file check with the field's full current text whenever the field loses
 * focus. Focus gains are ignored, because FocusAdapter leaves focusGained empty.
 */
package ca.melrara.attributeeditor;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JTextField;

final class TextFieldFocusListener extends FocusAdapter
{

    private JTextField textField;
    private LicenseFileDialog owner;

    TextFieldFocusListener(LicenseFileDialog b, JTextField textfield)
    {
        super();
        owner = b;
        textField = textfield;
    }

    @Override
    public final void focusLost(FocusEvent focusevent)
    {
        LicenseFileDialog.checkLicenseFile(owner, textField.getText());
    }
}
