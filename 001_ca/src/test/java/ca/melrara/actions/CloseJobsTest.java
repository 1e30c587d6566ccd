/*
 * Checks the prompt shown for unsaved changes, using Jobs helpers. Each test makes a window dirty
 * by typing into it and then fires Close, Open, Save or Exit. It presses a prompt button by its
 * text, settles the event queue, and looks at the window list, the window and the file on disk.
 * Each test first opens an extra empty window, which is disposed along with the others in finally.
 * The Exit test installs a security manager that turns exit into a SecurityException whose message
 * carries the status.
 */
package ca.melrara.actions;

import static org.junit.jupiter.api.Assertions.*;

import ca.melrara.Codex;
import ca.melrara.window.MainFrame;

import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Path;
import java.security.Permission;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The unsaved-changes prompt, Close window and Exit. */
class CloseJobsTest {
	@TempDir
	Path dir;

	@Test
	void closingADirtyWindowAsksToSaveDiscardOrCancel() throws Exception {
		final MainFrame spare = Jobs.window(null);
		// Window a has a file holding "A"; b has none, so saving b goes through a chooser.
		final MainFrame a = Jobs.window(Jobs.topic(dir.toFile(), "a.dita", "A")), b = Jobs.window(null);
		try {
			Jobs.type(a, 'X');
			Jobs.fire(a, a.actions.getCloseWindowAction());
			Jobs.press("Cancel");
			Jobs.settle();
			// Cancel leaves the window listed, displayable and still dirty.
			assertTrue(Codex.getWindows().contains(a) && a.isDisplayable() && a.hasUnsavedChanges(), "cancel keeps it");

			Jobs.fire(a, a.actions.getCloseWindowAction());
			Jobs.press("Discard");
			Jobs.settle();
			assertFalse(Codex.getWindows().contains(a) || a.isDisplayable(), "discard closes it");

			Jobs.type(b, 'Y');
			Jobs.fire(b, b.actions.getCloseWindowAction());
			Jobs.press("Save");
			final File saved = new File(dir.toFile(), "b.dita");
			// b has no file, so Save opens a chooser, and the helper picks b.dita in it.
			OpenFileJobsTest.choose(saved);
			assertTrue(SaveFileJobsTest.read(saved).contains("Y"), "save writes it");
			assertFalse(Codex.getWindows().contains(b), "and closes it");
		} finally {
			Jobs.dispose(spare, a, b);
		}
	}

	/** Save in the prompt writes the window's own file, with no chooser. */
	@Test
	void savingOnCloseWritesTheWindowsOwnFile() throws Exception {
		final MainFrame spare = Jobs.window(null);
		final File file = Jobs.topic(dir.toFile(), "d.dita", "D");
		final MainFrame d = Jobs.window(file);
		try {
			Jobs.type(d, 'Z');
			// d already has a file, so Save writes it directly, and no chooser is answered here.
			Jobs.fire(d, d.actions.getCloseWindowAction());
			Jobs.press("Save");
			Jobs.settle();
			assertTrue(SaveFileJobsTest.read(file).contains("Z"), "Save writes its own file");
			assertFalse(Codex.getWindows().contains(d), "and closes it");
		} finally {
			Jobs.dispose(spare, d);
		}
	}

	@Test
	void aSavedWindowClosesWithoutAskingAndOpenAsksFirst() throws Exception {
		final MainFrame spare = Jobs.window(null);
		final File file = Jobs.topic(dir.toFile(), "c.dita", "C");
		final MainFrame c = Jobs.window(file);
		try {
			Jobs.type(c, 'X');
			// Opening a file while the window has unsaved changes prompts first; Cancel stops the
			// open.
			Jobs.fire(c, c.actions.getOpenFileAction());
			Jobs.press("Cancel");
			Jobs.settle();
			assertTrue(c.hasUnsavedChanges(), "cancel keeps the changes, and no chooser opens");

			Jobs.fire(c, c.actions.getSaveAction());
			Jobs.settle();
			// After the save the window is clean, so Close needs no prompt and the window leaves
			// the list.
			Jobs.fire(c, c.actions.getCloseWindowAction());
			Jobs.settle();
			assertFalse(Codex.getWindows().contains(c), "no prompt after a save");
		} finally {
			Jobs.dispose(spare, c);
		}
	}

	@Test
	@SuppressWarnings("removal")
	void exitAsksEachDirtyWindowThenEnds() throws Exception {
		final MainFrame d = Jobs.window(null);
		final AtomicReference<Throwable> ended = new AtomicReference<Throwable>();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				// The message "exit N" is compared at the end to check the exit status.
				throw new SecurityException("exit " + status);
			}

			@Override
			public void checkPermission(Permission perm) {
			}
		});
		try {
			final JMenu file = d.getJMenuBar().getMenu(0);
			Action exit = null;
			for (int i = 0; i < file.getItemCount(); i++) {
				final JMenuItem item = file.getItem(i);
				// getItem gives null for separators, so those are skipped.
				if (item != null && item.getAction() instanceof ExitAction) exit = item.getAction();
			}
			final Action action = exit;
			// Queued with invokeLater because the prompt is modal; anything thrown, including the
			// exit's SecurityException, is caught on the event thread and stored.
			final Runnable fire = () -> SwingUtilities.invokeLater(() -> {
				try {
					action.actionPerformed(new ActionEvent(file, ActionEvent.ACTION_PERFORMED, null));
				} catch (Throwable t) {
					ended.set(t);
				}
			});
			Jobs.type(d, 'X');
			fire.run();
			Jobs.press("Cancel");
			Jobs.settle();
			assertNull(ended.get(), "cancel stops the exit");
			fire.run();
			// every dirty window is asked, this one included
			while (ended.get() == null) {
				Jobs.press("Discard");
				Jobs.settle();
			}
			assertEquals("exit 0", ended.get().getMessage());
		} finally {
			System.setSecurityManager(null);
			Jobs.dispose(d);
		}
	}
}
