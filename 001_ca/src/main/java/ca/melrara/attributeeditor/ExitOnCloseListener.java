package ca.melrara.attributeeditor;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class ExitOnCloseListener extends WindowAdapter
{
   ExitOnCloseListener(LicenseFileDialog dialog) {
   }

   /**
    * Closing the dialog's window ends the whole process with status 0.
    */
   public final void windowClosing(WindowEvent evt) {
      System.exit(0);
   }
}
