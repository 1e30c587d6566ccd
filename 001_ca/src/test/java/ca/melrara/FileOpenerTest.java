/*
 * Opens windows the way the start does and inspects what they show. The first test writes a small
 * topic, runs FileOpener on the event thread, takes the newest listed window and checks its
 * listing, visibility and title. It then checks that collect's walk of the document tree finds the
 * paragraph text. The second opens an empty window and shows Help > Welcome, then finds its check
 * box from the JavaFX thread. It turns the pages forward and back, flips the box and checks the
 * preference changed, restoring the preference and disposing the window afterwards.
 */
package ca.melrara;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ca.melrara.richtext.block.Node2;
import ca.melrara.richtext.block.ParentNode;
import ca.melrara.richtext.block.TextBox;
import ca.melrara.window.MainFrame;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.awt.Window;
import java.util.Iterator;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.prefs.Preferences;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The first window, opened behind the licence gate as the start opens it: FileOpener on the event
 * thread with a small topic.
 */
class FileOpenerTest {

	@Test
	void opensTheFileInAListedWindow() throws Exception {
		StartUpTest.setDataDirectory();
		final File file = File.createTempFile("hello", ".dita");
		Files.write(file.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<topic id=\"hello\"><title>Hello</title><body><p>Text from the test topic</p></body></topic>\n")
				.getBytes(StandardCharsets.UTF_8));

		// invokeAndWait makes sure the window exists and is listed before the next line reads the
		// list.
		SwingUtilities.invokeAndWait(() -> new FileOpener(file).run());

		// The window FileOpener just opened is taken to be the last one listed.
		final MainFrame frame = Codex.getWindows().lastElement();
		try {
			assertTrue(Codex.getWindows().contains(frame), "the window is listed");
			assertTrue(frame.isShowing(), "the window is shown");
			assertTrue(frame.getTitle().startsWith(file.getName()), frame.getTitle());
			final StringBuilder text = new StringBuilder();
			// The node tree is walked on the event thread, where the document is built and
			// changed.
			SwingUtilities.invokeAndWait(() -> collect(frame.getActiveDocument().getRootElement(), text));
			assertTrue(text.toString().contains("Text from the test topic"), text.toString());
		} finally {
			SwingUtilities.invokeAndWait(frame::dispose);
		}
	}

	/**
	 * Depth-first in child order: a TextBox adds its text and a space, a ParentNode recurses, and
	 * any other node adds nothing. For the test topic the result contains "Hello Text from the
	 * test topic ".
	 */
	private static void collect(Node2 node, StringBuilder text) {
		if (node instanceof TextBox) {
			text.append(((TextBox) node).getText()).append(' ');
		} else if (node instanceof ParentNode) {
			for (Iterator<Node2> i = ((ParentNode) node).childIterator(); i.hasNext();) {
				collect(i.next(), text);
			}
		}
	}

	@Test
	void welcomeViewRecordsShowAtStartup() throws Exception {
		StartUpTest.setDataDirectory();
		final Preferences prefs = Preferences.userNodeForPackage(Codex.class);
		// Read with a default of true when the key is unset; the value is used both for the
		// restore and to choose the flipped value below.
		final boolean before = prefs.getBoolean("gettingStarted.show", true);
		final MainFrame[] frame = new MainFrame[1];
		// A null URI opens a window with no file.
		SwingUtilities.invokeAndWait(() -> frame[0] = Codex.findWindow(null));
		try {
			SwingUtilities.invokeAndWait(() -> {
				// Help > Welcome
				final javax.swing.JMenu help = frame[0].getJMenuBar().getMenu(frame[0].getJMenuBar().getMenuCount() - 1);
				help.getItem(1).doClick();
			});
			CheckBox box = null;
			// The welcome view appears asynchronously, so this polls up to 100 times, 100 ms
			// apart, and each lookup waits up to 10 seconds for the JavaFX thread.
			for (int i = 0; i < 100 && box == null; i++) {
				Thread.sleep(100);
				final CompletableFuture<CheckBox> found = new CompletableFuture<CheckBox>();
				Platform.runLater(() -> found.complete(findCheckBox()));
				box = found.get(10, TimeUnit.SECONDS);
			}
			assertNotNull(box, "the welcome view is shown");
			final CheckBox atStartup = box;
			final CompletableFuture<String[]> done = new CompletableFuture<String[]>();
			Platform.runLater(() -> {
				// Assumed layout: the box's parent holds the page buttons, and the grandparent is
				// a BorderPane whose centre Label shows the current page.
				final Parent root = atStartup.getParent().getParent();
				final Label page = (Label) ((BorderPane) root).getCenter();
				final String first = page.getText();
				((Button) atStartup.getParent().getChildrenUnmodifiable().get(1)).fire();
				final String second = page.getText();
				((Button) atStartup.getParent().getChildrenUnmodifiable().get(0)).fire();
				// Writing the opposite of the stored value makes the preference check below see a
				// real change whatever the starting state was.
				atStartup.setSelected(!before);
				done.complete(new String[] { first, second, page.getText() });
			});
			final String[] pages = done.get(10, TimeUnit.SECONDS);
			assertTrue(pages[0].startsWith("Codex edits") && pages[1].startsWith("Type to add"), pages[1]);
			assertEquals(pages[0], pages[2], "the pages turn back");
			// Reading with the old value as the default means a write that never happened fails
			// this check.
			assertEquals(!before, prefs.getBoolean("gettingStarted.show", before), "FileOpener reads what the view wrote");
		} finally {
			prefs.putBoolean("gettingStarted.show", before);
			SwingUtilities.invokeAndWait(frame[0]::dispose);
		}
	}

	/** The show-at-start-up box of a shown welcome view; runs on the JavaFX thread. */
	private static CheckBox findCheckBox() {
		// Scans every window for a shown JDialog whose first content component is a JFXPanel with
		// a scene, and returns the first check box in that scene, or null when none is shown yet.
		for (Window w : Window.getWindows()) {
			if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getContentPane().getComponentCount() > 0
					&& ((JDialog) w).getContentPane().getComponent(0) instanceof JFXPanel) {
				final JFXPanel panel = (JFXPanel) ((JDialog) w).getContentPane().getComponent(0);
				if (panel.getScene() != null) {
					return find(panel.getScene().getRoot());
				}
			}
		}
		return null;
	}

	/**
	 * Depth-first in child order; returns the first CheckBox found, or null when the subtree has
	 * none.
	 */
	private static CheckBox find(Node node) {
		if (node instanceof CheckBox) {
			return (CheckBox) node;
		}
		if (node instanceof Parent) {
			for (Node child : ((Parent) node).getChildrenUnmodifiable()) {
				final CheckBox box = find(child);
				if (box != null) {
					return box;
				}
			}
		}
		return null;
	}
}
