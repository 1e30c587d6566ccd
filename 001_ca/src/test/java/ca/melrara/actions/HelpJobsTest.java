package ca.melrara.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ca.melrara.Codex;
import ca.melrara.StartUpTest;
import ca.melrara.menu.DocumentMenuItem;
import ca.melrara.plugin.AppInfo;
import ca.melrara.plugin.AppPreferences;
import ca.melrara.plugin.Declaration;
import ca.melrara.window.MainFrame;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.lang.reflect.Field;
import java.net.URI;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.Test;

/** Help, About and Preferences, fired from a window's menu behind the licence gate. */
class HelpJobsTest {

	/** Fires the action as its menu item does; later, since dialogs block. */
	static void fire(MainFrame frame, Action a) {
		// A DocumentMenuItem is the event source, as a menu item would send; the call is queued
		// because the dialogs it opens are modal.
		SwingUtilities.invokeLater(() -> a.actionPerformed(
				new ActionEvent(new DocumentMenuItem(frame, a), ActionEvent.ACTION_PERFORMED, null)));
	}

	/**
	 * Sets the data directory, opens a window with no file on the event thread and returns it.
	 */
	static MainFrame open() throws Exception {
		StartUpTest.setDataDirectory();
		final MainFrame[] frame = new MainFrame[1];
		SwingUtilities.invokeAndWait(() -> frame[0] = Codex.findWindow(null));
		return frame[0];
	}

	/** Help contents and Web help hand their pages to the desktop browser, when there is one. */
	@Test
	void helpPagesGoToTheBrowser() throws Exception {
		final MainFrame frame = open();
		try {
			// Both help actions must be enabled exactly when the desktop supports browsing.
			final boolean browser = Desktop.getDesktop().isSupported(Desktop.Action.BROWSE);
			assertEquals(browser, frame.actions.getHelpAction().isEnabled(), "no browser, no help item");
			assertEquals(browser, frame.actions.getWebHelpAction().isEnabled());
			// Each URI is a static field of its action class, read by reflection through uri.
			assertEquals(new URI("https://example.com/help/"), uri(HelpAction.class, "helpUri"));
			assertEquals(new URI("https://example.com/"), uri(WebHelpAction.class, "webHelpUri"));
		} finally {
			SwingUtilities.invokeAndWait(frame::dispose);
		}
	}

	/**
	 * getDeclaredField finds only fields declared on that class itself, setAccessible opens
	 * private ones, and get(null) works only for static fields.
	 */
	private static Object uri(Class<?> action, String name) throws Exception {
		final Field field = action.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(null);
	}

	/** About shows the version, copyright and licence level, and its licence view. */
	@Test
	void aboutShowsVersionAndLicence() throws Exception {
		final MainFrame frame = open();
		try {
			fire(frame, frame.actions.getAboutAction());
			final AbstractButton terms = StartUpTest.waitForButton("Licence Terms");
			// The first JTextPane of the About dialog holds its text.
			final javax.swing.text.Document about = StartUpTest.all(terms.getTopLevelAncestor(), JTextPane.class).get(0).getDocument();
			final String text = about.getText(0, about.getLength());
			assertTrue(text.contains(AppInfo.getVersion()) && text.contains(AppInfo.getCopyright())
					&& text.contains("Licence level: none"), text);
			// Queued because the licence view is modal.
			SwingUtilities.invokeLater(terms::doClick);
			final AbstractButton ok = StartUpTest.waitForButton("OK");
			final String licence = StartUpTest.all(ok.getTopLevelAncestor(), JTextComponent.class).get(0).getText();
			assertTrue(licence.contains("licence terms"), licence);
			SwingUtilities.invokeAndWait(ok::doClick);
			// OK closes the licence view, then Close closes the About dialog.
			SwingUtilities.invokeAndWait(StartUpTest.waitForButton("Close")::doClick);
		} finally {
			SwingUtilities.invokeAndWait(frame::dispose);
		}
	}

	/** Preferences keep the declaration choices and the proxies. */
	@Test
	void preferencesKeepDeclarationsAndProxies() throws Exception {
		final MainFrame frame = open();
		// The old declaration and port are kept for the restore in finally.
		final Declaration before = AppPreferences.newDeclaration();
		final String port = AppPreferences.httpsProxyPort();
		try {
			fire(frame, frame.actions.getEditPreferencesAction());
			final AbstractButton ok = StartUpTest.waitForButton(UIManager.getString("OptionPane.okButtonText"));
			final JDialog dialog = (JDialog) ok.getTopLevelAncestor();
			SwingUtilities.invokeAndWait(() -> {
				// In the depth-first order of StartUpTest.all, the first combo box is the
				// declaration choice and the fourth text field is the HTTPS proxy port.
				StartUpTest.all(dialog, JComboBox.class).get(0).setSelectedItem(Declaration.DTD);
				StartUpTest.all(dialog, JTextField.class).get(3).setText("8443");
				ok.doClick();
			});
			// Polls up to 50 times, 100 ms apart, until the port shows as stored.
			for (int i = 0; i < 50 && !"8443".equals(AppPreferences.httpsProxyPort()); i++) {
				Thread.sleep(100);
			}
			assertEquals(Declaration.DTD, AppPreferences.newDeclaration());
			assertEquals("8443", AppPreferences.httpsProxyPort());
		} finally {
			AppPreferences.setNewDeclaration(before);
			AppPreferences.setHttpsProxyPort(port);
			SwingUtilities.invokeAndWait(frame::dispose);
		}
	}
}
