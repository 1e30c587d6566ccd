package ca.melrara.gui.attributeeditor;

import ca.melrara.plugin.AppInfo;

import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * The start-up choice "request a licence": tells the user how to obtain a licence. The caller
 * looks for a licence again afterwards.
 */
public final class NewDocumentAction {

	private NewDocumentAction() {
	}

	/**
	 * Shows the request instructions modally; {0} in the texts is the application name.
	 *
	 * @param owner the parent frame, or null at start-up
	 */
	public static void show(final JFrame owner) {
		final ResourceBundle bundle = ResourceBundle.getBundle("UIBundle", AppInfo.locale);
		final Object[] args = new Object[] { AppInfo.getAppName() };
		JOptionPane.showMessageDialog(owner,
				MessageFormat.format(bundle.getString("startup.request.message"), args),
				MessageFormat.format(bundle.getString("startup.request.title"), args),
				JOptionPane.INFORMATION_MESSAGE);
	}
}
