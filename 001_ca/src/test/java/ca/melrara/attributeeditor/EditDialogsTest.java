/*
 * Opens a small topic through EditHarness and drives the Insert Element, Tag, Untag, Topic Link
 * and Attributes dialogs, checking the body markup, the dialogs' contents and undo. select puts a
 * bare caret at a text or selects the element around it. entries and choose read and pick the
 * dialog's list. menu clicks a menu item later, so a modal dialog it opens does not block the
 * test. row finds an attribute's editor in an AttributeEditor, and body cuts out the markup
 * between <body> and </body>. Most tests select, fire or click, fill the dialog, press a button,
 * settle, and then compare body(pane).
 */
package ca.melrara.attributeeditor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ca.melrara.caret.Bias;
import ca.melrara.caret.TextPosition;
import ca.melrara.editor.ContentEditor;
import ca.melrara.editor.EditHarness;
import ca.melrara.menu.MenuBuilder;
import ca.melrara.richtext.block.Node2;
import ca.melrara.window.EditorPane;
import ca.melrara.window.MainFrame;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import javax.swing.JList;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each test opens its own window on a topic with the given body and closes it in finally, so a
 * failed assertion leaves no window open.
 */
class EditDialogsTest {
	/**
	 * Folder for the topic file that EditHarness.open writes.
	 */
	@TempDir
	Path dir;

	/** Puts the caret at the text, or selects the element around it. */
	private static void select(ContentEditor editor, String text, boolean element) throws Exception {
		EditHarness.edt(() -> {
			// The caret goes right before the text's first occurrence, for example before b in
			// abc.
			editor.setSelectionAt(new TextPosition(editor.getText().indexOf(text), Bias.LEADING));
			if (element) {
				// The caret's start node is the text, so its parent is the element around the
				// text, such as the p around abc.
				Node2 node = editor.getStartNode().getParent();
				editor.selectBetween(node, node);
			}
			return null;
		});
	}

	/** The entries that the insert or tag dialog lists; its group headers are left out. */
	private static List<String> entries(InsertElementDialog dialog) throws Exception {
		return EditHarness.edt(() -> {
			List<String> entries = new ArrayList<String>();
			JList list = dialog.valueList;
			for (int i = 0; i < list.getModel().getSize(); i++) {
				String entry = String.valueOf(list.getModel().getElementAt(i));
				// Only *s-prefixed items are dropped, so entries such as *c and *pi still count.
				if (!entry.startsWith("*s")) {
					entries.add(entry);
				}
			}
			return entries;
		});
	}

	/** Picks the entry in the shown dialog and presses the button. */
	private static void choose(String entry, String button) throws Exception {
		InsertElementDialog dialog = EditHarness.dialog(InsertElementDialog.class);
		EditHarness.edt(() -> {
			// Each matching index is selected in turn, so with duplicates the last one stays
			// selected; an entry that is not listed leaves the selection as it was.
			for (int i = 0; i < dialog.valueList.getModel().getSize(); i++) {
				if (entry.equals(String.valueOf(dialog.valueList.getModel().getElementAt(i)))) {
					dialog.valueList.setSelectedIndex(i);
				}
			}
			return null;
		});
		EditHarness.press(dialog.getContentPane(), button);
	}

