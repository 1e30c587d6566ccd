/*
 * Drives Codex.main up to its licence choice and answers it, and holds the helpers the other tests
 * use to find and press dialog buttons. Each test sets the data directory and installs a security
 * manager that turns System.exit into ExitCalled. It then runs Codex.main on its own thread and
 * clicks buttons, found by their text through waitForButton, on the event thread. The first test
 * checks that Quit exits with status 0 and opens no window. The second answers every choice in one
 * start, then checks that a second start applies the stored proxy. The security manager,
 * System.out and the proxy preference are restored in finally blocks.
 */
package ca.melrara;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ResourceBundle;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import ca.melrara.attributeeditor.LicenseFileDialog;
import ca.melrara.plugin.AppPreferences;

/**
 * The start: with the licence stand-in refusing, Codex.main asks for a licence, and Quit ends the
 * process with status 0 before any window opens.
 */
public class StartUpTest {

	/** Thrown in place of System.exit. */
	static final class ExitCalled extends SecurityException {
		/**
		 * The status passed to System.exit, read by the tests to check the exit code.
		 */
		final int status;

		ExitCalled(int status) {
			this.status = status;
			// With an empty stack trace, a printout of this exception is just its one header line.
			this.setStackTrace(new StackTraceElement[0]);
		}
	}

	/**
	 * The base of the data directory, read through an ObfuscatedString token (AppInfo), and GTK 3
	 * for JavaFX, as Codex.main sets them (JavaFX stays up when its panels close).
	 */
	public static void setDataDirectory() throws Exception {
		System.setProperty("jdk.gtk.version", "3");
		// Keeps the JavaFX runtime alive when its last window closes, so later tests in the same
		// JVM can still show JavaFX views.
		javafx.application.Platform.setImplicitExit(false);
		// Set only when absent, so every test in one JVM shares one data directory and a child
		// process given -D keeps its own.
		if (System.getProperty("x6ec1c5f255fee8bd") == null) {
			System.setProperty("x6ec1c5f255fee8bd", Files.createTempDirectory("codex-data").toString());
		}
	}

	@Test
	@SuppressWarnings("removal")
	void missingLicenceAsksAndQuitExits() throws Exception {
		setDataDirectory();
		// The button text comes from UIBundle, so the test follows whatever wording the bundle
		// holds.
		final String quit = ResourceBundle.getBundle("UIBundle").getString("startup.choice.quit");
		final AtomicReference<Throwable> ended = new AtomicReference<Throwable>();
		// Counted first so the window checks compare against windows other tests may have left
		// open.
		final int windows = Codex.getWindows().size();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new ExitCalled(status);
			}

