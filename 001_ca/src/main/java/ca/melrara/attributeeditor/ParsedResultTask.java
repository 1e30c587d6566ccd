/*
 * Runs on the event thread to ask a LicenseManager for its current answer and carries out what
 * that answer says. ACCEPTED stores the manager in the dialog and marks the input valid.
 * REQUEST_ERROR shows a message and queues a new copy of this task, so the query repeats on a
 * later event cycle for as long as it returns that kind. UPDATE applies the returned data,
 * rechecks and shows the resulting status, accepting the manager only when the status is OK. Every
 * other kind sets its message in red.
 */
package ca.melrara.attributeeditor;

import java.awt.Color;

import javax.swing.SwingUtilities;

import licensing.client.ActionKind;
import licensing.client.LicenseManager;
import licensing.client.CheckResult;
import licensing.client.Layout;

final class ParsedResultTask implements Runnable
{
   private LicenseManager result;
   private LicenseFileDialog dialog;

   ParsedResultTask(LicenseFileDialog dialog, LicenseManager result) {
      this.dialog = dialog;
      this.result = result;
   }

   /**
    * Unlike ResultDisplayTask, this calls query each time it runs, so every retry works from a
    * fresh answer instead of the first one.
    */
   public final void run() {
      CheckResult check = this.result.query();
      ActionKind kind;
      if ((kind = check.getKind()) == ActionKind.ACCEPTED) {
         this.dialog.parsedResult = this.result;
         this.dialog.inputValid = true;
         this.dialog.refreshConfirmState();
         return;
      }

      switch (kind) {
         case REQUEST_ERROR:
            this.dialog.statusLabel.setForeground(Color.red);
            this.dialog.statusLabel.setText(LicenseFileDialog.REQUEST_ERROR);
            // A new task with the same dialog and manager, so the next attempt calls query again
            // after pending events have been handled.
            SwingUtilities.invokeLater(new ParsedResultTask(this.dialog, this.result));
            return;
         case UPDATE:
            this.dialog.statusLabel.setForeground(Color.black);
            // PROCESSING is shown in black while update and recheck run. Both run on the event
            // thread, so the label repaints only after this method returns.
            this.dialog.statusLabel.setText(LicenseFileDialog.PROCESSING);
            this.result.update(check.getData());
            CheckResult recheckResult;
            Layout status = (recheckResult = this.result.recheck()).getStatus();
            // showStatus changes the colour only for OK, so other statuses keep the black set
            // above. For example, EXPIRED appears in black.
            this.dialog.showStatus(status);
            if (status == Layout.OK) {
               this.dialog.parsedResult = this.result;
               this.dialog.inputValid = true;
               this.dialog.refreshConfirmState();
            }

            return;
         case SIGNATURE_INVALID:
            this.dialog.statusLabel.setForeground(Color.red);
            this.dialog.statusLabel.setText(LicenseFileDialog.SIGNATURE_INVALID);
            return;
         case NETWORK_ERROR:
            this.dialog.statusLabel.setForeground(Color.red);
            this.dialog.statusLabel.setText(LicenseFileDialog.NETWORK_ERROR);
            return;
         case VERSION_MISMATCH:
            this.dialog.statusLabel.setForeground(Color.red);
            this.dialog.statusLabel.setText(LicenseFileDialog.VERSION_MISMATCH);
            return;
         case DATE_INVALID:
            this.dialog.statusLabel.setForeground(Color.red);
            this.dialog.statusLabel.setText(LicenseFileDialog.DATE_INVALID);
            return;
         case CHECKSUM_FAILED:
            this.dialog.statusLabel.setForeground(Color.red);
            this.dialog.statusLabel.setText(LicenseFileDialog.CHECKSUM_FAILED);
            return;
         case LICENSE_LIMIT:
            this.dialog.statusLabel.setForeground(Color.red);
            this.dialog.statusLabel.setText(LicenseFileDialog.LICENSE_LIMIT);
            return;
         case LICENSE_DISABLED:
            this.dialog.statusLabel.setForeground(Color.red);
            this.dialog.statusLabel.setText(LicenseFileDialog.LICENSE_DISABLED);
            return;
         case ACCOUNT_LOCKED:
            this.dialog.statusLabel.setForeground(Color.red);
            this.dialog.statusLabel.setText(LicenseFileDialog.ACCOUNT_LOCKED);
            return;
         case SERVER_ERROR:
            this.dialog.statusLabel.setForeground(Color.red);
            this.dialog.statusLabel.setText(LicenseFileDialog.SERVER_ERROR);
            return;
         case SERVICE_UNAVAILABLE:
            this.dialog.statusLabel.setForeground(Color.red);
            this.dialog.statusLabel.setText(LicenseFileDialog.SERVICE_UNAVAILABLE);
            return;
         case UNKNOWN_ERROR:
            this.dialog.statusLabel.setForeground(Color.red);
            this.dialog.statusLabel.setText(LicenseFileDialog.UNKNOWN_ERROR);
            return;
         default:
            // A kind with no case of its own shows its enum constant name as the text.
            this.dialog.statusLabel.setForeground(Color.red);
            this.dialog.statusLabel.setText(kind.name());
      }
   }
}
