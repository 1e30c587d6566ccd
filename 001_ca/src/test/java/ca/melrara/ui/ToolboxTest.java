/*
 * Tests the toolbox panel from end to end. Each test opens a document in a main frame and sets the
 * caret or selection on the Swing event thread. It then looks through the toolbox's JavaFX scene
 * for the button whose text equals a frame action's name, and fires that button on the JavaFX
 * thread. Finally it answers the dialog the button opens and checks the document's DOM or its
 * serialized XML. Swing state is reached through invokeAndWait or the edit harness, and JavaFX
 * nodes through Platform.runLater, with a CompletableFuture or polling loops carrying results back
 * to the test thread.
 */
package ca.melrara.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import ca.melrara.Codex;
import ca.melrara.StartUpTest;
import ca.melrara.caret.Bias;
import ca.melrara.caret.TextPosition;
import ca.melrara.window.EditorPane;
import ca.melrara.window.MainFrame;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.ScrollPane;

import javax.swing.AbstractButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

/** The toolbox beside the document inserts its element at the caret. */
class ToolboxTest {

	@Test
	void imageButtonInsertsAnImageAtTheCaret() throws Exception {
		StartUpTest.setDataDirectory();
		// A small topic whose only paragraph holds "abc"; the finally block deletes the file.
		final File file = File.createTempFile("toolbox", ".dita");
		Files.write(file.toPath(), "<topic id=\"t\"><title>Title</title><body><p>abc</p></body></topic>"
				.getBytes(StandardCharsets.UTF_8));
		// A one-element array lets the lambda on the event thread hand the frame back, since a
		// lambda cannot assign a local variable.
		final MainFrame[] frame = new MainFrame[1];
		SwingUtilities.invokeAndWait(() -> frame[0] = Codex.findWindow(file.toURI()));
		try {
			final ToolboxPanel toolbox = StartUpTest.all(frame[0].getContentPane(), ToolboxPanel.class).get(0);
			final EditorPane pane = frame[0].getActiveDocument();
			// The offset of "abc" plus 1, with trailing bias, puts the caret between "a" and "b",
			// inside the paragraph's text, so the image should become a child of p.
			SwingUtilities.invokeAndWait(() -> pane.interaction.setSelectionAt(
					new TextPosition(pane.interaction.getText().indexOf("abc") + 1, Bias.TRAILING)));
			// The label comes from the action's NAME, so the search follows whatever text the
			// button is given.
			final String label = (String) frame[0].actions.getInsertImageAction().getValue(javax.swing.Action.NAME);
			ToolboxButton button = null;
			// The loop makes up to 100 tries, 100 ms apart, because the JavaFX scene can be
			// attached after the Swing frame is already up.
			for (int i = 0; i < 100 && button == null; i++) {
				Thread.sleep(100);
				final CompletableFuture<ToolboxButton> found = new CompletableFuture<ToolboxButton>();
				// This runs on the JavaFX thread. A null scene completes the future with null so
				// the loop tries again. The path expects the root's first child to be a
				// ScrollPane, whose content is searched.
				Platform.runLater(() -> found.complete(toolbox.getScene() == null ? null
						: button(((ScrollPane) ((Parent) toolbox.getScene().getRoot()).getChildrenUnmodifiable().get(0)).getContent(), label)));
				// The 10 second timeout throws if the JavaFX thread never runs the task, so the
				// test fails instead of hanging.
				button = found.get(10, TimeUnit.SECONDS);
			}
			assertNotNull(button, "the toolbox shows the Image button");
			Platform.runLater(button::fire);

			final AbstractButton ok = StartUpTest.waitForButton("OK");
			SwingUtilities.invokeAndWait(() -> {
				// The dialog's first text field takes the href, and OK is clicked in the same
				// event-thread task.
				StartUpTest.all(ok.getTopLevelAncestor(), JTextField.class).get(0).setText("picture.png");
				ok.doClick();
			});
			final Element[] image = new Element[1];
			// The insertion can finish after the dialog closes, so this polls up to 50 times, 100
			// ms apart, reading the DOM on the event thread each time.
			for (int i = 0; i < 50 && image[0] == null; i++) {
				Thread.sleep(100);
				// This gives the first "image" element in document order, or null while there is
				// none.
				SwingUtilities.invokeAndWait(() -> image[0] = (Element) ((Element) pane.getRootElement().getHandler().getNode())
						.getElementsByTagName("image").item(0));
			}
			assertNotNull(image[0], "an image is in the document");
			assertEquals("picture.png", image[0].getAttribute("href"));
			assertEquals("p", image[0].getParentNode().getNodeName(), "at the caret, inside the paragraph");
		} finally {
			SwingUtilities.invokeAndWait(frame[0]::dispose);
			file.delete();
		}
	}