			@Override
			public void checkPermission(Permission perm) {
			}
		});
		try {
			final Thread main = new Thread(() -> {
				try {
					Codex.main(new String[0]);
				} catch (Throwable t) {
					ended.set(t);
				}
			});
			main.start();

			final AbstractButton button = waitForButton(quit);
			assertNotNull(button, "the licence choice is shown");
			// Checked while the choice is still showing, so no window opened before an answer.
			assertEquals(windows, Codex.getWindows().size(), "no window before the licence");
			SwingUtilities.invokeAndWait(button::doClick);
			main.join(20000);

			assertTrue(ended.get() instanceof ExitCalled, "quit ends the start: " + ended.get());
			assertEquals(0, ((ExitCalled) ended.get()).status);
			assertEquals(windows, Codex.getWindows().size());
		} finally {
			System.setSecurityManager(null);
		}
	}

	/**
	 * Every answer of the licence choice, in one start: Help (the browse of the help page fails
	 * here and says so), Request, Preferences (a proxy host, applied by the next start), the licence
	 * file (chosen, refused by the stand-in, Cancel exits) and Quit.
	 */
	@Test
	@SuppressWarnings("removal")
	void everyAnswerOfTheLicenceChoice() throws Exception {
		setDataDirectory();
		final ResourceBundle ui = ResourceBundle.getBundle("UIBundle");
		final String host = AppPreferences.httpProxyHost();
		final File licence = File.createTempFile("licence", ".lic");
		Files.write(licence.toPath(), "not a licence\n".getBytes("UTF-8"));
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		final PrintStream stdout = System.out;
		final AtomicReference<Integer> exited = new AtomicReference<Integer>();
		final int windows = Codex.getWindows().size();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				// Cancel's exit runs on the event thread, where the ExitCalled never reaches the
				// main thread's catch, so the status is recorded here for the test to poll.
				exited.set(status);
				throw new ExitCalled(status);
			}

			@Override
			public void checkPermission(Permission perm) {
			}
		});
		System.setOut(new PrintStream(out, true));
		try {
			Thread main = start();
			click(waitForButton(ui.getString("startup.choice.help")));
			click(waitForButton(ui.getString("startup.choice.request")));
			click(waitForButton(UIManager.getString("OptionPane.okButtonText")));
			assertTrue(out.toString().contains("Browse of \"https://example.com/help/licence\" failed."), out.toString());

			click(waitForButton(ui.getString("startup.choice.preferences")));
			final AbstractButton ok = waitForButton(UIManager.getString("OptionPane.okButtonText"));
			// The first text field of the preferences dialog is taken as the HTTP proxy host; it
			// is set on the event thread before OK.
			SwingUtilities.invokeAndWait(() -> all(ok.getTopLevelAncestor(), JTextField.class).get(0).setText("proxy.test"));
			click(ok);

			// Waiting for the next choice before reading the preference means OK's handler has
			// finished storing it.
			final AbstractButton load = waitForButton(ui.getString("startup.choice.licenseFile"));
			assertEquals("proxy.test", AppPreferences.httpProxyHost(), "the preferences keep the proxy");
			click(load);
			final AbstractButton browse = waitForButton("Browse...");
			// The licence dialog is kept so its labels and Cancel button can be reached after the
			// chooser closes.
			final LicenseFileDialog dialog = (LicenseFileDialog) browse.getTopLevelAncestor();
			// invokeLater, since the modal file chooser would otherwise block this thread inside
			// invokeAndWait.
			SwingUtilities.invokeLater(browse::doClick);
			JFileChooser chooser = null;
			// Polls up to 100 times, 100 ms apart, for a shown dialog whose first content
			// component is a JFileChooser.
			for (int i = 0; i < 100 && chooser == null; i++) {
				Thread.sleep(100);
				for (Window w : Window.getWindows()) {
					if (w.isShowing() && w instanceof JDialog && ((JDialog) w).getContentPane().getComponent(0) instanceof JFileChooser) {
						chooser = (JFileChooser) ((JDialog) w).getContentPane().getComponent(0);
					}
				}
			}
			final JFileChooser choice = chooser;
			SwingUtilities.invokeAndWait(() -> {
				choice.setSelectedFile(licence);
				choice.approveSelection();
			});
			final String[] status = new String[1];
			// The dialog's second JLabel, in depth-first order, holds the status text.
			SwingUtilities.invokeAndWait(() -> status[0] = all(dialog.getContentPane(), JLabel.class).get(1).getText());
			assertEquals("This is not a licence file.", status[0], "the stand-in refuses the licence");
			final AbstractButton cancel = find(dialog.getContentPane(), "Cancel");
			// Cancel exits, and the ExitCalled is thrown on the event thread, so the click is
			// queued and exited is polled for up to about 10 seconds.
			SwingUtilities.invokeLater(cancel::doClick);
			for (int i = 0; i < 100 && exited.get() == null; i++) {
				Thread.sleep(100);
			}
			assertEquals(Integer.valueOf(0), exited.get(), "Cancel ends the program");
			// The exit was refused by the security manager, so the dialog is still there and is
			// disposed by hand.
			SwingUtilities.invokeAndWait(dialog::dispose);

			// The start is back at the choice; Quit ends this first run.
			click(waitForButton(ui.getString("startup.choice.quit")));
			main.join(20000);
			assertEquals(windows, Codex.getWindows().size(), "no answer passed the licence gate");

			// The next start applies the stored proxy before it asks for the licence.
			System.clearProperty("http.proxyHost");
			main = start();
			final AbstractButton quit = waitForButton(ui.getString("startup.choice.quit"));
			assertEquals("proxy.test", System.getProperty("http.proxyHost"));
			click(quit);
			main.join(20000);
		} finally {
			System.setOut(stdout);
			System.setSecurityManager(null);
			AppPreferences.setHttpProxyHost(host);
			licence.delete();
		}
	}

	/**
	 * Runs Codex.main on a new thread and catches only ExitCalled; anything else goes to the
	 * thread's uncaught-exception handler.
	 */
	private static Thread start() {
		final Thread main = new Thread(() -> {
			try {
				Codex.main(new String[0]);
			} catch (ExitCalled e) {
			}
		});
		main.start();
		return main;
	}

	/**
	 * Fails when waitForButton timed out and returned null; otherwise clicks on the event thread
	 * and waits for the handler to return.
	 */
	private static void click(AbstractButton button) throws Exception {
		assertNotNull(button);
		SwingUtilities.invokeAndWait(button::doClick);
	}

	/** The components of a type under a container, in depth-first order. */
	@SuppressWarnings("unchecked")
	public static <T> java.util.List<T> all(Container c, Class<T> type) {
		final java.util.List<T> found = new java.util.ArrayList<T>();
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) {
				found.add((T) child);
			}
			if (child instanceof Container) {
				found.addAll(all((Container) child, type));
			}
		}
		return found;
	}

	/** Waits for a shown dialog holding a button with the text. */
	public static AbstractButton waitForButton(String text) throws InterruptedException {
		// Tries 200 times, 100 ms apart (about 20 seconds), over shown JDialogs only, returning
		// the first match in Window.getWindows order, or null when time runs out.
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) {
					AbstractButton b = find(((JDialog) w).getContentPane(), text);
					if (b != null) {
						return b;
					}
				}
			}
			Thread.sleep(100);
		}
		return null;
	}

	/**
	 * Depth-first, with exact text equality, returning the first match; text must not be null,
	 * since equals is called on it.
	 */
	public static AbstractButton find(Container c, String text) {
		for (Component child : c.getComponents()) {
			if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())) {
				return (AbstractButton) child;
			}
			if (child instanceof Container) {
				AbstractButton b = find((Container) child, text);
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}
}