	@Test
	void insertDialogAddsAtTheCaretAChildASiblingACommentAndAnInstruction() throws Exception {
		MainFrame frame = EditHarness.open(dir, "<p>abc</p>");
		EditorPane pane = frame.getActiveDocument();
		ContentEditor editor = pane.interaction;
		try {
			assertTrue(frame.actions.getInsertSelectionAction().isEnabled(), "Insert > Element is enabled");
			// A bare caret before bc, so Insert puts the element at the caret, between a and bc.
			select(editor, "bc", false);
			EditHarness.fire(frame, frame.actions.getInsertSelectionAction());
			choose("b (Bold)", "Insert");
			EditHarness.settle();
			assertEquals("<p>a<b/>bc</p>", body(pane));
			// The status bar must not mention the error icon after the insert.
			assertFalse(EditHarness.edt(() -> EditHarness.statusBar(frame)).contains("error icon"), "the new element is valid");

			// With the p selected, Add Child appends the i at the end of the p, and Add Sibling
			// then puts the list after the p.
			select(editor, "bc", true);
			EditHarness.fire(frame, frame.actions.getInsertSelectionAction());
			choose("i (Italic)", "Add Child");
			EditHarness.settle();
			select(editor, "bc", true);
			EditHarness.fire(frame, frame.actions.getInsertSelectionAction());
			choose("ul (Bulleted List) with li (List Item)", "Add Sibling");
			EditHarness.settle();
			assertEquals("<p>a<b/>bc<i/></p><ul><li/></ul>", body(pane));

			// the tags view offers comments and processing instructions
			EditHarness.edt(() -> {
				// Show Tags switches to the tags view, where the comment and the instruction are
				// offered.
				EditHarness.clickMenu(frame.getJMenuBar(), frame.actions.getShowTagsAction());
				return null;
			});
			select(editor, "bc", true);
			EditHarness.fire(frame, frame.actions.getInsertSelectionAction());
			choose("*c", "Add Sibling");
			EditHarness.settle();
			EditHarness.fire(frame, frame.actions.getInsertSelectionAction());
			choose("*pi", "Add Sibling");
			// The processing instruction needs a target, typed into the prompt that follows; the
			// result holds the comment and then the instruction between the p and the list.
			javax.swing.JDialog prompt = EditHarness.dialog(javax.swing.JDialog.class);
			EditHarness.edt(() -> {
				EditHarness.find(prompt.getContentPane(), JTextField.class, null).setText("target");
				return null;
			});
			EditHarness.press(prompt.getContentPane(), "OK");
			EditHarness.settle();
			assertEquals("<p>a<b/>bc<i/></p><!----><?target?><ul><li/></ul>", body(pane));
		} finally {
			EditHarness.edt(() -> {
				// Clicks Show Tags again while the pane reports itself editable, so the view is
				// switched back before the window closes.
				if (pane.isEditable()) {
					EditHarness.clickMenu(frame.getJMenuBar(), frame.actions.getShowTagsAction());
				}
				return null;
			});
			EditHarness.close(frame);
		}
	}

	@Test
	void insertDialogListsOnceEachElementTheSchemaAllowsThere() throws Exception {
		MainFrame frame = EditHarness.open(dir, "<p>abc</p>");
		ContentEditor editor = frame.getActiveDocument().interaction;
		try {
			// within a paragraph's text: phrases and lists, no paragraph or section
			select(editor, "bc", false);
			EditHarness.fire(frame, frame.actions.getInsertSelectionAction());
			InsertElementDialog dialog = EditHarness.dialog(InsertElementDialog.class);
			List<String> inText = entries(dialog);
			EditHarness.press(dialog.getContentPane(), "Cancel");
			EditHarness.settle();
			assertTrue(inText.contains("b (Bold)") && inText.contains("ul (Bulleted List) with li (List Item)"), inText.toString());
			assertFalse(inText.contains("p (Paragraph)") || inText.contains("section") || inText.contains("*c"), inText.toString());
			// A HashSet drops duplicates, so equal sizes mean that no entry is listed twice.
			assertEquals(new HashSet<String>(inText).size(), inText.size(), "each entry once: " + inText);

			// on the paragraph: its siblings in the body too, and each entry still once
			select(editor, "bc", true);
			EditHarness.fire(frame, frame.actions.getInsertSelectionAction());
			dialog = EditHarness.dialog(InsertElementDialog.class);
			List<String> onBlock = entries(dialog);
			EditHarness.press(dialog.getContentPane(), "Cancel");
			EditHarness.settle();
			assertTrue(onBlock.contains("p (Paragraph)") && onBlock.contains("section") && onBlock.contains("b (Bold)"), onBlock.toString());
			// The block's list must not offer title or body.
			assertFalse(onBlock.contains("title (Title)") || onBlock.contains("body (Body)"), onBlock.toString());
			assertEquals(new HashSet<String>(onBlock).size(), onBlock.size(), "each entry once: " + onBlock);
		} finally {
			EditHarness.close(frame);
		}
	}

