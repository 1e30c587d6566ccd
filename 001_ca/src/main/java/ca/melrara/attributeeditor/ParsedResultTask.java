package ca.melrara.attributeeditor;

import java.awt.Color;

import javax.swing.SwingUtilities;

import licensing.client.ActionKind;
import licensing.client.BrowserWindow;
import licensing.client.CheckResult;
import licensing.client.Layout;

/**
 * Works like ResultDisplayTask, but first runs the manager's query itself, on the event thread.
 */
final class ParsedResultTask implements Runnable
{
   private BrowserWindow result;
   private LicenseFileDialog dialog;

   ParsedResultTask(LicenseFileDialog dialog, BrowserWindow result) {
      this.dialog = dialog;
      this.result = result;
   }

   public final void run() {
      CheckResult check = this.result.query();
      ActionKind kind;
      // ACCEPTED is tested before the switch, so it never reaches the case table.
      if ((kind = check.getKind()) == ActionKind.ACCEPTED) {
         this.dialog.parsedResult = this.result;
         this.dialog.inputValid = true;
         this.dialog.refreshConfirmState();
         return;
      }

      switch (EnumSwitchMaps.$SwitchMap$licensing$client$ActionKind[kind.ordinal()]) {
         // Queues another instance of this task. It repeats for as long as each query ends in this
         // case; nothing here limits the count.
         case 1:
            this.dialog.statusLabel.setForeground(Color.red);
            this.dialog.statusLabel.setText(LicenseFileDialog.REQUEST_ERROR);
            SwingUtilities.invokeLater(new ParsedResultTask(this.dialog, this.result));
            return;
         case 2:
            // The input becomes valid only if the recheck after update reports OK.
            this.dialog.statusLabel.setForeground(Color.black);
            this.dialog.statusLabel.setText(LicenseFileDialog.PROCESSING);
            this.result.update(check.getData());
            CheckResult recheckResult;
            Layout status = (recheckResult = this.result.recheck()).getStatus();
            this.dialog.showStatus(status);
            if (status == Layout.OK) {
               this.dialog.parsedResult = this.result;
               this.dialog.inputValid = true;
               this.dialog.refreshConfirmState();
            }

            return;
         case 3:
            this.dialog.statusLabel.setForeground(Color.red);
            this.dialog.statusLabel.setText(LicenseFileDialog.SIGNATURE_INVALID);
            return;
         case 4:
            this.dialog.statusLabel.setForeground(Color.red);
            this.dialog.statusLabel.setText(LicenseFileDialog.NETWORK_ERROR);
            return;
         case 5:
            this.dialog.statusLabel.setForeground(Color.red);
            this.dialog.statusLabel.setText(LicenseFileDialog.VERSION_MISMATCH);
            return;
         case 6:
            this.dialog.statusLabel.setForeground(Color.red);
            this.dialog.statusLabel.setText(LicenseFileDialog.DATE_INVALID);
            return;
         case 7:
            this.dialog.statusLabel.setForeground(Color.red);
            this.dialog.statusLabel.setText(LicenseFileDialog.CHECKSUM_FAILED);
            return;
         case 8:
            this.dialog.statusLabel.setForeground(Color.red);
            this.dialog.statusLabel.setText(LicenseFileDialog.LICENSE_LIMIT);
            return;
         case 9:
            this.dialog.statusLabel.setForeground(Color.red);
            this.dialog.statusLabel.setText(LicenseFileDialog.LICENSE_DISABLED);
            return;
         case 10:
            this.dialog.statusLabel.setForeground(Color.red);
            this.dialog.statusLabel.setText(LicenseFileDialog.ACCOUNT_LOCKED);
            return;
         case 11:
            this.dialog.statusLabel.setForeground(Color.red);
            this.dialog.statusLabel.setText(LicenseFileDialog.SERVER_ERROR);
            return;
         case 12:
            this.dialog.statusLabel.setForeground(Color.red);
            this.dialog.statusLabel.setText(LicenseFileDialog.SERVICE_UNAVAILABLE);
            return;
         case 13:
            this.dialog.statusLabel.setForeground(Color.red);
            this.dialog.statusLabel.setText(LicenseFileDialog.UNKNOWN_ERROR);
            return;
         default:
            // Kinds without a text of their own show the raw constant name.
            this.dialog.statusLabel.setForeground(Color.red);
            this.dialog.statusLabel.setText(kind.name());
      }
   }
}
