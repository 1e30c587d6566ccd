/*
 * Registers the macOS application handlers by calling MenuBuilder's private registerMacHandlers
 * through reflection. It then builds events by hand and passes them, on the Swing event thread, to
 * the handlers held by the Application singleton. It checks that opened files go into the clean
 * active window or a new one, that About and Preferences show their dialogs, and that quitting
 * with unsaved changes prompts, where Cancel cancels the quit and Discard performs it. Helpers
 * poll Window.getWindows() for shown dialogs and search component trees for buttons by their text.
 * The finally block clears undo history and disposes the windows the test made.
 */
package ca.melrara.ui.osx;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ca.melrara.Codex;
import ca.melrara.caret.Bias;
import ca.melrara.caret.TextPosition;
import ca.melrara.editor.ContentEditor;
import ca.melrara.menu.MenuBuilder;
import ca.melrara.window.MainFrame;

import com.apple.eawt.AppEvent;
import com.apple.eawt.Application;
import com.apple.eawt.QuitResponse;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The macOS application events, built as the com.apple.eawt stand-in builds them, handed to the registered handlers. */
class MacHandlersTest {
	@TempDir
	Path dir;

	@Test
	void handlersOpenFilesRunTheWindowActionsAndAskBeforeQuitting() throws Exception {
		System.setProperty("jdk.gtk.version", "3"); // as Codex.main sets it
		// The property is set only when absent, so a value given to the JVM or set by an earlier
		// test is kept; otherwise it names a fresh temporary "codex-data" directory.
		if (System.getProperty("x6ec1c5f255fee8bd") == null)
			System.setProperty("x6ec1c5f255fee8bd", Files.createTempDirectory("codex-data").toString());
		// setAccessible is needed because the method is private. invoke(null) requires it to be
		// static.
		final Method register = MenuBuilder.class.getDeclaredMethod("registerMacHandlers");
		register.setAccessible(true);
		register.invoke(null);
		final Application app = Application.getApplication();
		final ResourceBundle ui = ResourceBundle.getBundle("UIBundle");
		final File one = topic("one"), two = topic("two");
		final MainFrame[] clean = new MainFrame[1];
		// The window is asked for with no document location, so it starts without a file.
		SwingUtilities.invokeAndWait(() -> clean[0] = Codex.findWindow(null));
		// The count is taken after the clean window exists, so each later check expects exactly
		// one window more.
		final int windows = Codex.getWindows().size();
		MainFrame other = null;
		try {
			// Waits up to about 5 s for the new window to become active, because the first opened
			// file is expected to land in the active window.
			for (int i = 0; i < 50 && Codex.getActiveWindow() != clean[0]; i++) Thread.sleep(100);
			assertEquals(clean[0], Codex.getActiveWindow(), "the new window is active");

			// The first file goes into the clean active window, the next into a new one; an open file is only focused.
			final OpenHandler open = new OpenHandler();
			SwingUtilities.invokeAndWait(() -> open.openFiles(new AppEvent.OpenFilesEvent(List.of(one, two))));
			assertEquals(one.toURI(), clean[0].getActiveDocument().getDocumentLocation());
			assertEquals(windows + 1, Codex.getWindows().size());
			// getWindows() is a Vector, and the window made for "two" is taken as its last
			// element.
			other = Codex.getWindows().lastElement();
			assertEquals(two.toURI(), other.getActiveDocument().getDocumentLocation());
			// Opening "two" again must not add a window, since that file is already open.
			SwingUtilities.invokeAndWait(() -> open.openFiles(new AppEvent.OpenFilesEvent(List.of(two))));
			assertEquals(windows + 1, Codex.getWindows().size());

			// About and Preferences run the window's actions.
			SwingUtilities.invokeLater(() -> app.getAboutHandler().handleAbout(new AppEvent.AboutEvent()));
			close(waitFor(w -> w instanceof ca.melrara.attributeeditor.AboutDialog));
			SwingUtilities.invokeLater(() -> app.getPreferencesHandler().handlePreferences(new AppEvent.PreferencesEvent()));
			// The Preferences dialog is recognised by its localized title.
			close(waitFor(w -> w instanceof JDialog && ui.getString("preferences.title").equals(((JDialog) w).getTitle())));

			// Quit asks about unsaved changes: Cancel cancels the quit, Discard lets it go on.
			SwingUtilities.invokeAndWait(() -> {
				final ContentEditor editor = clean[0].getActiveDocument().interaction;
				editor.setSelectionAt(new TextPosition(1, Bias.LEADING));
				// Typing 'x' at offset 1 makes the unsaved change the quit prompt asks about. A
				// KEY_TYPED event carries VK_UNDEFINED as its key code.
				editor.onKeyTyped(new KeyEvent(editor.getView(), KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, 'x'));
			});
			assertTrue(clean[0].hasUnsavedChanges());
			assertEquals(Boolean.TRUE, quit(app, clean[0], ui.getString("prompt.unsavedChanges.button.cancel")).isQuitCancelled());
			assertEquals(Boolean.TRUE, quit(app, clean[0], ui.getString("prompt.unsavedChanges.button.discard")).isQuitPerformed());
		} finally {
			// An effectively final copy, so the lambda below can use it.
			final MainFrame second = other;
			SwingUtilities.invokeAndWait(() -> {
				clean[0].getActiveDocument().interaction.getUndoManager().discardAllEdits(); // leave no prompt to later tests
				clean[0].dispose();
				if (second != null) second.dispose();
			});
		}
	}

