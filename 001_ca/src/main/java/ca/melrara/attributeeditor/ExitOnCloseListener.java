package ca.melrara.attributeeditor;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class ExitOnCloseListener extends WindowAdapter
{
   private final LicenseFileDialog dialog;

   ExitOnCloseListener(LicenseFileDialog dialog) {
      this.dialog = dialog;
   }

   /**
    * Closing the dialog's window does as its Cancel button: in mode 1 the whole process ends with
    * status 0, otherwise only the dialog closes.
    */
   public final void windowClosing(WindowEvent evt) {
      new ExitAction(dialog, null).actionPerformed(null);
   }
}
