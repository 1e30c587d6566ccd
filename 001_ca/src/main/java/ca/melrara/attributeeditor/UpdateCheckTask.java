/*
 * Runs the licence query on whatever thread executes this task. It then hands the result to the
 * Swing event thread, where the progress dialog is closed and a message box reports the outcome.
 */
package ca.melrara.attributeeditor;

import ca.melrara.plugin.AppInfo;

import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import licensing.client.ActionKind;
import licensing.client.CheckResult;
import licensing.client.LicenseInfo;
import licensing.client.LicenseManager;

/**
 * Asks the licence server for updates off the event thread, then closes the progress dialog and
 * reports the answer over the About box.
 */
final class UpdateCheckTask implements Runnable {
	private final AboutDialog about;
	private final JDialog progress;
	private final LicenseManager manager;

	UpdateCheckTask(final AboutDialog about, final LicenseInfo info, final JDialog progress,
			final LicenseManager manager) {
		this.about = about;
		this.progress = progress;
		this.manager = manager;
	}

	@Override
	public final void run() {
		final CheckResult result = manager.query();
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				// The progress dialog is disposed before the message box opens, and its title is
				// still read afterwards as the message title.
				progress.dispose();
				final ResourceBundle bundle = ResourceBundle.getBundle("UIBundle", AppInfo.locale);
				// Any kind other than ACCEPTED counts as a failure and shows an error icon. The
				// kind's enum name fills {0} of the chosen UIBundle message.
				final boolean accepted = result.getKind() == ActionKind.ACCEPTED;
				JOptionPane.showMessageDialog(about,
						MessageFormat.format(bundle.getString(accepted ? "updateCheck.accepted" : "updateCheck.failed"),
								result.getKind().name()),
						progress.getTitle(),
						accepted ? JOptionPane.INFORMATION_MESSAGE : JOptionPane.ERROR_MESSAGE);
			}
		});
	}
}
