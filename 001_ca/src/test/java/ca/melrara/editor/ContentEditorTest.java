package ca.melrara.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ca.melrara.Codex;
import ca.melrara.caret.Bias;
import ca.melrara.caret.TextPosition;
import ca.melrara.menu.DocumentMenuItem;
import ca.melrara.window.MainFrame;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ContentEditorTest {
	@TempDir
	Path dir;

	/** Fires a window action as its menu item does. */
	private static void fire(MainFrame frame, Action action) {
		action.actionPerformed(new ActionEvent(new DocumentMenuItem(frame, "item"), ActionEvent.ACTION_PERFORMED, "item"));
	}

	@Test
	void typingDeletingUndoAndRedoFollowTheDirtyState() throws Exception {
		System.setProperty("jdk.gtk.version", "3"); // as Codex.main sets it
		if (System.getProperty("x6ec1c5f255fee8bd") == null) {
			System.setProperty("x6ec1c5f255fee8bd", Files.createTempDirectory("codex-data").toString());
		}
		Path file = dir.resolve("topic.dita");
		Files.write(file, "<topic id=\"t\"><title>Title</title><body><p>abc</p></body></topic>".getBytes("UTF-8"));

		SwingUtilities.invokeAndWait(() -> {
			MainFrame frame = Codex.findWindow(file.toUri());
			ContentEditor editor = frame.getActiveDocument().interaction;
			List<Boolean> dirty = new ArrayList<Boolean>();
			editor.addUndoListener(e -> dirty.add(e.isDirty()));

			String original = editor.getText();
			int at = original.indexOf("abc");
			String typed = original.replace("abc", "aXbc");
			String deleted = original.replace("abc", "ac");

			// typed text lands at the caret and makes the document dirty
			editor.setSelectionAt(new TextPosition(at + 1, Bias.LEADING));
			editor.onKeyTyped(new KeyEvent(editor.getView(), KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, 'X'));
			assertEquals(typed, editor.getText());
			assertEquals(List.of(true), dirty);
			assertTrue(frame.actions.getUndoAction().isEnabled());

			// a selection of "Xb" deletes
			editor.setSelection(new TextPosition(at + 1, Bias.LEADING), new TextPosition(at + 2, Bias.TRAILING));
			assertTrue(editor.deleteSelection());
			assertEquals(deleted, editor.getText());

			// undo and redo restore each state, and the dirty flag follows
			fire(frame, frame.actions.getUndoAction());
			assertEquals(typed, editor.getText());
			fire(frame, frame.actions.getUndoAction());
			assertEquals(original, editor.getText());
			assertFalse(editor.canUndo());
			fire(frame, frame.actions.getRedoAction());
			assertEquals(typed, editor.getText());
			fire(frame, frame.actions.getRedoAction());
			assertEquals(deleted, editor.getText());
			assertEquals(List.of(true, false, true), dirty);

			// saving marks the document clean
			editor.getUndoManager().markSaved();
			assertFalse(editor.getUndoManager().isModified());
		});
	}
}
