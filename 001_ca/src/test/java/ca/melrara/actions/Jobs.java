package ca.melrara.actions;

import ca.melrara.Codex;
import ca.melrara.caret.Bias;
import ca.melrara.caret.TextPosition;
import ca.melrara.editor.ContentEditor;
import ca.melrara.menu.DocumentMenuItem;
import ca.melrara.window.MainFrame;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

/** The harness of the file-job tests: windows behind the licence gate, menu firing, dialog answers. */
final class Jobs {
	private Jobs() {
	}

	static File topic(File dir, String name, String text) throws Exception {
		final File file = new File(dir, name);
		Files.write(file.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<topic id=\"t\"><title>" + text
				+ "</title><body><p>body of " + text + "</p></body></topic>\n").getBytes(StandardCharsets.UTF_8));
		return file;
	}

	/** A window as the start opens it (data directory set as StartUpTest sets it). */
	static MainFrame window(File file) throws Exception {
		System.setProperty("jdk.gtk.version", "3"); // as Codex.main and StartUpTest set them
		if (System.getProperty("x6ec1c5f255fee8bd") == null)
			System.setProperty("x6ec1c5f255fee8bd", Files.createTempDirectory("codex-data").toString());
		javafx.application.Platform.setImplicitExit(false);
		return edt(() -> Codex.findWindow(file == null ? null : file.toURI()));
	}

	static <T> T edt(Callable<T> c) throws Exception {
		final AtomicReference<T> r = new AtomicReference<T>();
		final AtomicReference<Exception> e = new AtomicReference<Exception>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				r.set(c.call());
			} catch (Exception x) {
				e.set(x);
			}
		});
		if (e.get() != null) throw e.get();
		return r.get();
	}

	/** Fires the action as its menu item does, later on the event thread (a modal dialog may follow). */
	static void fire(MainFrame frame, Action action) {
		SwingUtilities.invokeLater(() -> action.actionPerformed(
				new ActionEvent(new DocumentMenuItem(frame, action), ActionEvent.ACTION_PERFORMED, null)));
	}

	/** Clicks the window's menu item of the action (submenus searched) later, as a user does; it must be enabled. */
	static void click(MainFrame frame, Action action) throws Exception {
		final JMenuItem item = edt(() -> item(frame.getJMenuBar(), action));
		if (item == null || !item.isEnabled()) throw new AssertionError("no enabled menu item " + action.getValue(Action.NAME));
		SwingUtilities.invokeLater(() -> item.doClick(0));
	}

	private static JMenuItem item(MenuElement menu, Action action) {
		for (MenuElement e : menu.getSubElements()) {
			if (e instanceof JMenuItem && ((JMenuItem) e).getAction() == action) return (JMenuItem) e;
			final JMenuItem found = item(e, action);
			if (found != null) return found;
		}
		return null;
	}

	/** Waits until the event thread has run everything queued so far. */
	static void settle() throws Exception {
		for (int i = 0; i < 3; i++) SwingUtilities.invokeAndWait(() -> { });
	}

	static String text(MainFrame frame) throws Exception {
		return edt(() -> frame.getActiveDocument().interaction.getText());
	}

	/** The height of the view's laid-out document; 0 while nothing is laid out. */
	static int laidOut(MainFrame frame) throws Exception {
		settle();
		return edt(() -> frame.getActiveDocument().getContentSize().height);
	}

	/** Types a character at the start of the first text, as a key press does; the document turns dirty. */
	static void type(MainFrame frame, char c) throws Exception {
		edt(() -> {
			final ContentEditor editor = frame.getActiveDocument().interaction;
			editor.setSelectionAt(new TextPosition(1, Bias.LEADING));
			editor.onKeyTyped(new KeyEvent(editor.getView(), KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c));
			return null;
		});
	}

	/** The first component of the type in a shown dialog, waited for. */
	static <T extends Component> T shown(Class<T> type) throws Exception {
		for (int i = 0; i < 300; i++) {
			final T found = edt(() -> {
				for (Window w : Window.getWindows())
					if (w instanceof JDialog && w.isShowing()) {
						final T c = find(((JDialog) w).getContentPane(), type, null);
						if (c != null) return c;
					}
				return null;
			});
			if (found != null) return found;
			Thread.sleep(50);
		}
		throw new AssertionError("no dialog with a " + type.getSimpleName());
	}

	/** Presses the button with the text in a shown dialog. */
	static void press(String text) throws Exception {
		for (int i = 0; i < 300; i++) {
			final AbstractButton b = edt(() -> {
				for (Window w : Window.getWindows())
					if (w instanceof JDialog && w.isShowing()) {
						final AbstractButton c = find(((JDialog) w).getContentPane(), AbstractButton.class, text);
						if (c != null) return c;
					}
				return null;
			});
			if (b != null) {
				SwingUtilities.invokeLater(b::doClick);
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no dialog button " + text);
	}

	private static <T extends Component> T find(Container c, Class<T> type, String text) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child) && (text == null || text.equals(((AbstractButton) child).getText())))
				return type.cast(child);
			if (child instanceof Container) {
				final T t = find((Container) child, type, text);
				if (t != null) return t;
			}
		}
		return null;
	}

	/** Takes the window off the list and closes it, without the last-window exit. */
	static void dispose(MainFrame... frames) throws Exception {
		edt(() -> {
			for (MainFrame f : frames)
				if (f != null) {
					Codex.getWindows().remove(f);
					f.dispose();
				}
			return null;
		});
	}
}
