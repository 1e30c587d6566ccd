/*
 * Covers two debug paths. The first launches a separate JVM with the same class path, its own data
 * directory and CODEX_DEBUG=on. In it, Child opens a topic, rewrites the file on disk and fires
 * the first Debug item, printing "reverted" if the saved text is back; it then starts Codex.main
 * and clicks Quit. The parent checks the output, the exit status and the log left in the data
 * directory. The second test installs UncaughtHandler, throws on the event thread and reads the
 * trace from the dialog that appears.
 */
package ca.melrara;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ca.melrara.window.MainFrame;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** The debug jobs: CODEX_DEBUG=on (set for a child process) and the crash dialog. */
class DebugJobsTest {

	/**
	 * A start with CODEX_DEBUG=on: the Debug menu's Revert reloads the saved file, the start is
	 * logged, and Quit at the licence choice logs the shutdown.
	 */
	@Test
	void debugRunLogsAndReverts() throws Exception {
		final File data = Files.createTempDirectory("codex-debug").toFile();
		// A child process is needed because the environment variable can only be set for a new
		// process; the -D property gives it a fresh data directory, which the parent reads the log
		// from afterwards.
		final ProcessBuilder builder = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"), "-Dx6ec1c5f255fee8bd=" + data, Child.class.getName());
		builder.environment().put("CODEX_DEBUG", "on");
		// Merging stderr into stdout means one stream holds everything; readAllBytes returns only
		// when the child closes it, so the child cannot block on a full pipe before waitFor.
		builder.redirectErrorStream(true);
		final Process child = builder.start();
		final String out = new String(child.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertTrue(child.waitFor(60, TimeUnit.SECONDS));
		// Child ends with System.exit(1), so status 0 means the Quit click ended the process from
		// inside Codex.main before that line was reached.
		assertEquals(0, child.exitValue(), out);
		assertTrue(out.contains("reverted"), out);
		final String log = new String(Files.readAllBytes(new File(data, ".codex/1/log").toPath()), StandardCharsets.UTF_8);
		// The log must hold the start line and end with the shutdown line, so nothing may be
		// logged after Quit.
		assertTrue(log.contains("Codex version") && log.trim().endsWith("Terminating Codex."), log);
	}

	/** The child process of debugRunLogsAndReverts. */
	public static final class Child {
		public static void main(String[] args) throws Exception {
			StartUpTest.setDataDirectory();
			final File file = File.createTempFile("revert", ".dita");
			Files.write(file.toPath(), "<topic id=\"t\"><title>First</title><body/></topic>".getBytes(StandardCharsets.UTF_8));
			final MainFrame[] frame = new MainFrame[1];
			// The one-element array carries the frame out of the event-thread lambda.
			SwingUtilities.invokeAndWait(() -> frame[0] = Codex.findWindow(file.toURI()));
			// Rewriting the file after the window loaded it makes the window ("First") differ from
			// disk ("Saved"), so only a real reload shows "Saved".
			Files.write(file.toPath(), "<topic id=\"t\"><title>Saved</title><body/></topic>".getBytes(StandardCharsets.UTF_8));
			SwingUtilities.invokeAndWait(() -> {
				final JMenuBar bar = frame[0].getJMenuBar();
				// The second-to-last menu is taken as Debug; its label is checked below before
				// anything is printed, and it is selected first, as a user opening it would.
				final JMenu debug = bar.getMenu(bar.getMenuCount() - 2);
				debug.setSelected(true);
				debug.getItem(0).doClick();
				// Both conditions must hold for "reverted" to be printed; otherwise the parent's
				// check fails.
				if ("Debug".equals(debug.getText()) && frame[0].getActiveDocument().interaction.getText().contains("Saved")) {
					System.out.println("reverted");
				}
				frame[0].dispose();
			});
			// Codex.main runs on another thread because it waits at the licence choice while this
			// thread finds and clicks Quit.
			final Thread main = new Thread(() -> Codex.main(new String[0]));
			main.start();
			final AbstractButton quit = StartUpTest.waitForButton("Quit");
			SwingUtilities.invokeLater(quit::doClick);
			main.join(20000);
			// Reached only if Quit did not end the process; status 1 then fails the parent's exit
			// check.
			System.exit(1);
		}
	}

	/** An exception on the event thread shows the crash dialog with its trace. */
	@Test
	void crashDialogShowsTheException() throws Exception {
		// The previous default handler is kept and restored in finally so later tests keep their
		// own handling.
		final Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new UncaughtHandler());
		try {
			SwingUtilities.invokeLater(() -> {
				throw new IllegalStateException("crash test");
			});
			final AbstractButton ok = StartUpTest.waitForButton("Ok");
			assertNotNull(ok, "the crash dialog is shown");
			// Walks a fixed layout: the dialog's content pane, its first component, that one's
			// first child as a scroll pane, and the viewport's view as the trace pane; a layout
			// change breaks these casts.
			final JTextPane trace = (JTextPane) ((javax.swing.JScrollPane) ((java.awt.Container) ((javax.swing.JDialog) ok
					.getTopLevelAncestor()).getContentPane().getComponent(0)).getComponent(0)).getViewport().getView();
			assertTrue(trace.getText().startsWith("java.lang.IllegalStateException: crash test"), trace.getText());
			// The dialog is closed and waited for before the old handler comes back.
			SwingUtilities.invokeAndWait(ok::doClick);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}
}
