package ca.melrara.actions;

import ca.melrara.plugin.AppInfo;

import java.awt.Desktop;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.KeyStroke;

/**
 * Opens the web based help in the desktop browser
 */
public final class WebHelpAction extends AbstractAction {

	/**
	 * The label for the 'Web Help' item
	 */
	private static final String webHelpLabel;

	/**
	 * The key binding for the 'Web Help' item
	 */
	private static final KeyStroke webHelpKeyStroke;

	/**
	 * The URL location of the web based help resource
	 */
	private static URI webHelpUri;

	/**
	 * Constructor
	 */
	public WebHelpAction() {
		// The label, key stroke and location all come from the static block, which completes
		// before this constructor can run.
		super(webHelpLabel);

		// enable key binding
		if (webHelpKeyStroke != null)
			putValue(Action.ACCELERATOR_KEY, webHelpKeyStroke);

		// without a location or a desktop browser the web help cannot be shown
		if (webHelpUri == null || !Desktop.isDesktopSupported())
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
        f.applyPattern(r.getString("help.webHelp.label"));
		String[] args = new String[1];
		args[0] = AppInfo.getAppName();
		webHelpLabel = f.format(args);

		final String webHelpShortCut;
		String temp;
		try {
			// The accelerator is optional. Any exception leaves the action without a shortcut.
			temp = r.getString("help.webHelp.accelerator");
		} catch (final Exception e) {
			temp = null;
		}
		webHelpShortCut = temp;

		// we expect short cuts to be globally available
		webHelpKeyStroke = webHelpShortCut == null || webHelpShortCut.length() == 0 ? null : KeyStroke.getKeyStroke(webHelpShortCut.charAt(0), Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());

		// obtain the remote location
		try {
			String temp2;
			// Both a malformed URL and a missing key leave webHelpUri null. The constructor then
			// disables the action.
			temp2 = r.getString("help.webHelp.url");
			webHelpUri = new URI(temp2);
		} catch (final URISyntaxException e) {
			webHelpUri = null;
		} catch (final Exception e) {
			// a missing resource leaves the action without a location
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
			Desktop.getDesktop().browse(webHelpUri);
		}catch (final IOException io) {
			// nothing we can do here.
		}
	}
}
