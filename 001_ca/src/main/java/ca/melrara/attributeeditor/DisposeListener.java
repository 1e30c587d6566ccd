/*
 * Disposes the owning dialog directly when fired, with no WINDOW_CLOSING event and nothing written
 * to the dialog's result.
 */
package ca.melrara.attributeeditor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DisposeListener implements ActionListener
{
  private HrefChooserDialog owner;


  DisposeListener(HrefChooserDialog i_owner)
  {
    owner = i_owner;


    return;
  }


  @Override
  public final void actionPerformed(ActionEvent i_event)
  {
    owner.dispose();


    return;
  }
}
