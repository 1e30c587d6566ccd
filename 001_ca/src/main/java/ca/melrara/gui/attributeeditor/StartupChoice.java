package ca.melrara.gui.attributeeditor;

import ca.melrara.plugin.AppInfo;

import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

/**
 * The modal choice shown at start-up while no valid licence is found. The answer is a number from
 * 1 to 4; closing the dialog or choosing Quit gives 0, which the caller takes as exit.
 */
public final class StartupChoice {

	private StartupChoice() {
	}

	/**
	 * Asked while no licence file is present.
	 *
	 * @return 1 help page, 2 request a licence, 3 load a licence file, 4 preferences, 0 quit
	 */
	public static int askMissingLicense() {
		final ResourceBundle bundle = ResourceBundle.getBundle("UIBundle", AppInfo.locale);
		final String[] options = new String[] {
				bundle.getString("startup.choice.help"),
				bundle.getString("startup.choice.request"),
				bundle.getString("startup.choice.licenseFile"),
				bundle.getString("startup.choice.preferences"),
				bundle.getString("startup.choice.quit")
		};
		final int answer = ask(bundle, "startup.missing", options);
		// Options 0 to 3 give 1 to 4; Quit (index 4) and a closed dialog (-1) give 0.
		return (answer >= 0 && answer < 4) ? answer + 1 : 0;
	}

	/**
	 * Asked while the licence found is not valid.
	 *
	 * @return 1 quit, 2 request a licence, 3 load a licence file, 4 preferences, 0 closed
	 */
	public static int askInvalidLicense() {
		final ResourceBundle bundle = ResourceBundle.getBundle("UIBundle", AppInfo.locale);
		final String[] options = new String[] {
				bundle.getString("startup.choice.quit"),
				bundle.getString("startup.choice.request"),
				bundle.getString("startup.choice.licenseFile"),
				bundle.getString("startup.choice.preferences")
		};
		return ask(bundle, "startup.invalid", options) + 1;
	}

	/**
	 * Shows the choice with the message and title under the key prefix; {0} in them is the
	 * application name.
	 *
	 * @return the index of the chosen option, or -1 if the dialog was closed
	 */
	private static int ask(final ResourceBundle bundle, final String prefix, final String[] options) {
		final String[] args = new String[] { AppInfo.getAppName() };
		return JOptionPane.showOptionDialog(null,
				MessageFormat.format(bundle.getString(prefix + ".message"), (Object[]) args),
				MessageFormat.format(bundle.getString(prefix + ".title"), (Object[]) args),
				JOptionPane.DEFAULT_OPTION,
				JOptionPane.WARNING_MESSAGE,
				null,
				options,
				options[0]);
	}
}