	/** Hands a quit event to the registered handler and answers the prompt of the edited window with the button. */
	private static QuitResponse quit(Application app, MainFrame edited, String answer) throws Exception {
		// A fresh response for each call, so flags set by an earlier quit do not carry over.
		final QuitResponse response = new QuitResponse();
		// The handler runs on the event thread, but from a separate thread, so that the test
		// thread can go on clicking prompt buttons while the handler waits for an answer.
		final Thread asking = new Thread(() -> {
			try {
				SwingUtilities.invokeAndWait(() -> app.getQuitHandler().handleQuitRequestWith(new AppEvent.QuitEvent(), response));
			} catch (Exception e) {
				// An exception here ends only the asking thread; the caller still returns the
				// response with whatever flags it holds.
				throw new RuntimeException(e);
			}
		});
		asking.start();
		final String discard = ResourceBundle.getBundle("UIBundle").getString("prompt.unsavedChanges.button.discard");
		while (asking.isAlive()) {
			// Windows left edited by other tests are let go; ours gets the answer.
			for (Window w : Window.getWindows())
				if (w.isShowing() && w instanceof JDialog && w.getOwner() instanceof MainFrame) {
					final AbstractButton b = button(w, w.getOwner() == edited ? answer : discard);
					if (b != null) SwingUtilities.invokeLater(b::doClick);
				}
			// Rescans every 200 ms until the handler has returned.
			asking.join(200);
		}
		return response;
	}

	/**
	 * Writes a one-paragraph topic into the JUnit temporary directory, using the name as its id,
	 * its title and its text.
	 */
	private File topic(String name) throws Exception {
		final File file = dir.resolve(name + ".dita").toFile();
		Files.write(file.toPath(), ("<topic id=\"" + name + "\"><title>" + name + "</title><body><p>" + name
				+ "</p></body></topic>").getBytes(StandardCharsets.UTF_8));
		return file;
	}

	/**
	 * Polls up to 100 times, 100 ms apart, and returns the first shown window the predicate
	 * accepts; otherwise it throws AssertionError.
	 */
	private static Window waitFor(java.util.function.Predicate<Window> p) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			for (Window w : Window.getWindows())
				if (w.isShowing() && p.test(w)) return w;
			Thread.sleep(100);
		}
		throw new AssertionError("no such dialog is shown");
	}

	private static void close(Window w) throws Exception {
		SwingUtilities.invokeAndWait(w::dispose);
	}

	/**
	 * A depth-first search over Swing containers in component order that returns the first button
	 * whose text matches exactly.
	 */
	private static AbstractButton button(Component c, String text) {
		if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())) return (AbstractButton) c;
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents()) {
				final AbstractButton b = button(child, text);
				if (b != null) return b;
			}
		return null;
	}
}
