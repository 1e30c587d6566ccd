package ca.melrara;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ResourceBundle;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The start: with the licence stand-in refusing, Codex.main asks for a licence, and Quit ends the
 * process with status 0 before any window opens.
 */
class StartUpTest {

	/** Thrown in place of System.exit. */
	static final class ExitCalled extends SecurityException {
		final int status;

		ExitCalled(int status) {
			this.status = status;
			this.setStackTrace(new StackTraceElement[0]);
		}
	}

	/**
	 * The base of the data directory, read through an ObfuscatedString token (AppInfo), and GTK 3
	 * for JavaFX, as Codex.main sets it.
	 */
	static void setDataDirectory() throws Exception {
		System.setProperty("jdk.gtk.version", "3");
		if (System.getProperty("x6ec1c5f255fee8bd") == null) {
			System.setProperty("x6ec1c5f255fee8bd", Files.createTempDirectory("codex-data").toString());
		}
	}

	@Test
	@SuppressWarnings("removal")
	void missingLicenceAsksAndQuitExits() throws Exception {
		setDataDirectory();
		final String quit = ResourceBundle.getBundle("UIBundle").getString("startup.choice.quit");
		final AtomicReference<Throwable> ended = new AtomicReference<Throwable>();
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

	/** Waits for a shown dialog holding a button with the text. */
	static AbstractButton waitForButton(String text) throws InterruptedException {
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

	private static AbstractButton find(Container c, String text) {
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