	@Test
	void tagButtonWrapsTheSelectedElementsText(@org.junit.jupiter.api.io.TempDir java.nio.file.Path dir) throws Exception {
		StartUpTest.setDataDirectory();
		final MainFrame frame = ca.melrara.editor.EditHarness.open(dir, "<p>x <b>bold</b> y</p>");
		try {
			final ToolboxPanel toolbox = StartUpTest.all(frame.getContentPane(), ToolboxPanel.class).get(0);
			final EditorPane pane = frame.getActiveDocument();
			SwingUtilities.invokeAndWait(() -> {
				// The caret goes to the start of "bold". Passing the start node's parent as both
				// ends then selects that element, and the expected XML shows the new element
				// wrapping its text inside b.
				pane.interaction.setSelectionAt(new TextPosition(pane.interaction.getText().indexOf("bold"), Bias.LEADING));
				pane.interaction.selectBetween(pane.interaction.getStartNode().getParent(), pane.interaction.getStartNode().getParent());
			});
			final String label = (String) frame.actions.getTagAction().getValue(javax.swing.Action.NAME);
			ToolboxButton button = null;
			for (int i = 0; i < 100 && button == null; i++) {
				Thread.sleep(100);
				final CompletableFuture<ToolboxButton> found = new CompletableFuture<ToolboxButton>();
				Platform.runLater(() -> found.complete(toolbox.getScene() == null ? null
						: button(((ScrollPane) ((Parent) toolbox.getScene().getRoot()).getChildrenUnmodifiable().get(0)).getContent(), label)));
				button = found.get(10, TimeUnit.SECONDS);
			}
			Platform.runLater(button::fire);
			final ca.melrara.attributeeditor.InsertElementDialog dialog = ca.melrara.editor.EditHarness.dialog(ca.melrara.attributeeditor.InsertElementDialog.class);
			SwingUtilities.invokeAndWait(() -> {
				final javax.swing.JList<?> list = StartUpTest.all(dialog.getContentPane(), javax.swing.JList.class).get(0);
				// Selects the entry whose string form is "i (Italic)"; if no entry matches,
				// nothing is selected.
				for (int i = 0; i < list.getModel().getSize(); i++)
					if ("i (Italic)".equals(String.valueOf(list.getModel().getElementAt(i)))) list.setSelectedIndex(i);
			});
			ca.melrara.editor.EditHarness.press(dialog.getContentPane(), "OK");
			ca.melrara.editor.EditHarness.settle();
			// The regular expression removes everything up to and including <body> and from
			// </body> on, so only the body's content is compared.
			assertEquals("<p>x <b><i>bold</i></b> y</p>", ca.melrara.editor.EditHarness.edt(() -> ca.melrara.editor.EditHarness.xml(pane))
					.replaceAll(".*<body>|</body>.*", ""));
		} finally {
			ca.melrara.editor.EditHarness.close(frame);
		}
	}

	/**
	 * A depth-first search that returns the node itself when it is a ToolboxButton with exactly
	 * this text. Otherwise it descends only into the items of a ToolBar, so a button under any
	 * other kind of parent gives null.
	 */
	private static ToolboxButton button(Node node, String label) {
		if (node instanceof ToolboxButton && label.equals(((ToolboxButton) node).getText())) {
			return (ToolboxButton) node;
		}
		if (node instanceof javafx.scene.control.ToolBar) {
			for (Node child : ((javafx.scene.control.ToolBar) node).getItems()) {
				final ToolboxButton b = button(child, label);
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}
}
