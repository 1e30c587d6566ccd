package ca.melrara.actions;

import ca.melrara.plugin.AppInfo;

import java.awt.Desktop;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.KeyStroke;

/**
 * Opens the help pages in the desktop browser
 */
public final class HelpAction extends AbstractAction {

	/**
	 * The label for the 'Help' item
	 */
	private static final String helpLabel;

	/**
	 * The key binding for the 'Help' item
	 */
	private static final KeyStroke helpKeyStroke;

	/**
	 * The location of the HTML based help file
	 */
	private static URI helpUri;

	/**
	 * Constructor
	 */
	public HelpAction() {
		// The action is disabled when no help location was resolved or the platform has no desktop
		// browser.
		super(helpLabel);

		// enable key binding
		if (helpKeyStroke != null)
			putValue(Action.ACCELERATOR_KEY, helpKeyStroke);

		// without a location or a desktop browser the help cannot be shown
		if (helpUri == null || !Desktop.isDesktopSupported())

			setEnabled(false);
		else {
			Desktop desktop = Desktop.getDesktop();
			setEnabled(desktop.isSupported(Desktop.Action.BROWSE));
        }
	}

	/**
	 * Initialise labels
	 */
	static {
		final ResourceBundle r = ResourceBundle.getBundle("ActionsBundle", AppInfo.locale);
        MessageFormat f = new MessageFormat("");
        // The pattern's {0} is filled with the application name. Single quotes in the bundle text
        // are MessageFormat quoting characters.
        f.applyPattern(r.getString("help.help.label"));
		String[] args = new String[1];
		args[0] = AppInfo.getAppName();
		helpLabel = f.format(args);

		final String helpShortCut;
		String temp;
		try {
			// The accelerator is optional. A missing key leaves the action without a shortcut.
			temp = r.getString("help.help.accelerator");
		} catch (final Exception e) {
			temp = null;
		}
		helpShortCut = temp;

		// we expect short cuts to be globally available
		helpKeyStroke = helpShortCut == null || helpShortCut.length() == 0 ? null : KeyStroke.getKeyStroke(helpShortCut.charAt(0), Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());

		// obtain the help file name
		try {
			String location;
			// A remote install always uses the web location. A local install uses the file under
			// the install directory only when it exists and is readable, and otherwise falls back
			// to the same web location.
			if (AppInfo.isRemote()) {
				location = r.getString("help.jws.help");
				helpUri = new URI(location);
			} else {
				// load the local file
				location = r.getString("help.local.help");
				final File helpFile = new File(AppInfo.getInstallDirectory(), location);
				if (helpFile.exists() && helpFile.canRead())
					helpUri = helpFile.toURI();
				else {
					// if we can't find the local file, use the best external location
					location = r.getString("help.jws.help");
					helpUri = new URI(location);
				}
			}
		} catch (final URISyntaxException e) {
			// A malformed location leaves helpUri null, which makes the constructor disable the
			// action.
			helpUri = null;
		}
	}

	/**
	 * Handle the user selecting this action
	 *
	 * @param e The event protocol
	 */
	@Override
	public final void actionPerformed(final ActionEvent e) {
		try {
			// A failure to launch the browser is ignored, so the user gets no message.
			Desktop.getDesktop().browse(helpUri);
		} catch (final IOException e1) {
			// nothing we can do here
		}
	}
}
