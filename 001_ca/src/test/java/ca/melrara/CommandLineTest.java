/*
 * Runs Codex.main on its own thread with two paths after -open: the first does not exist and the
 * second is a real topic. It clicks Quit at the licence choice and then checks that captured
 * standard output names the real file's absolute path. A security manager turns System.exit into
 * an exception so the test JVM survives, and both it and System.out are put back in the finally
 * block.
 */
package ca.melrara;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Permission;
import java.util.ResourceBundle;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A file named on the command line is the one the start hands to FileOpener (after the gate, which refuses here). */
class CommandLineTest {
	@TempDir
	Path dir;

	@Test
	@SuppressWarnings("removal")
	void theFirstReadableFileArgumentIsOpened() throws Exception {
		StartUpTest.setDataDirectory();
		final File file = Files.write(dir.resolve("given.dita"), "<topic id=\"g\"/>".getBytes()).toFile();
		final String[] args = { "-open", dir.resolve("missing.dita").toString(), file.getPath() };
		final PrintStream out = System.out;
		final ByteArrayOutputStream seen = new ByteArrayOutputStream();
		// Exit becomes StartUpTest.ExitCalled, and checkPermission allows everything else, so
		// installing the manager blocks nothing but exits.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new StartUpTest.ExitCalled(status);
			}

			@Override
			public void checkPermission(Permission perm) {
			}
		});
		System.setOut(new PrintStream(seen, true));
		try {
			// Anything thrown, including the ExitCalled from Quit, is dropped; the test judges
			// only by the captured output.
			final Thread main = new Thread(() -> {
				try {
					Codex.main(args);
				} catch (Throwable t) {
				}
			});
			main.start();
			// The method reference's receiver is evaluated here on the test thread, so the
			// up-to-20-second wait for the button happens off the event thread and only doClick
			// runs on it.
			SwingUtilities.invokeAndWait(StartUpTest.waitForButton(
					ResourceBundle.getBundle("UIBundle").getString("startup.choice.quit"))::doClick);
			// The join is bounded so a start that never ends cannot hang the test; the output
			// check runs either way.
			main.join(20000);
		} finally {
			System.setOut(out);
			System.setSecurityManager(null);
		}
		assertTrue(seen.toString().contains("launching with " + file.getAbsolutePath()), seen.toString());
	}
}
