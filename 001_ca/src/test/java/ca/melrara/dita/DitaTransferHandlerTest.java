/*
 * Exercises the editor pane's transfer handler and drop target. The cases are cut and paste
 * through a private clipboard, Edit menu and context-menu commands through the system clipboard,
 * and paragraph-level paste. Drops cover markup text, an exported selection and a file list onto a
 * map. Most tests open a window on a topic with EditHarness.open, run their edits and checks on
 * the event thread, and close the window in a finally block. Results are read either from the
 * editor's plain text or from the serialized XML that EditHarness.xml returns.
 */
package ca.melrara.dita;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ca.melrara.Codex;
import ca.melrara.caret.Bias;
import ca.melrara.caret.TextPosition;
import ca.melrara.editor.ContentEditor;
import ca.melrara.editor.EditHarness;
import ca.melrara.richtext.block.Node2;
import ca.melrara.window.EditorPane;
import ca.melrara.window.MainFrame;

import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.List;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JPopupMenu;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DitaTransferHandlerTest {
	@TempDir
	Path dir;

	@Test
	void cutExportsTheSelectedTextAndPasteInsertsItAtTheCaret() throws Exception {
		System.setProperty("jdk.gtk.version", "3"); // as Codex.main sets it
		// The property is set only when it is absent, so a value given to the JVM or set by an
		// earlier test is kept; otherwise it gets a fresh temporary folder.
		if (System.getProperty("x6ec1c5f255fee8bd") == null) {
			System.setProperty("x6ec1c5f255fee8bd", Files.createTempDirectory("codex-data").toString());
		}
		Path file = dir.resolve("topic.dita");
		// The body holds one paragraph "abc", and every offset below is computed from its
		// position.
		Files.write(file, "<topic id=\"t\"><title>Title</title><body><p>abc</p></body></topic>".getBytes("UTF-8"));

		SwingUtilities.invokeAndWait(() -> {
			// Runs inside invokeAndWait, so each Swing call in this block happens on the event
			// thread and the test thread waits for the block to finish.
			MainFrame frame = Codex.findWindow(file.toUri());
			EditorPane pane = frame.getActiveDocument();
			ContentEditor editor = pane.interaction;
			TransferHandler handler = pane.getTransferHandler();
			// A private Clipboard keeps the test away from the system clipboard, so nothing
			// outside the test can change what is read back.
			Clipboard clipboard = new Clipboard("test");
			String original = editor.getText();
			// indexOf finds the paragraph within the full text, which also holds the title,
			// instead of assuming an offset of 0.
			int at = original.indexOf("abc");

			// cut "b": the clipboard holds it as text and the document loses it
			editor.setSelection(new TextPosition(at + 1, Bias.LEADING), new TextPosition(at + 1, Bias.TRAILING));
			// MOVE makes the export a cut: the text goes onto the clipboard and leaves the
			// document. The selection runs from the leading to the trailing edge of index at+1, so
			// it covers exactly one character, "b".
			handler.exportToClipboard(pane, clipboard, TransferHandler.MOVE);
			try {
				// getData throws checked exceptions that the Runnable cannot declare, so they are
				// rethrown as AssertionError and fail the test.
				assertEquals("b", clipboard.getData(DataFlavor.stringFlavor));
			} catch (Exception e) {
				throw new AssertionError(e);
			}
			assertEquals(original.replace("abc", "ac"), editor.getText());

			// paste it back after "c"
			editor.setSelectionAt(new TextPosition(at + 1, Bias.TRAILING));
			// Once "b" is gone the text reads "ac", and the trailing edge of index at+1 falls
			// after "c", where importData inserts. A TransferSupport built from a component and a
			// Transferable describes a paste, not a drop.
			assertTrue(handler.importData(new TransferHandler.TransferSupport(pane, clipboard.getContents(null))));
			assertEquals(original.replace("abc", "acb"), editor.getText());
		});
	}

	@Test
	void editMenuAndContextMenuCutCopyAndPasteThroughTheSystemClipboard() throws Exception {
		// This test uses the real system clipboard, so whatever it held before is replaced.
		MainFrame frame = EditHarness.open(dir, "<p>abc def</p>");
		try {
			EditHarness.edt(() -> {
				EditorPane pane = frame.getActiveDocument();
				ContentEditor editor = pane.interaction;
				Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
				String original = editor.getText();
				int at = original.indexOf("def");

				// Edit > Copy puts "def" on the clipboard, Edit > Cut takes it out of the text
				editor.setSelection(new TextPosition(at, Bias.LEADING), new TextPosition(at + 2, Bias.TRAILING));
				// The selection runs from the leading edge of at to the trailing edge of at+2,
				// which is three characters, "def". "old" goes onto the clipboard first, so the
				// check proves that Copy wrote "def" rather than finding it left over.
				clipboard.setContents(new StringSelection("old"), null);
				EditHarness.clickMenu(frame.getJMenuBar(), "copy");
				assertEquals("def", clipboard.getData(DataFlavor.stringFlavor));
				assertEquals(original, editor.getText());
				clipboard.setContents(new StringSelection("old"), null);
				EditHarness.clickMenu(frame.getJMenuBar(), "cut");
				assertEquals("def", clipboard.getData(DataFlavor.stringFlavor));
				// "abc def" becomes "abc ", and the space before "def" stays.
				assertEquals(original.replace("abc def", "abc "), editor.getText());

				// the context menu's Paste puts it in at the caret, before "abc"
				editor.setSelectionAt(new TextPosition(at - 4, Bias.LEADING));
				// In "abc def", "a" sits four characters before "d", so at-4 puts both the caret
				// and the right-click on "a".
				Point p = EditHarness.pointOf(pane, at - 4);
				// A button-3 press with popupTrigger set to true opens the context menu, which
				// then appears as the first element of the menu selection path.
				pane.dispatchEvent(new MouseEvent(pane, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON3_DOWN_MASK, p.x, p.y, 1, true, MouseEvent.BUTTON3));
				JPopupMenu menu = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
				EditHarness.item(menu, "Paste").doClick(0);
				// Pasting at "a" gives "defabc ".
				assertEquals(original.replace("abc def", "defabc "), editor.getText());
				return null;
			});
		} finally {
			EditHarness.close(frame);
		}
	}

	@Test
	void aCopiedParagraphPastesAfterTheParagraphAtTheCaretAndBoldDroppedOnAParagraphGoesIntoIt() throws Exception {
		MainFrame frame = EditHarness.open(dir, "<p>Geese honk loudly.</p><p>Teals dabble.</p>");
		try {
			EditHarness.edt(() -> {
				EditorPane pane = frame.getActiveDocument();
				ContentEditor editor = pane.interaction;
				// a triple click selects the paragraph "Teals dabble.", Edit > Copy copies it
				Point p = EditHarness.pointOf(pane, editor.getText().indexOf("Teals"));
				// Three press and release pairs with click counts 1, 2 and 3 make a triple click
				// on "Teals", which selects the whole paragraph.
				for (int n = 1; n <= 3; n++) {
					pane.dispatchEvent(new MouseEvent(pane, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, p.x, p.y, n, false, MouseEvent.BUTTON1));
					pane.dispatchEvent(new MouseEvent(pane, MouseEvent.MOUSE_RELEASED, 0, 0, p.x, p.y, n, false, MouseEvent.BUTTON1));
				}
				EditHarness.clickMenu(frame.getJMenuBar(), "copy");

				// Edit > Paste with the caret in "honk" puts it after that paragraph, not into it
				editor.setSelectionAt(new TextPosition(editor.getText().indexOf("honk"), Bias.LEADING));
				// With a caret inside "honk", the copied paragraph is added as a new sibling after
				// "Geese honk loudly." instead of splitting that paragraph.
				EditHarness.clickMenu(frame.getJMenuBar(), "paste");
				assertTrue(EditHarness.xml(pane).contains("<body><p>Geese honk loudly.</p><p>Teals dabble.</p><p>Teals dabble.</p></body>"), EditHarness.xml(pane));

				// the palette's Bold dropped on the first paragraph goes into it
				assertTrue(drop(pane, EditHarness.pointOn(pane, EditHarness.parentOf(editor, "Geese")), new StringSelection("<b>bold</b>")));
				// The b element becomes the last child of the first paragraph.
				assertTrue(EditHarness.xml(pane).contains("<body><p>Geese honk loudly.<b>bold</b></p><p>Teals"), EditHarness.xml(pane));
				return null;
			});
		} finally {
			EditHarness.close(frame);
		}
	}

	/** A drop as the drag and drop system hands it to the pane's drop target. */
	private static boolean drop(EditorPane pane, Point at, Transferable data) {
		// A one-element array lets the anonymous event hand back the success flag from
		// dropComplete; it stays false if the target never calls dropComplete.
		boolean[] done = new boolean[1];
		// The event subclass overrides getTransferable so the drop target reads the given data
		// with no drag session behind it. The user action is COPY and the source actions are
		// COPY_OR_MOVE.
		pane.getDropTarget().drop(new DropTargetDropEvent(pane.getDropTarget().getDropTargetContext(), at, DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY_OR_MOVE) {
			@Override
			public Transferable getTransferable() {
				return data;
			}

			@Override
			public void dropComplete(boolean success) {
				done[0] = success;
			}
		});
		// DropTarget.drop passes the event to its listener directly, so done[0] already holds the
		// target's answer here.
		return done[0];
	}

	@Test
	void dropsOfASelectionAndOfAFileGoInBesideTheNodeUnderThePointer() throws Exception {
		MainFrame frame = EditHarness.open(dir, "<p>abc</p><p>xyz</p>");
		try {
			EditHarness.edt(() -> {
				EditorPane pane = frame.getActiveDocument();
				ContentEditor editor = pane.interaction;
				Node2 second = EditHarness.parentOf(editor, "xyz");
				Node2 first = EditHarness.parentOf(editor, "abc");
				// Selecting from the first paragraph to itself selects that one node.
				editor.selectBetween(first, first);
				Clipboard dragged = new Clipboard("drag");
				// A COPY export to a private clipboard yields the Transferable that serves as the
				// dragged data.
				pane.getTransferHandler().exportToClipboard(pane, dragged, TransferHandler.COPY);

				// Dropped over the second paragraph, the copy goes in after it, and the first
				// "abc" stays because the action is COPY, so the body reads abc, xyz, abc.
				assertTrue(drop(pane, EditHarness.pointOn(pane, second), dragged.getContents(null)));
				assertEquals("<topic id=\"t\"><title>Title</title><body><p>abc</p><p>xyz</p><p>abc</p></body></topic>", EditHarness.xml(pane));
				return null;
			});
		} finally {
			EditHarness.close(frame);
		}

		// a topic file dropped on a map becomes a topic reference
		File topic = dir.resolve("dropped.dita").toFile();
		// The dropped file has a topic DOCTYPE and a title, and the map starts with one topicref
		// to a.dita.
		Files.write(topic.toPath(), "<!DOCTYPE topic PUBLIC \"-//OASIS//DTD DITA Topic//EN\" \"topic.dtd\">\n<topic id=\"d\"><title>Dropped</title></topic>".getBytes("UTF-8"));
		Path map = dir.resolve("m.ditamap");
		Files.write(map, "<map><title>Map</title><topicref href=\"a.dita\" navtitle=\"A\"/></map>".getBytes("UTF-8"));
		// This second window is opened on the map file itself.
		MainFrame mapFrame = EditHarness.open(map);
		try {
			EditHarness.edt(() -> {
				EditorPane pane = mapFrame.getActiveDocument();
				// Offers only javaFileListFlavor, the flavor a file drag carries, and
				// getTransferData returns the one-file list whatever flavor is requested.
				Transferable files = new Transferable() {
					public DataFlavor[] getTransferDataFlavors() {
						return new DataFlavor[] { DataFlavor.javaFileListFlavor };
					}

					public boolean isDataFlavorSupported(DataFlavor flavor) {
						return DataFlavor.javaFileListFlavor.equals(flavor);
					}

					public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
						return List.of(topic);
					}
				};
				// The drop lands on the existing topicref. The topic and the map share one folder,
				// so the new reference's href is just "dropped.dita".
				assertTrue(drop(pane, EditHarness.pointOn(pane, EditHarness.node(pane.getRootElement(), "topicref")), files));
				assertTrue(EditHarness.xml(pane).contains("href=\"dropped.dita\""), EditHarness.xml(pane));
				return null;
			});
		} finally {
			EditHarness.close(mapFrame);
		}
	}
}