	@Test
	void tagWrapsTheSelectedTextAndUntagTakesTheElementAwayInOneUndoStep() throws Exception {
		MainFrame frame = EditHarness.open(dir, "<p>abc def</p>");
		EditorPane pane = frame.getActiveDocument();
		ContentEditor editor = pane.interaction;
		try {
			EditHarness.edt(() -> {
				int at = editor.getText().indexOf("def");
				// Selects def from its first character, with leading bias, to its third, with
				// trailing bias.
				editor.setSelection(new TextPosition(at, Bias.LEADING), new TextPosition(at + 2, Bias.TRAILING));
				return null;
			});
			menu(frame, "Tag...");
			choose("i (Italic)", "OK");
			EditHarness.settle();
			assertEquals("<p>abc <i>def</i></p>", body(pane));

			// Untag runs with the whole i element selected.
			select(editor, "def", true);
			menu(frame, "Untag");
			EditHarness.settle();
			assertEquals("<p>abc def</p>", body(pane));
			// A single undo brings the whole i back, which shows Untag was one step.
			EditHarness.fire(frame, frame.actions.getUndoAction());
			EditHarness.settle();
			assertEquals("<p>abc <i>def</i></p>", body(pane));
		} finally {
			EditHarness.close(frame);
		}
	}

	/** Clicks the Edit, Insert or context menu's item later, as a modal dialog may follow it. */
	private static void menu(MainFrame frame, String text) throws Exception {
		// Labels starting with Insert Element are looked up in the popup menu, all others in the
		// menu bar.
		javax.swing.JMenuItem item = EditHarness.edt(() -> EditHarness.item(text.startsWith("Insert Element")
				? ca.melrara.menu.MenuBuilder.buildPopupMenu(frame) : frame.getJMenuBar(), text));
		assertTrue(item.isEnabled(), text + " is enabled");
		// invokeLater clicks after this method returns, so a modal dialog opened by the item does
		// not hold up the test thread.
		javax.swing.SwingUtilities.invokeLater(() -> item.doClick(0));
	}

	/** The context menu's Insert Element works on the one element selected, never at a bare caret. */
	@Test
	void contextMenuInsertsAnElementBesideTheSelectedOne() throws Exception {
		MainFrame frame = EditHarness.open(dir, "<p>abc</p>");
		EditorPane pane = frame.getActiveDocument();
		try {
			select(pane.interaction, "bc", true);
			menu(frame, "Insert Element...");
			choose("p (Paragraph)", "Add Sibling");
			EditHarness.settle();
			assertEquals("<p>abc</p><p/>", body(pane));
			select(pane.interaction, "bc", false);
			// With a bare caret, the popup's Insert Element item must be disabled.
			assertFalse(EditHarness.edt(() -> EditHarness.item(ca.melrara.menu.MenuBuilder.buildPopupMenu(frame), "Insert Element...").isEnabled()));
		} finally {
			EditHarness.close(frame);
		}
	}

	/** Insert > Topic Link asks for the link's attributes and puts the xref in at the caret, one undo step. */
	@Test
	void topicLinkPutsAnXrefInAtTheCaret() throws Exception {
		MainFrame frame = EditHarness.open(dir, "<p>abc</p>");
		EditorPane pane = frame.getActiveDocument();
		try {
			select(pane.interaction, "bc", false);
			menu(frame, "Topic Link...");
			AttributeEditor dialog = EditHarness.dialog(AttributeEditor.class);
			// The href row's editor is a text field, and the link target is typed into it.
			EditHarness.edt(() -> {
				((JTextField) row(dialog, "href").getEditor()).setText("other.dita");
				return null;
			});
			EditHarness.press(dialog.getContentPane(), "OK");
			EditHarness.settle();
			assertEquals("<p>a<xref href=\"other.dita\"/>bc</p>", body(pane));
			// Undo, clicked through its menu label, removes the whole xref in one step.
			menu(frame, "Undo");
			EditHarness.settle();
			assertEquals("<p>abc</p>", body(pane));
		} finally {
			EditHarness.close(frame);
		}
	}

	/** The row editor of the attribute in the dialog. */
	private static ca.melrara.attribute.editor.AttributeEditor row(AttributeEditor dialog, String name) {
		// Scans the dialog's label and editor pairs; the first editor whose attribute name matches
		// is returned.
		for (ca.melrara.plugin.Pair<javax.swing.JLabel, ca.melrara.attribute.editor.AttributeEditor> pair : dialog.editors) {
			if (name.equals(pair.right.getAttributeName())) {
				return pair.right;
			}
		}
		// An attribute with no row fails the test with the attribute's name.
		throw new AssertionError("no row for " + name);
	}

