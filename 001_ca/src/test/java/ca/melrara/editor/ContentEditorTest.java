/*
 * Drives the content editor the way a user would, then checks its text, XML, window title, status
 * bar and undo history. Input is sent as KeyEvent, MouseEvent and InputMethodEvent objects
 * dispatched to the frame's editor component or the pane, or as menu, toolbar and drop-target
 * calls. All of it runs on the event thread through invokeAndWait or EditHarness.edt. Positions
 * come from indexOf on the editor's text, and EditHarness.pointOf turns them into points for mouse
 * input. Windows opened with EditHarness.open are closed in a finally block.
 */
package ca.melrara.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ca.melrara.Codex;
import ca.melrara.caret.Bias;
import ca.melrara.caret.TextPosition;
import ca.melrara.menu.DocumentMenuItem;
import ca.melrara.richtext.block.Node2;
import ca.melrara.ui.ToolButton;
import ca.melrara.window.EditorPane;
import ca.melrara.window.MainFrame;

import java.awt.Component;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.dnd.DnDConstants;
import java.awt.font.TextHitInfo;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.InputMethodEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.AttributedString;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ContentEditorTest {
	@TempDir
	Path dir;

	/** Fires a window action as its menu item does. */
	private static void fire(MainFrame frame, Action action) {
		// The event's source is a DocumentMenuItem tied to the frame, the same kind of source a
		// menu click supplies.
		action.actionPerformed(new ActionEvent(new DocumentMenuItem(frame, "item"), ActionEvent.ACTION_PERFORMED, "item"));
	}

	@Test
	void typingDeletingUndoAndRedoFollowTheDirtyState() throws Exception {
		System.setProperty("jdk.gtk.version", "3"); // as Codex.main sets it
		// The property is set only when it is absent, so a value given earlier is kept; otherwise
		// it gets a fresh temporary folder.
		if (System.getProperty("x6ec1c5f255fee8bd") == null) {
			System.setProperty("x6ec1c5f255fee8bd", Files.createTempDirectory("codex-data").toString());
		}
		Path file = dir.resolve("topic.dita");
		Files.write(file, "<topic id=\"t\"><title>Title</title><body><p>abc</p></body></topic>".getBytes("UTF-8"));

		SwingUtilities.invokeAndWait(() -> {
			MainFrame frame = Codex.findWindow(file.toUri());
			ContentEditor editor = frame.getActiveDocument().interaction;
			List<Boolean> dirty = new ArrayList<Boolean>();
			// Each undo event appends its dirty flag, so the list records how the flag changes
			// over the test.
			editor.addUndoListener(e -> dirty.add(e.isDirty()));

			String original = editor.getText();
			int at = original.indexOf("abc");
			String typed = original.replace("abc", "aXbc");
			String deleted = original.replace("abc", "ac");

			// typed text lands at the caret and makes the document dirty
			editor.setSelectionAt(new TextPosition(at + 1, Bias.LEADING));
			// onKeyTyped is called directly with the view as source, so the character reaches the
			// editor without going through focus or dispatch.
			editor.onKeyTyped(new KeyEvent(editor.getView(), KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, 'X'));
			assertEquals(typed, editor.getText());
			// One event so far: the typed X made the document dirty.
			assertEquals(List.of(true), dirty);
			assertTrue(frame.actions.getUndoAction().isEnabled());

			// a selection of "Xb" deletes
			editor.setSelection(new TextPosition(at + 1, Bias.LEADING), new TextPosition(at + 2, Bias.TRAILING));
			// In "aXbc" the range from the leading edge of at+1 to the trailing edge of at+2
			// covers "X" and "b", so deleting it leaves "ac".
			assertTrue(editor.deleteSelection());
			assertEquals(deleted, editor.getText());

			// undo and redo restore each state, and the dirty flag follows
			fire(frame, frame.actions.getUndoAction());
			assertEquals(typed, editor.getText());
			// The second undo takes back the typing, which leaves the opening text, and canUndo
			// then reports nothing left to undo.
			fire(frame, frame.actions.getUndoAction());
			assertEquals(original, editor.getText());
			assertFalse(editor.canUndo());
			// Redo replays in order: first the typing, then the deletion.
			fire(frame, frame.actions.getRedoAction());
			assertEquals(typed, editor.getText());
			fire(frame, frame.actions.getRedoAction());
			assertEquals(deleted, editor.getText());
			// Six steps produce only three entries: true after typing, false when the second undo
			// reaches the opening text, and true on the first redo. The expected list therefore
			// counts an event only when the flag changes.
			assertEquals(List.of(true, false, true), dirty);

			// saving marks the document clean
			editor.getUndoManager().markSaved();
			// markSaved makes the current state the clean one, so isModified turns false without
			// any write.
			assertFalse(editor.getUndoManager().isModified());
		});
	}

	private static void key(Component c, int id, int modifiers, int code, char ch) {
		// Goes through dispatchEvent with the current time as its timestamp, so the component
		// processes it as it would real input.
		c.dispatchEvent(new KeyEvent(c, id, System.currentTimeMillis(), modifiers, code, ch));
	}

	@Test
	void keysMouseMenuAndToolbarEditAndTheTitleMarksUnsavedChanges() throws Exception {
		MainFrame frame = EditHarness.open(dir, "<p>abc</p>");
		try {
			// Checks the focus up to 100 times, 50 ms apart, about five seconds in all. The loop
			// ends as soon as the frame is focused, and the test goes on either way.
			for (int i = 0; i < 100 && !EditHarness.edt(frame::isFocused); i++) {
				Thread.sleep(50); // keys reach the editor while its window holds the focus
			}
			EditHarness.edt(() -> {
				EditorPane pane = frame.getActiveDocument();
				ContentEditor editor = pane.interaction;
				// Keys go to frame.getEditor(), while mouse events go to the pane.
				Component keys = frame.getEditor();
				String original = editor.getText();
				int at = original.indexOf("abc");
				String title = frame.getTitle();

				// a click before "b" puts the caret there; a typed key lands at it and marks the title
				Point p = EditHarness.pointOf(pane, at + 1);
				// A press, release and click at the point of index at+1 puts the caret before "b".
				// Only the press carries the button-down mask.
				for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED }) {
					pane.dispatchEvent(new MouseEvent(pane, id, 0, id == MouseEvent.MOUSE_PRESSED ? InputEvent.BUTTON1_DOWN_MASK : 0, p.x, p.y, 1, false, MouseEvent.BUTTON1));
				}
				key(keys, KeyEvent.KEY_TYPED, 0, KeyEvent.VK_UNDEFINED, 'X');
				assertEquals(original.replace("abc", "aXbc"), editor.getText());
				// The unsaved marker is appended to the title captured before any edit.
				assertEquals(title + MainFrame.UNSAVED_TITLE_SUFFIX, frame.getTitle());

				// Shift+Right twice selects "bc", Backspace deletes it
				key(keys, KeyEvent.KEY_PRESSED, InputEvent.SHIFT_DOWN_MASK, KeyEvent.VK_RIGHT, KeyEvent.CHAR_UNDEFINED);
				key(keys, KeyEvent.KEY_PRESSED, InputEvent.SHIFT_DOWN_MASK, KeyEvent.VK_RIGHT, KeyEvent.CHAR_UNDEFINED);
				// After the X the caret sits at index at+2 of "aXbc", so two Shift+Right presses
				// select "b" and "c".
				assertEquals("bc", editor.getSelectedText());
				key(keys, KeyEvent.KEY_TYPED, 0, KeyEvent.VK_UNDEFINED, '\b');
				// Backspace over a selection removes only the selection, which leaves "aX".
				assertEquals(original.replace("abc", "aX"), editor.getText());

				// undo by the menu shortcut, then by the toolbar: the title loses its mark
				key(keys, KeyEvent.KEY_PRESSED, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx(), KeyEvent.VK_Z, 'z');
				// The platform's menu shortcut mask together with Z undoes the deletion and gives
				// back "aXbc".
				assertEquals(original.replace("abc", "aXbc"), editor.getText());
				// The toolbar undo then removes the X, and once the opening text is back the title
				// loses its mark.
				undoButton(frame).doClick();
				assertEquals(original, editor.getText());
				assertEquals(title, frame.getTitle());

				// redo from the Edit menu brings the mark back
				EditHarness.clickMenu(frame.getJMenuBar(), frame.actions.getRedoAction());
				assertEquals(original.replace("abc", "aXbc"), editor.getText());
				// Redo replays only the typing, so the document is dirty again and the mark
				// returns.
				assertEquals(title + MainFrame.UNSAVED_TITLE_SUFFIX, frame.getTitle());

				// Backspaces in a row are one undo step
				editor.setSelectionAt(new TextPosition(at + 3, Bias.TRAILING));
				// The caret goes after "c" in "aXbc", at the trailing edge of at+3, and three
				// Backspaces remove "c", "b" and "X", which leaves "a". A single undo then gives
				// back "aXbc".
				for (int i = 0; i < 3; i++) {
					key(keys, KeyEvent.KEY_TYPED, 0, KeyEvent.VK_UNDEFINED, '\b');
				}
				assertEquals(original.replace("abc", "a"), editor.getText());
				undoButton(frame).doClick();
				assertEquals(original.replace("abc", "aXbc"), editor.getText());
				return null;
			});
		} finally {
			EditHarness.close(frame);
		}
	}

	/** A key as a keyboard sends it: pressed, then typed for a character. */
	private static void stroke(Component c, int code, char ch) {
		// Every stroke sends KEY_PRESSED and KEY_RELEASED. KEY_TYPED goes in between only for a
		// real character, because keys such as the arrows produce no typed event.
		key(c, KeyEvent.KEY_PRESSED, 0, code, ch);
		if (ch != KeyEvent.CHAR_UNDEFINED) {
			key(c, KeyEvent.KEY_TYPED, 0, KeyEvent.VK_UNDEFINED, ch);
		}
		key(c, KeyEvent.KEY_RELEASED, 0, code, ch);
	}

	/** Clicks at the point, or double-clicks for a count of 2. */
	private static void click(EditorPane pane, Point p, int count) {
		// Round n sends press, release and clicked with click count n, so a count of 2 gives
		// counts 1 and then 2, the same sequence a real double click produces.
		for (int n = 1; n <= count; n++) {
			for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED }) {
				pane.dispatchEvent(new MouseEvent(pane, id, 0, id == MouseEvent.MOUSE_PRESSED ? InputEvent.BUTTON1_DOWN_MASK : 0, p.x, p.y, n, false, MouseEvent.BUTTON1));
			}
		}
	}

	@Test
	void enterSplitsAParagraphAndBackspaceOrDeleteJoinsTwoAndTheFileSavesThem() throws Exception {
		MainFrame frame = EditHarness.open(dir, "<p>Geese honk.</p><p>Beavers build.</p>");
		try {
			EditHarness.edt(() -> {
				EditorPane pane = frame.getActiveDocument();
				Component keys = frame.getEditor();
				int at = pane.interaction.getText().indexOf("honk");

				// Enter before "honk" puts it at the start of a new paragraph, on a line of its own
				click(pane, EditHarness.pointOf(pane, at), 1);
				// Enter at "honk" splits "Geese honk." into "Geese " and "honk.". The A then lands
				// at the start of the second paragraph, which shows the caret moved into it.
				stroke(keys, KeyEvent.VK_ENTER, '\n');
				stroke(keys, KeyEvent.VK_A, 'A');
				assertTrue(EditHarness.xml(pane).contains("<body><p>Geese </p><p>Ahonk.</p><p>Beavers build.</p></body>"), EditHarness.xml(pane));
				// The point for the old offset of "honk" lies below the point for "G", six
				// characters earlier, so the split starts a new line.
				assertTrue(EditHarness.pointOf(pane, at).y > EditHarness.pointOf(pane, at - 6).y);

				// Backspace at the start of a paragraph joins it to the one before; Delete at the end
				// of a paragraph joins the next one to it, and no character of "Beavers" goes
				stroke(keys, KeyEvent.VK_LEFT, KeyEvent.CHAR_UNDEFINED);
				// Left moves the caret from after "A" to the start of its paragraph, and Backspace
				// there joins that paragraph to "Geese ".
				stroke(keys, KeyEvent.VK_BACK_SPACE, '\b');
				assertTrue(EditHarness.xml(pane).contains("<body><p>Geese Ahonk.</p><p>Beavers build.</p></body>"), EditHarness.xml(pane));
				return null;
			});
			EditHarness.edt(() -> {
				EditorPane pane = frame.getActiveDocument();
				Component keys = frame.getEditor();
				// indexOf(".") finds the first period, at the end of "Geese Ahonk.". The click
				// puts the caret before it, and Right moves it to the paragraph's end.
				click(pane, EditHarness.pointOf(pane, pane.interaction.getText().indexOf(".")), 1);
				stroke(keys, KeyEvent.VK_RIGHT, KeyEvent.CHAR_UNDEFINED);
				// VK_DELETE serves as both key code and character, and it is not CHAR_UNDEFINED,
				// so stroke also sends a KEY_TYPED for it.
				stroke(keys, KeyEvent.VK_DELETE, (char) KeyEvent.VK_DELETE);
				assertTrue(EditHarness.xml(pane).contains("<body><p>Geese Ahonk.Beavers build.</p></body>"), EditHarness.xml(pane));
				// The menu shortcut with S saves the document, and the test reads the result back
				// from topic.dita below.
				key(keys, KeyEvent.KEY_PRESSED, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx(), KeyEvent.VK_S, 's');
				return null;
			});
			EditHarness.settle();
			String saved = new String(Files.readAllBytes(dir.resolve("topic.dita")), "UTF-8");
			assertTrue(saved.contains("<p>Geese Ahonk.Beavers build.</p>"), saved);
		} finally {
			EditHarness.close(frame);
		}
	}

	@Test
	void backspaceAfterEnterTakesTheEmptyParagraphAwayAndTypingGoesOnWhereTheCaretWas() throws Exception {
		MainFrame frame = EditHarness.open(dir, "<p>abc</p><p>xyz</p>");
		try {
			EditHarness.edt(() -> {
				EditorPane pane = frame.getActiveDocument();
				Component keys = frame.getEditor();
				// A click before "c" and then Right puts the caret at the end of "abc". Enter
				// makes an empty paragraph, Backspace takes it away, and the A lands back in
				// "abc".
				click(pane, EditHarness.pointOf(pane, pane.interaction.getText().indexOf("c")), 1);
				for (int code : new int[] { KeyEvent.VK_RIGHT, KeyEvent.VK_ENTER, KeyEvent.VK_BACK_SPACE, KeyEvent.VK_A }) {
					// Right sends no character and A types "A"; Enter and Backspace use their key
					// codes as characters, which are '\n' and '\b'.
					stroke(keys, code, code == KeyEvent.VK_RIGHT ? KeyEvent.CHAR_UNDEFINED : code == KeyEvent.VK_A ? 'A' : (char) code);
				}
				assertTrue(EditHarness.xml(pane).contains("<body><p>abcA</p><p>xyz</p></body>"), EditHarness.xml(pane));
				return null;
			});
			EditHarness.edt(() -> {
				EditorPane pane = frame.getActiveDocument();
				Component keys = frame.getEditor();
				// At the start of "xyz", Enter and then Backspace leave no extra paragraph, and B
				// lands before "xyz".
				click(pane, EditHarness.pointOf(pane, pane.interaction.getText().indexOf("xyz")), 1);
				for (int code : new int[] { KeyEvent.VK_ENTER, KeyEvent.VK_BACK_SPACE, KeyEvent.VK_B }) {
					stroke(keys, code, code == KeyEvent.VK_B ? 'B' : (char) code);
				}
				assertTrue(EditHarness.xml(pane).contains("<body><p>abcA</p><p>Bxyz</p></body>"), EditHarness.xml(pane));
				return null;
			});
		} finally {
			EditHarness.close(frame);
		}
	}

	@Test
	void backspaceOrDeleteInAnEmptyListItemReachedByArrowsTakesItAway() throws Exception {
		MainFrame frame = EditHarness.open(dir, "<ul><li>one</li><li>two</li></ul>");
		try {
			// Each round clicks into "two", presses Enter to get an empty item, reaches that item
			// with an arrow key and deletes it. The first round uses Left and Backspace, the
			// second Up and Delete.
			for (int code : new int[] { KeyEvent.VK_LEFT, KeyEvent.VK_UP }) {
				EditHarness.edt(() -> {
					EditorPane pane = frame.getActiveDocument();
					click(pane, EditHarness.pointOf(pane, pane.interaction.getText().indexOf("two")), 1);
					stroke(frame.getEditor(), KeyEvent.VK_ENTER, '\n');
					return null;
				});
				EditHarness.edt(() -> {
					stroke(frame.getEditor(), code, KeyEvent.CHAR_UNDEFINED);
					// Left is paired with Backspace ('\b'), and Up with Delete.
					char key = code == KeyEvent.VK_LEFT ? '\b' : (char) KeyEvent.VK_DELETE;
					stroke(frame.getEditor(), key == '\b' ? KeyEvent.VK_BACK_SPACE : KeyEvent.VK_DELETE, key);
					stroke(frame.getEditor(), KeyEvent.VK_A, 'A');
					return null;
				});
			}
			String xml = EditHarness.edt(() -> EditHarness.xml(frame.getActiveDocument()));
			// Each round leaves one "A" and no empty item, so the list still has exactly two
			// items.
			assertTrue(xml.contains("<ul><li>oneA</li><li>Atwo</li></ul>"), xml);
		} finally {
			EditHarness.close(frame);
		}
	}

	@Test
	void typingAfterDeletingTheSelectedEndOfAParagraphGoesOnInThatParagraph() throws Exception {
		MainFrame frame = EditHarness.open(dir, "<p>abc</p><p>xyz</p>");
		try {
			EditHarness.edt(() -> {
				EditorPane pane = frame.getActiveDocument();
				Component keys = frame.getEditor();
				click(pane, EditHarness.pointOf(pane, pane.interaction.getText().indexOf("bc")), 1);
				key(keys, KeyEvent.KEY_PRESSED, InputEvent.SHIFT_DOWN_MASK, KeyEvent.VK_RIGHT, KeyEvent.CHAR_UNDEFINED);
				key(keys, KeyEvent.KEY_PRESSED, InputEvent.SHIFT_DOWN_MASK, KeyEvent.VK_RIGHT, KeyEvent.CHAR_UNDEFINED);
				stroke(keys, KeyEvent.VK_BACK_SPACE, '\b');
				stroke(keys, KeyEvent.VK_A, 'A');
				assertTrue(EditHarness.xml(pane).contains("<body><p>aA</p><p>xyz</p></body>"), EditHarness.xml(pane));
				return null;
			});
		} finally {
			EditHarness.close(frame);
		}
	}

	@Test
	void aKeyTypedOrTextPastedOverASelectionFromBoldTextIntoPlainTextReplacesIt() throws Exception {
		MainFrame frame = EditHarness.open(dir, "<p>a<b>bc</b>de</p><p>f<b>gh</b>ij</p>");
		try {
			// "Y" on the system clipboard is the text the paste round inserts.
			Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new java.awt.datatransfer.StringSelection("Y"), null);
			// Two rounds: from before "c" a typed X replaces the selection, and from before "h" a
			// pasted Y does.
			for (String at : new String[] { "c", "h" }) {
				EditHarness.edt(() -> {
					EditorPane pane = frame.getActiveDocument();
					click(pane, EditHarness.pointOf(pane, pane.interaction.getText().indexOf(at)), 1);
					// Three Shift+Right presses extend the selection from inside the bold text to
					// the plain text after it. The expected XML shows "c" and "d" replaced and "e"
					// kept.
					for (int i = 0; i < 3; i++) {
						key(frame.getEditor(), KeyEvent.KEY_PRESSED, InputEvent.SHIFT_DOWN_MASK, KeyEvent.VK_RIGHT, KeyEvent.CHAR_UNDEFINED);
					}
					if (at.equals("c")) {
						stroke(frame.getEditor(), KeyEvent.VK_X, 'X');
					} else {
						EditHarness.clickMenu(frame.getJMenuBar(), "paste");
					}
					return null;
				});
			}
			String xml = EditHarness.edt(() -> EditHarness.xml(frame.getActiveDocument()));
			// In both paragraphs the new text ends up inside the bold element, where the selection
			// began.
			assertTrue(xml.contains("<p>a<b>bX</b>e</p><p>f<b>gY</b>j</p>"), xml);
		} finally {
			EditHarness.close(frame);
		}
	}

	@Test
	void textComposedWithAnInputMethodIsReplacedWhenItIsCommitted() throws Exception {
		MainFrame frame = EditHarness.open(dir, "<p>abc</p>");
		try {
			EditHarness.edt(() -> {
				EditorPane pane = frame.getActiveDocument();
				Component keys = frame.getEditor();
				click(pane, EditHarness.pointOf(pane, pane.interaction.getText().indexOf("c")), 1);
				// A committed character count of 0 marks "xy" as composed, uncommitted text, yet
				// it already shows in the document at the caret, before "c".
				keys.dispatchEvent(new InputMethodEvent(keys, InputMethodEvent.INPUT_METHOD_TEXT_CHANGED, new AttributedString("xy").getIterator(), 0, TextHitInfo.trailing(1), null));
				assertTrue(EditHarness.xml(pane).contains("<p>abxyc</p>"), EditHarness.xml(pane));
				// A count of 2, the full length, commits "XY". The committed text replaces the
				// composed "xy" instead of being added next to it.
				keys.dispatchEvent(new InputMethodEvent(keys, InputMethodEvent.INPUT_METHOD_TEXT_CHANGED, new AttributedString("XY").getIterator(), 2, null, null));
				assertTrue(EditHarness.xml(pane).contains("<p>abXYc</p>"), EditHarness.xml(pane));
				return null;
			});
		} finally {
			EditHarness.close(frame);
		}
	}

	@Test
	void rightAndLeftMoveTheCaretIntoTheNextAndPreviousParagraph() throws Exception {
		MainFrame frame = EditHarness.open(dir, "<section><p>abc</p></section><section><p>xyz</p></section>");
		try {
			EditHarness.edt(() -> {
				EditorPane pane = frame.getActiveDocument();
				Component keys = frame.getEditor();
				click(pane, EditHarness.pointOf(pane, pane.interaction.getText().indexOf("c")), 1);
				for (int i = 0; i < 2; i++) {
					// From before "c" the first Right passes "c", and the second crosses into the
					// paragraph of the next section, so X lands before "xyz".
					stroke(keys, KeyEvent.VK_RIGHT, KeyEvent.CHAR_UNDEFINED);
				}
				stroke(keys, KeyEvent.VK_X, 'X');
				assertTrue(EditHarness.xml(pane).contains("<p>abc</p></section><section><p>Xxyz</p>"), EditHarness.xml(pane));
				for (int i = 0; i < 2; i++) {
					// Two Lefts from after "X" move back before "X" and then to the end of "abc",
					// so Y lands there.
					stroke(keys, KeyEvent.VK_LEFT, KeyEvent.CHAR_UNDEFINED);
				}
				stroke(keys, KeyEvent.VK_Y, 'Y');
				assertTrue(EditHarness.xml(pane).contains("<p>abcY</p></section><section><p>Xxyz</p>"), EditHarness.xml(pane));
				return null;
			});
		} finally {
			EditHarness.close(frame);
		}
	}

	@Test
	void doubleClickAtTheStartOfAParagraphAfterEditsBeforeItSelectsItsFirstWord() throws Exception {
		MainFrame frame = EditHarness.open(dir, "<p>Geese honk.</p><p>Ok</p>");
		try {
			// The point of "Ok" is read before the edits and reused after them. All the edits stay
			// inside the first paragraph.
			Point ok = EditHarness.edt(() -> EditHarness.pointOf(frame.getActiveDocument(), frame.getActiveDocument().interaction.getText().indexOf("Ok")));
			EditHarness.edt(() -> {
				EditorPane pane = frame.getActiveDocument();
				click(pane, EditHarness.pointOf(pane, pane.interaction.getText().indexOf("honk")), 1);
				// Four Backspaces from before "honk" remove the space and "ese", which leaves
				// "Gehonk.".
				for (int i = 0; i < 4; i++) {
					stroke(frame.getEditor(), KeyEvent.VK_BACK_SPACE, '\b');
				}
				return null;
			});
			EditHarness.edt(() -> {
				EditorPane pane = frame.getActiveDocument();
				// A double click on the word at that point selects it, here "Ok".
				click(pane, ok, 2);
				assertEquals("Ok", pane.interaction.getSelectedText());
				return null;
			});
		} finally {
			EditHarness.close(frame);
		}
	}

	@Test
	void draggingASelectedParagraphBelowTheNextMovesItInOneUndoStep() throws Exception {
		MainFrame frame = EditHarness.open(dir, "<p>abc</p><p>xyz</p>");
		try {
			EditHarness.edt(() -> {
				EditorPane pane = frame.getActiveDocument();
				ContentEditor editor = pane.interaction;
				Node2 second = EditHarness.parentOf(editor, "xyz");
				Node2 first = EditHarness.parentOf(editor, "abc");
				editor.selectBetween(first, first);

				// the drag starts on the selected paragraph and drops on the next one
				Point from = EditHarness.pointOn(pane, first);
				// The press carries a click count of 3 and becomes the gesture's triggering event.
				MouseEvent press = new MouseEvent(pane, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON1_DOWN_MASK, from.x, from.y, 3, false, MouseEvent.BUTTON1);
				pane.dispatchEvent(press);
				// The recognizer only gives the DragGestureEvent its source. The editor's
				// dragGestureRecognized is called directly, with the press as the gesture's event
				// list.
				DragGestureRecognizer recognizer = DragSource.getDefaultDragSource().createDefaultDragGestureRecognizer(pane, DnDConstants.ACTION_MOVE, e -> { });
				editor.dragGestureRecognized(new DragGestureEvent(recognizer, DnDConstants.ACTION_MOVE, from, List.of(press)));
				boolean[] done = new boolean[1];
				// The drop falls on the second paragraph with MOVE, and success comes back through
				// dropComplete.
				pane.getDropTarget().drop(new DropTargetDropEvent(pane.getDropTarget().getDropTargetContext(), EditHarness.pointOn(pane, second), DnDConstants.ACTION_MOVE, DnDConstants.ACTION_COPY_OR_MOVE) {
					@Override
					public void dropComplete(boolean success) {
						done[0] = success;
					}
				});
				assertTrue(done[0]);
				assertTrue(EditHarness.xml(pane).contains("<body><p>xyz</p><p>abc</p></body>"), EditHarness.xml(pane));
				// One undo brings back the original order, so removing and inserting the paragraph
				// count as a single step.
				editor.undo();
				assertTrue(EditHarness.xml(pane).contains("<body><p>abc</p><p>xyz</p></body>"), EditHarness.xml(pane));
				return null;
			});
		} finally {
			EditHarness.close(frame);
		}
	}

	@Test
	void editDeleteOnACaretDeletesTheElementThatHoldsItAndIsOffOnATextSelection() throws Exception {
		MainFrame frame = EditHarness.open(dir, "<p>abc</p><p>xyz</p>");
		try {
			EditHarness.edt(() -> {
				EditorPane pane = frame.getActiveDocument();
				ContentEditor editor = pane.interaction;
				int at = editor.getText().indexOf("xyz");
				// The selection covers "xy", indices at and at+1, and with text selected Edit >
				// Delete is disabled.
				editor.setSelection(new TextPosition(at, Bias.LEADING), new TextPosition(at + 1, Bias.TRAILING));
				assertFalse(frame.actions.getDeleteAction().isEnabled());

				// a caret in "xyz": Edit > Delete takes its paragraph away, and undo brings it back
				editor.setSelectionAt(new TextPosition(at + 1, Bias.LEADING));
				// A plain caret enables it.
				assertTrue(frame.actions.getDeleteAction().isEnabled());
				EditHarness.clickMenu(frame.getJMenuBar(), frame.actions.getDeleteAction());
				assertTrue(EditHarness.xml(pane).contains("<body><p>abc</p></body>"), EditHarness.xml(pane));
				assertFalse(editor.getText().contains("xyz"));
				assertTrue(editor.isLogicalMode(), "the caret stays a text caret");
				editor.undo();
				assertTrue(EditHarness.xml(pane).contains("<body><p>abc</p><p>xyz</p></body>"), EditHarness.xml(pane));
				return null;
			});
		} finally {
			EditHarness.close(frame);
		}
	}

	@Test
	void deletingTheRequiredTitleShowsTheFirstMessageWithItsIconUntilUndone() throws Exception {
		MainFrame frame = EditHarness.open(dir, "<p>abc</p>");
		try {
			EditHarness.edt(() -> {
				ContentEditor editor = frame.getActiveDocument().interaction;
				// The caret goes one character into "Title", so Edit > Delete removes the title
				// element that holds it.
				editor.setSelectionAt(new TextPosition(editor.getText().indexOf("Title") + 1, Bias.LEADING));
				EditHarness.clickMenu(frame.getJMenuBar(), frame.actions.getDeleteAction());
				// With the title gone the body comes first, and the status bar shows the error
				// icon with the first validation message.
				assertEquals("[error icon, Invalid content was found starting with element 'body'. One of '{title}' is expected.]", EditHarness.statusBar(frame));
				EditHarness.clickMenu(frame.getJMenuBar(), frame.actions.getUndoAction());
				// Undo brings the title back, and the error icon leaves the status bar.
				assertFalse(EditHarness.statusBar(frame).contains("error icon"), EditHarness.statusBar(frame));
				return null;
			});
		} finally {
			EditHarness.close(frame);
		}
		// a file read without its title shows the same message at open
		Path file = dir.resolve("untitled.dita");
		Files.write(file, "<topic id=\"u\"><body><p>abc</p></body></topic>".getBytes("UTF-8"));
		MainFrame opened = EditHarness.open(file);
		try {
			assertTrue(EditHarness.edt(() -> EditHarness.statusBar(opened)).startsWith("[error icon, Invalid content was found starting with element 'body'."));
		} finally {
			EditHarness.close(opened);
		}
	}

	/** The toolbar's undo button. */
	private static AbstractButton undoButton(MainFrame frame) {
		// Collects every toolbar button bound to the undo action, and the assertion requires
		// exactly one.
		List<AbstractButton> found = new ArrayList<AbstractButton>();
		collect(frame.getContentPane(), frame.actions.getUndoAction(), found);
		assertEquals(1, found.size(), "one undo button on the toolbar");
		return found.get(0);
	}

	/**
	 * Walks the tree depth first. A ToolButton bound to the action is added and not searched
	 * further, and any other container is searched in turn.
	 */
	private static void collect(java.awt.Container c, Action action, List<AbstractButton> found) {
		for (Component child : c.getComponents()) {
			if (child instanceof ToolButton && ((ToolButton) child).getAction() == action) {
				found.add((AbstractButton) child);
			} else if (child instanceof java.awt.Container) {
				collect((java.awt.Container) child, action, found);
			}
		}
	}

	@Test
	void downMovesTheCaretIntoAnEmptyParagraphReadFromTheFile() throws Exception {
		MainFrame frame = EditHarness.open(dir, "<p>abc</p><p/><p>xyz</p>");
		try {
			EditHarness.edt(() -> {
				EditorPane pane = frame.getActiveDocument();
				Component keys = frame.getEditor();
				click(pane, EditHarness.pointOf(pane, pane.interaction.getText().indexOf("b")), 1);
				// From "b", Down moves into the empty paragraph read as <p/>, and Q is typed into
				// it.
				stroke(keys, KeyEvent.VK_DOWN, KeyEvent.CHAR_UNDEFINED);
				stroke(keys, KeyEvent.VK_Q, 'Q');
				assertTrue(EditHarness.xml(pane).contains("<p>abc</p><p>Q</p><p>xyz</p>"), EditHarness.xml(pane));
				return null;
			});
		} finally {
			EditHarness.close(frame);
		}
	}
}
