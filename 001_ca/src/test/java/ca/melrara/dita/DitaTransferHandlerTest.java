package ca.melrara.dita;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ca.melrara.Codex;
import ca.melrara.caret.Bias;
import ca.melrara.caret.TextPosition;
import ca.melrara.editor.ContentEditor;
import ca.melrara.window.EditorPane;
import ca.melrara.window.MainFrame;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.nio.file.Files;
import java.nio.file.Path;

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
		if (System.getProperty("x6ec1c5f255fee8bd") == null) {
			System.setProperty("x6ec1c5f255fee8bd", Files.createTempDirectory("codex-data").toString());
		}
		Path file = dir.resolve("topic.dita");
		Files.write(file, "<topic id=\"t\"><title>Title</title><body><p>abc</p></body></topic>".getBytes("UTF-8"));

		SwingUtilities.invokeAndWait(() -> {
			MainFrame frame = Codex.findWindow(file.toUri());
			EditorPane pane = frame.getActiveDocument();
			ContentEditor editor = pane.interaction;
			TransferHandler handler = pane.getTransferHandler();
			Clipboard clipboard = new Clipboard("test");
			String original = editor.getText();
			int at = original.indexOf("abc");

			// cut "b": the clipboard holds it as text and the document loses it
			editor.setSelection(new TextPosition(at + 1, Bias.LEADING), new TextPosition(at + 1, Bias.TRAILING));
			handler.exportToClipboard(pane, clipboard, TransferHandler.MOVE);
			try {
				assertEquals("b", clipboard.getData(DataFlavor.stringFlavor));
			} catch (Exception e) {
				throw new AssertionError(e);
			}
			assertEquals(original.replace("abc", "ac"), editor.getText());

			// paste it back after "c"
			editor.setSelectionAt(new TextPosition(at + 1, Bias.TRAILING));
			assertTrue(handler.importData(new TransferHandler.TransferSupport(pane, clipboard.getContents(null))));
			assertEquals(original.replace("abc", "acb"), editor.getText());
		});
	}
}
