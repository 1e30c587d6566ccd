/*
 * Closes the owning dialog by dispatching a WINDOW_CLOSING event to it, so its window listeners
 * and default close operation run instead of a direct dispose.
 */
package ca.melrara.attributeeditor;

import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;

final class CloseWindowAction extends AbstractAction
{
  private HrefChooserDialog owner;


  CloseWindowAction(HrefChooserDialog i_owner)
  {
    super();


    owner = i_owner;


    return;
  }


  @Override
  public final void actionPerformed(ActionEvent i_event)
  {
    owner.dispatchEvent(new WindowEvent(owner, WindowEvent.WINDOW_CLOSING));


    return;
  }
}
