package ca.melrara.treepanel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ca.melrara.Codex;
import ca.melrara.StartUpTest;
import ca.melrara.caret.Bias;
import ca.melrara.caret.TextPosition;
import ca.melrara.window.EditorPane;
import ca.melrara.window.MainFrame;

import java.awt.Rectangle;
import java.awt.datatransfer.StringSelection;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;

/** The palette beside the document: its items go into the document and rename on double click. */
class PaletteTest {

	private static ItemNode item(DragTree tree, String label) {
		for (Enumeration<?> e = ((DefaultMutableTreeNode) tree.getModel().getRoot()).depthFirstEnumeration(); e.hasMoreElements();) {
			final Object node = e.nextElement();
			if (node instanceof ItemNode && label.equals(node.toString())) {
				return (ItemNode) node;
			}
		}
		return null;
	}

	@Test
	void itemsDropIntoTheDocumentAndRename() throws Exception {
		StartUpTest.setDataDirectory();
		final File file = File.createTempFile("palette", ".dita");
		Files.write(file.toPath(), "<topic id=\"t\"><title>Title</title><body><p>abc</p></body></topic>"
				.getBytes(StandardCharsets.UTF_8));
		final MainFrame[] frame = new MainFrame[1];
		SwingUtilities.invokeAndWait(() -> frame[0] = Codex.findWindow(file.toURI()));
		try {
			final DragTree tree = StartUpTest.all(frame[0].getContentPane(), DragTree.class).get(0);
			final ItemNode note = item(tree, "Note");
			assertNotNull(note, "the palette lists its items");

			// The drag carries the item's content as text (DragTree.dragGestureRecognized); the
			// editor takes the drop at the caret.
			SwingUtilities.invokeAndWait(() -> {
				final EditorPane pane = frame[0].getActiveDocument();
				final int at = pane.interaction.getText().indexOf("abc");
				pane.interaction.setSelectionAt(new TextPosition(at + 3, Bias.TRAILING));
				assertTrue(pane.getTransferHandler().importData(new TransferHandler.TransferSupport(pane,
						new StringSelection(note.getItem().getContent()))));
				final String text = pane.interaction.getText();
				assertTrue(text.indexOf("Note") > text.indexOf("abc"), text);
			});

			// Double click on the selected item asks for a new name.
			final TreePath path = new TreePath(note.getPath());
			SwingUtilities.invokeAndWait(() -> tree.setSelectionPath(path));
			final Rectangle row = tree.getPathBounds(path);
			SwingUtilities.invokeLater(() -> tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_CLICKED,
					System.currentTimeMillis(), 0, row.x + 5, row.y + 5, 2, false, MouseEvent.BUTTON1)));
			final AbstractButton ok = StartUpTest.waitForButton("OK");
			SwingUtilities.invokeAndWait(() -> {
				StartUpTest.all(ok.getTopLevelAncestor(), JTextField.class).get(0).setText("Warning");
				ok.doClick();
			});
			for (int i = 0; i < 50 && !"Warning".equals(note.toString()); i++) {
				Thread.sleep(100);
			}
			assertEquals("Warning", note.toString());
		} finally {
			SwingUtilities.invokeAndWait(frame[0]::dispose);
			file.delete();
		}
	}
}
