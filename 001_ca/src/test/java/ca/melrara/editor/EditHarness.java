package ca.melrara.editor;

import ca.melrara.Codex;
import ca.melrara.caret.Bias;
import ca.melrara.caret.TextPosition;
import ca.melrara.dita.XmlMarshaller;
import ca.melrara.menu.DocumentMenuItem;
import ca.melrara.richtext.block.Node2;
import ca.melrara.richtext.block.ParentNode;
import ca.melrara.richtext.layout.item.PlacedNode;
import ca.melrara.richtext.layout.item.RangeItem;
import ca.melrara.window.EditorPane;
import ca.melrara.window.MainFrame;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

/** The harness of the editing-job tests: a window behind the licence gate, menus, dialogs. */
public final class EditHarness {
	private EditHarness() {
	}

	/** A window on a new topic file with the body given, opened as the start opens one. */
	public static MainFrame open(Path dir, String body) throws Exception {
		System.setProperty("jdk.gtk.version", "3"); // as Codex.main sets it
		if (System.getProperty("x6ec1c5f255fee8bd") == null) {
			System.setProperty("x6ec1c5f255fee8bd", Files.createTempDirectory("codex-data").toString());
		}
		Path file = dir.resolve("topic.dita");
		Files.write(file, ("<topic id=\"t\"><title>Title</title><body>" + body + "</body></topic>").getBytes(StandardCharsets.UTF_8));
		return open(file);
	}

	/** A window on the file, once its document is laid out. */
	public static MainFrame open(Path file) throws Exception {
		MainFrame frame = edt(() -> Codex.findWindow(file.toUri()));
		for (int i = 0; i < 100 && edt(() -> frame.getActiveDocument().getHeight()) == 0; i++) {
			Thread.sleep(50);
		}
		edt(() -> null);
		return frame;
	}

	public static void close(MainFrame frame) throws Exception {
		edt(() -> {
			for (Window w : frame.getOwnedWindows()) {
				w.dispose();
			}
			Codex.getWindows().remove(frame);
			frame.dispose();
			return null;
		});
	}

