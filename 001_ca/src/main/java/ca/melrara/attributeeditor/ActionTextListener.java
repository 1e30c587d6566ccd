/*
 * Runs LicenseFileDialog.checkLicenseFile for the owning dialog, passing the text field's full
 * current text, whenever the component this listener is registered on fires an action event.
 */
package ca.melrara.attributeeditor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTextField;

final class ActionTextListener
    implements ActionListener
{

    private JTextField textField;
    private LicenseFileDialog owner;

    ActionTextListener(LicenseFileDialog b, JTextField textfield)
    {
        owner = b;
        textField = textfield;
    }

    @Override
    public final void actionPerformed(ActionEvent actionevent)
    {
        LicenseFileDialog.checkLicenseFile(owner, textField.getText());
    }
}
