package ca.melrara.attributeeditor;

import java.awt.Color;

import javax.swing.SwingUtilities;

import licensing.client.ActionKind;
import licensing.client.BrowserWindow;
import licensing.client.CheckResult;
import licensing.client.Layout;

/**
 * Follow-up to a check whose status was OK, run later on the event thread. An accepted result
 * makes the input valid at once. Other kinds show a message, and some trigger further steps.
 */
final class ResultDisplayTask implements Runnable
{
   private BrowserWindow result;
   private CheckResult check;
   private LicenseFileDialog dialog;

   ResultDisplayTask(LicenseFileDialog dialog, BrowserWindow result, CheckResult check) {
      this.dialog = dialog;
      this.result = result;
      this.check = check;
   }

   public final void run() {
      ActionKind cmd;
      // ACCEPTED is tested before the switch, so it never reaches the case table.
      if ((cmd = this.check.getKind()) == ActionKind.ACCEPTED) {
         this.dialog.parsedResult = this.result;
         this.dialog.inputValid = true;
         this.dialog.refreshConfirmState();
         return;
      }

      switch (EnumSwitchMaps.$SwitchMap$licensing$client$ActionKind[cmd.ordinal()]) {
         // Shows REQUEST_ERROR and hands over to ParsedResultTask, which issues a fresh query.
         case 1:
            this.dialog.statusLabel.setForeground(Color.red);
            this.dialog.statusLabel.setText(LicenseFileDialog.REQUEST_ERROR);
            SwingUtilities.invokeLater(new ParsedResultTask(this.dialog, this.result));
            return;
         case 2:
            // Feeds the returned data back and rechecks. The input becomes valid only if the
            // recheck status is OK; otherwise showStatus gives the reason.
            this.dialog.statusLabel.setForeground(Color.black);
            this.dialog.statusLabel.setText(LicenseFileDialog.PROCESSING);
            this.result.update(this.check.getData());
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
            this.dialog.statusLabel.setText(cmd.name());
      }
   }
}
