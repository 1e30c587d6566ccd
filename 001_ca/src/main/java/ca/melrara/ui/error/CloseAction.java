/*
 * Disposes the ErrorDialog it was created for; ErrorDialog attaches it to its OK button.
 */
package ca.melrara.ui.error;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class CloseAction extends AbstractAction
{

  private ErrorDialog dialog;

  CloseAction(final ErrorDialog context) {
    super();
    this.dialog = context;
  }

  @Override
  public final void actionPerformed(final ActionEvent event) {
    this.dialog.dispose();
  }

}
