/*
 * Copies the text field's current text into the owning dialog's result field, then disposes the
 * dialog.
 */
package ca.melrara.attributeeditor;

import ca.melrara.validation.ValidatedTextField;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class OkListener implements ActionListener
{
  private ValidatedTextField textField;


  private HrefChooserDialog owner;


  OkListener(HrefChooserDialog i_owner, ValidatedTextField i_textField)
  {
    owner = i_owner;

    textField = i_textField;


    return;
  }


  @Override
  public final void actionPerformed(ActionEvent i_event)
  {
    // The result is stored before dispose, so it is already set when the dialog is released.
    owner.result = textField.getText();


    owner.dispose();


    return;
  }
}