	@Test
	void attributeEditorRefusesABadValueAndOkAppliesTheChangesAsOneEdit() throws Exception {
		MainFrame frame = EditHarness.open(dir, "<p>abc <ph id=\"x\" status=\"new\">def</ph></p>");
		EditorPane pane = frame.getActiveDocument();
		try {
			select(pane.interaction, "def", true);
			EditHarness.fire(frame, frame.actions.getAttributesAction());
			AttributeEditor dialog = EditHarness.dialog(AttributeEditor.class);
			// The OK button is found once, so its enabled state can be read after each edit.
			javax.swing.JButton ok = EditHarness.edt(() -> EditHarness.find(dialog.getContentPane(), javax.swing.JButton.class, "OK"));
			EditHarness.edt(() -> {
				// the rows follow the schema: a checked text for id, a choice of values for status
				JTextField id = (JTextField) row(dialog, "id").getEditor();
				// status is offered as a combo box of values, with its current value new selected.
				javax.swing.JComboBox<?> status = (javax.swing.JComboBox<?>) row(dialog, "status").getEditor();
				assertEquals("x", id.getText());
				assertEquals("new", status.getSelectedItem());
				assertTrue(id.getInputVerifier() != null, "id is checked against its type");

				// an id with a space is no NMTOKEN: OK is refused until the value is mended
				id.setText("a b");
				assertFalse(ok.isEnabled());
				// y is a valid value again, so OK is enabled once more.
				id.setText("y");
				assertTrue(ok.isEnabled());
				status.setSelectedItem("changed");
				return null;
			});
			EditHarness.press(dialog.getContentPane(), "OK");
			EditHarness.settle();
			assertEquals("<p>abc <ph id=\"y\" status=\"changed\">def</ph></p>", body(pane));
			// One undo restores both the old id and the old status, so OK applied the two changes
			// as one edit.
			EditHarness.fire(frame, frame.actions.getUndoAction());
			EditHarness.settle();
			assertEquals("<p>abc <ph id=\"x\" status=\"new\">def</ph></p>", body(pane));
		} finally {
			EditHarness.close(frame);
		}
	}

	@Test
	void attributesOpenOnAParagraphASectionAndTheRootPickedFromTheContextMenu() throws Exception {
		MainFrame frame = EditHarness.open(dir, "<section id=\"s\"><p id=\"p1\">abc</p></section>");
		EditorPane pane = frame.getActiveDocument();
		try {
			// Each pick is an element name and its current id; the loop edits the p, then the
			// section, then the root topic, adding 2 to each id.
			for (String[] pick : new String[][] { { "p", "p1" }, { "section", "s" }, { "topic", "t" } }) {
				// Select > (the element) in the context menu of a caret in "abc"
				select(pane.interaction, "abc", false);
				EditHarness.edt(() -> {
					Node2 node = EditHarness.node(pane.getRootElement(), pick[0]);
					// The popup lists the caret's elements by their resolved names; clicking one
					// selects that element, and Attributes then edits it.
					EditHarness.item(MenuBuilder.buildPopupMenu(frame), node.getResolvedName()).doClick(0);
					return null;
				});
				EditHarness.fire(frame, frame.actions.getAttributesAction());
				AttributeEditor dialog = EditHarness.dialog(AttributeEditor.class);
				EditHarness.edt(() -> {
					JTextField id = (JTextField) row(dialog, "id").getEditor();
					assertEquals(pick[1], id.getText());
					id.setText(pick[1] + "2");
					return null;
				});
				EditHarness.press(dialog.getContentPane(), "OK");
				EditHarness.settle();
			}
			// After the three rounds the ids read t2, s2 and p12.
			assertTrue(EditHarness.xml(pane).startsWith("<topic id=\"t2\"><title>Title</title><body><section id=\"s2\"><p id=\"p12\">abc</p>"), EditHarness.xml(pane));

			// with a bare caret in "abc", Attributes edits its paragraph
			select(pane.interaction, "abc", false);
			EditHarness.fire(frame, frame.actions.getAttributesAction());
			AttributeEditor dialog = EditHarness.dialog(AttributeEditor.class);
			assertEquals("p12", EditHarness.edt(() -> ((JTextField) row(dialog, "id").getEditor()).getText()));
			EditHarness.press(dialog.getContentPane(), "Cancel");
		} finally {
			EditHarness.close(frame);
		}
	}

	private static String body(EditorPane pane) {
		String xml = EditHarness.xml(pane);
		// Adding 6 skips the <body> tag itself, leaving the markup between the tags, for example
		// <p>abc</p>.
		return xml.substring(xml.indexOf("<body>") + 6, xml.indexOf("</body>"));
	}
}