	public static <T> T edt(Callable<T> c) throws Exception {
		AtomicReference<T> result = new AtomicReference<T>();
		AtomicReference<Exception> error = new AtomicReference<Exception>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(c.call());
			} catch (Exception e) {
				error.set(e);
			}
		});
		if (error.get() != null) {
			throw error.get();
		}
		return result.get();
	}

	/** Fires the action as its menu item does, later on the event thread, since a modal dialog may follow. */
	public static void fire(MainFrame frame, Action action) {
		SwingUtilities.invokeLater(() -> action.actionPerformed(new ActionEvent(new DocumentMenuItem(frame, action), ActionEvent.ACTION_PERFORMED, null)));
	}

	/** Clicks the menu bar item bound to the action, or carrying the action command. */
	public static void clickMenu(JMenuBar bar, Object actionOrCommand) {
		for (int i = 0; i < bar.getMenuCount(); i++) {
			for (Component c : bar.getMenu(i).getMenuComponents()) {
				if (c instanceof JMenuItem && (((JMenuItem) c).getAction() == actionOrCommand
						|| actionOrCommand.equals(((JMenuItem) c).getActionCommand()))) {
					((JMenuItem) c).doClick(0);
					return;
				}
			}
		}
		throw new AssertionError("no menu item " + actionOrCommand);
	}

	/** The item of a menu with the text, searched through submenus. */
	public static JMenuItem item(MenuElement menu, String text) {
		for (MenuElement e : menu.getSubElements()) {
			if (e instanceof JMenuItem && text.equals(((JMenuItem) e).getText())) {
				return (JMenuItem) e;
			}
			JMenuItem found = item(e, text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Waits for a shown dialog of the class (a JOptionPane's prompt is a plain JDialog). */
	public static <T extends JDialog> T dialog(Class<T> type) throws Exception {
		for (int i = 0; i < 100; i++) {
			T found = edt(() -> {
				for (Window w : Window.getWindows()) {
					if (w.getClass() == type && w.isShowing()) {
						return type.cast(w);
					}
				}
				return null;
			});
			if (found != null) {
				return found;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no " + type.getSimpleName() + " shown");
	}

	/** The first component of the type (with the text, for buttons) inside the container. */
	public static <T extends Component> T find(Container c, Class<T> type, String text) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child) && (text == null || text.equals(((AbstractButton) child).getText()))) {
				return type.cast(child);
			}
			if (child instanceof Container) {
				T found = find((Container) child, type, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** What the status bar shows: the icon and the texts of its labels. */
	public static String statusBar(MainFrame frame) {
		List<String> shown = new ArrayList<String>();
		for (Component c : frame.getStatusBar().getComponents()) {
			if (c instanceof JLabel && c.isVisible()) {
				shown.add(((JLabel) c).getIcon() != null ? "error icon" : ((JLabel) c).getText());
			}
		}
		return shown.toString();
	}

	/** Presses the button later, as a user's click on a modal dialog returns only once it closes. */
	public static void press(Container c, String text) throws Exception {
		AbstractButton button = edt(() -> find(c, AbstractButton.class, text));
		SwingUtilities.invokeLater(button::doClick);
	}

	/** Waits until no modal dialog is shown and the event thread is idle. */
	public static void settle() throws Exception {
		for (int i = 0; i < 100; i++) {
			boolean open = edt(() -> {
				for (Window w : Window.getWindows()) {
					if (w instanceof JDialog && w.isShowing()) {
						return true;
					}
				}
				return false;
			});
			if (!open) {
				edt(() -> null);
				return;
			}
			Thread.sleep(50);
		}
	}

	/** The point of the pane where a click puts the caret before the character at the offset. */
	public static Point pointOf(EditorPane pane, int offset) {
		DocumentView view = pane.interaction.createSnapshot().getModel();
		for (int y = 0; y < pane.getHeight(); y += 2) {
			for (int x = 0; x < pane.getWidth(); x++) {
				PlacedNode hit = view.findHitAt(new Point(x, y));
				if (hit instanceof RangeItem && ((RangeItem) hit).getMetrics().getOffset() == offset && ((RangeItem) hit).getMetrics().isLeading()) {
					return new Point(x, y);
				}
			}
		}
		throw new AssertionError("no point for offset " + offset);
	}

	/** Puts the caret before the given text and returns the element that holds it (on the EDT). */
	public static Node2 parentOf(ContentEditor editor, String text) {
		editor.setSelectionAt(new TextPosition(editor.getText().indexOf(text), Bias.LEADING));
		return editor.getStartNode().getParent();
	}

	/** A point of the pane over the node or one of its descendants. */
	public static Point pointOn(EditorPane pane, Node2 node) {
		DocumentView view = pane.interaction.createSnapshot().getModel();
		for (int y = 0; y < pane.getHeight(); y += 2) {
			for (int x = 0; x < pane.getWidth(); x += 2) {
				PlacedNode hit = view.findHitAt(new Point(x, y));
				for (Node2 n = hit == null ? null : hit.getNode(); n != null; n = n.getParent()) {
					if (n == node) {
						return new Point(x, y);
					}
				}
			}
		}
		throw new AssertionError("no point on " + node.getName() + " in " + pane.getSize());
	}

	/** The first node of the name, depth first. */
	public static Node2 node(Node2 from, String name) {
		if (name.equals(from.getName())) {
			return from;
		}
		for (int i = 0; from instanceof ParentNode && i < ((ParentNode) from).childCount(); i++) {
			Node2 found = node(((ParentNode) from).childAt(i), name);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The document as XML, without its placeholder characters. */
	public static String xml(EditorPane pane) {
		StringWriter out = new StringWriter();
		XmlMarshaller marshaller = new XmlMarshaller();
		marshaller.setOmitXmlDeclaration(true);
		marshaller.setIndent(false);
		marshaller.marshal(pane.getRootElement().getHandler().getNode(), out, pane.getDocumentType(), false);
		return out.toString().replace("\u200B", "");
	}
}
