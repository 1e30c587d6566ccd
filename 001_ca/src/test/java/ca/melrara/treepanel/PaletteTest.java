/*
 * These tests drive the palette tree beside the editor. A paragraph selected in the document is
 * dropped on the "My parts" group and becomes a stored part, and that part's content is then
 * imported back at the caret. A palette item's content is imported at the caret, and a double
 * click on the item opens a rename dialog. Drops and imports are made by calling the tree's
 * DropTarget and the editor's TransferHandler directly with prepared Transferables, so no real
 * drag gesture runs.
 */
package ca.melrara.treepanel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ca.melrara.Codex;
import ca.melrara.StartUpTest;
import ca.melrara.caret.Bias;
import ca.melrara.caret.TextPosition;
import ca.melrara.editor.EditHarness;
import ca.melrara.richtext.block.Node2;
import ca.melrara.window.EditorPane;
import ca.melrara.window.MainFrame;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The palette beside the document: its items go into the document and rename on double click. */
class PaletteTest {
	@TempDir
	Path dir;

	private static ItemNode item(DragTree tree, String label) {
		return (ItemNode) node(tree, label, ItemNode.class);
	}

	private static DefaultMutableTreeNode node(DragTree tree, String label, Class<?> type) {
		// depthFirstEnumeration visits children before their parents. The first node matching both
		// the type and the toString label wins, or null is returned.
		for (Enumeration<?> e = ((DefaultMutableTreeNode) tree.getModel().getRoot()).depthFirstEnumeration(); e.hasMoreElements();) {
			final Object node = e.nextElement();
			if (type.isInstance(node) && label.equals(node.toString())) {
				return (DefaultMutableTreeNode) node;
			}
		}
		return null;
	}

	@Test
	void aParagraphDroppedIntoMyPartsKeepsItsMarkupAndInsertsAsAParagraph() throws Exception {
		final MainFrame frame = EditHarness.open(dir, "<p>Geese honk.</p><p>Teals dabble.</p>");
		try {
			EditHarness.edt(() -> {
				final EditorPane pane = frame.getActiveDocument();
				final DragTree tree = StartUpTest.all(frame.getContentPane(), DragTree.class).get(0);
				// the paragraph "Teals dabble." is dragged out of the editor onto the My parts group
				final Node2 teals = EditHarness.parentOf(pane.interaction, "Teals");
				// Selecting from the paragraph to itself selects the whole "Teals dabble."
				// paragraph.
				pane.interaction.selectBetween(teals, teals);
				final Clipboard dragged = new Clipboard("drag");
				// The export goes to a private Clipboard rather than the system one, so the drop
				// below reads exactly this content.
				pane.getTransferHandler().exportToClipboard(pane, dragged, TransferHandler.COPY);
				// The drop point lies 5 px inside the top-left corner of the "My parts" row.
				final Rectangle row = tree.getRowBounds(tree.getRowForPath(new TreePath(node(tree, "My parts", DropGroupNode.class).getPath())));
				// The event is built without a real drag session, so getTransferable is overridden
				// to hand the tree the exported paragraph.
				tree.getDropTarget().drop(new DropTargetDropEvent(tree.getDropTarget().getDropTargetContext(), new Point(row.x + 5, row.y + 5),
						DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY_OR_MOVE) {
					@Override
					public Transferable getTransferable() {
						return dragged.getContents(null);
					}
				});

				// the stored part holds the element, and put into the document it is a paragraph again
				final ItemNode part = item(tree, "p");
				assertNotNull(part, "the part is stored under its element's name");
				assertEquals("<p>Teals dabble.</p>", part.getItem().getContent());
				// The caret is put at "honk" in the first paragraph. The expected XML shows the
				// stored part inserted as a whole paragraph after it, not split into its text.
				pane.interaction.setSelectionAt(new TextPosition(pane.interaction.getText().indexOf("honk"), Bias.LEADING));
				assertTrue(pane.getTransferHandler().importData(new TransferHandler.TransferSupport(pane, new StringSelection(part.getItem().getContent()))));
				assertTrue(EditHarness.xml(pane).contains("<body><p>Geese honk.</p><p>Teals dabble.</p><p>Teals dabble.</p></body>"), EditHarness.xml(pane));
				return null;
			});
		} finally {
			EditHarness.close(frame);
		}
	}

	@Test
	void itemsDropIntoTheDocumentAndRename() throws Exception {
		StartUpTest.setDataDirectory();
		// The topic has one paragraph "abc", which gives the caret a known anchor.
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
				// The caret goes just after "abc", with trailing bias.
				pane.interaction.setSelectionAt(new TextPosition(at + 3, Bias.TRAILING));
				assertTrue(pane.getTransferHandler().importData(new TransferHandler.TransferSupport(pane,
						new StringSelection(note.getItem().getContent()))));
				final String text = pane.interaction.getText();
				// Only the order is checked: the item's text lands after "abc".
				assertTrue(text.indexOf("Note") > text.indexOf("abc"), text);
			});

			// Double click on the selected item asks for a new name.
			final TreePath path = new TreePath(note.getPath());
			// The item is selected first, since the rename is asked for on a double click of the
			// selected item.
			SwingUtilities.invokeAndWait(() -> tree.setSelectionPath(path));
			final Rectangle row = tree.getPathBounds(path);
			// A two-click BUTTON1 event is posted with invokeLater at 5 px inside the row. The
			// dialog it opens blocks the event thread's call, so the test thread then waits for
			// the OK button.
			SwingUtilities.invokeLater(() -> tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_CLICKED,
					System.currentTimeMillis(), 0, row.x + 5, row.y + 5, 2, false, MouseEvent.BUTTON1)));
			final AbstractButton ok = StartUpTest.waitForButton("OK");
			SwingUtilities.invokeAndWait(() -> {
				// The new name goes into the first text field of the dialog that holds OK.
				StartUpTest.all(ok.getTopLevelAncestor(), JTextField.class).get(0).setText("Warning");
				ok.doClick();
			});
			// The rename may finish after the dialog closes, so this polls up to 50 × 100 ms for
			// the node's label.
			for (int i = 0; i < 50 && !"Warning".equals(note.toString()); i++) {
				Thread.sleep(100);
			}
			assertEquals("Warning", note.toString());
		} finally {
			// The window is disposed on the EDT, and the temporary file made with createTempFile
			// is deleted by hand.
			SwingUtilities.invokeAndWait(frame[0]::dispose);
			file.delete();
		}
	}
}
