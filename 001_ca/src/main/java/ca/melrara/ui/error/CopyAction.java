/*
 * Copies the message given at construction to the system clipboard as plain text, with no
 * clipboard owner to notify; the dialog argument is not kept.
 */
package ca.melrara.ui.error;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class CopyAction extends AbstractAction
{

  private String text;

  CopyAction(final ErrorDialog context, final String label, final String message) {
    super(label);
    this.text = message;
  }

  @Override
  public final void actionPerformed(final ActionEvent event) {
    final Toolkit toolkit;
    (toolkit = Toolkit.getDefaultToolkit()).getSystemClipboard().setContents(new StringSelection(this.text), null);
  }

}
