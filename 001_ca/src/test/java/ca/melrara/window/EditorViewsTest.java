/*
 * Opens small documents with EditHarness and runs the checks on the Swing event thread through
 * EditHarness.edt. The first test covers the Show tags toggle and the breadcrumb and context-menu
 * selection. The second checks that typing leaves the title where it was and that a hovered
 * paragraph's band stays within its lines. The third checks that text after a table paints dark
 * pixels. Hover state is read by reflection from DocumentView's private field, and mouse events
 * are sent directly to components with dispatchEvent.
 */
package ca.melrara.window;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ca.melrara.Codex;
import ca.melrara.caret.Bias;
import ca.melrara.caret.TextPosition;
import ca.melrara.editor.ContentEditor;
import ca.melrara.editor.EditHarness;
import ca.melrara.richtext.block.Node2;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.MenuSelectionManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EditorViewsTest {
	@TempDir
	Path dir;

	/** The bounds of the hover highlight that the document view draws (kept in its private "selection"). */
	private static Rectangle hover(ContentEditor editor) throws Exception {
		// The model of a fresh snapshot is read through Field.get, which throws
		// IllegalArgumentException if that model is not a DocumentView.
		java.lang.reflect.Field selection = ca.melrara.editor.DocumentView.class.getDeclaredField("selection");
		selection.setAccessible(true);
		Object painter = selection.get(editor.createSnapshot().getModel());
		return painter == null ? null : ((ca.melrara.caret.HighlightPainter) painter).getBounds2();
	}

	private static boolean highlighted(ContentEditor editor) throws Exception {
		return hover(editor) != null;
	}

	private static void mouse(Component c, int id, int button, boolean popup) {
		// The event is placed at (1,1) with a click count of 1. Only a press carries the button's
		// modifier mask.
		c.dispatchEvent(new MouseEvent(c, id, 0, id == MouseEvent.MOUSE_PRESSED ? InputEvent.getMaskForButton(button) : 0, 1, 1, 1, popup, button));
	}

	@Test
	void tagsViewBreadcrumbAndContextMenuFollowAndSetTheSelection() throws Exception {
		Preferences prefs = Preferences.userNodeForPackage(Codex.class);
		// The stored mode is restored in the finally block, because clicking Show tags writes
		// "view.mode".
		String mode = prefs.get("view.mode", "wysiwyg");
		MainFrame frame = EditHarness.open(dir, "<p>abc</p>");
		try {
			EditHarness.edt(() -> {
				EditorPane pane = frame.getActiveDocument();
				ContentEditor editor = pane.interaction;
				Action showTags = frame.actions.getShowTagsAction();

				// View > Show tags switches to the tags view and back, and the choice is kept
				EditHarness.clickMenu(frame.getJMenuBar(), showTags);
				assertTrue(pane.getViewer().isXml());
				assertEquals(Boolean.TRUE, showTags.getValue(Action.SELECTED_KEY));
				assertEquals("xml", prefs.get("view.mode", null));
				EditHarness.clickMenu(frame.getJMenuBar(), showTags);
				assertTrue(pane.getViewer().isWysiwyg());
				assertEquals(Boolean.FALSE, showTags.getValue(Action.SELECTED_KEY));

				// the breadcrumb shows the path to the caret; hovering a part highlights it, a click selects it
				editor.setSelectionAt(new TextPosition(editor.getText().indexOf("abc") + 1, Bias.LEADING));
				Node2 p = editor.getStartNode().getParent();
				List<String> parts = new ArrayList<String>();
				JLabel body = null;
				// Collects the text of every label in the status bar and remembers the one reading
				// "Body". Only the last five texts are compared below.
				for (Component c : frame.getStatusBar().getComponents()) {
					if (c instanceof JLabel) {
						parts.add(((JLabel) c).getText());
						body = "Body".equals(((JLabel) c).getText()) ? (JLabel) c : body;
					}
				}
				assertEquals(Arrays.asList("Topic", " > ", "Body", " > ", "Paragraph"), parts.subList(parts.size() - 5, parts.size()));
				assertFalse(highlighted(editor));
				mouse(body, MouseEvent.MOUSE_ENTERED, 0, false);
				assertTrue(highlighted(editor), "the body is highlighted");
				mouse(body, MouseEvent.MOUSE_EXITED, 0, false);
				assertFalse(highlighted(editor), "the highlight is gone");
				// Sends press, release and click in the order a real click produces them.
				for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED }) {
					mouse(body, id, MouseEvent.BUTTON1, false);
				}
				assertFalse(editor.isLogicalMode());
				// Clicking the Body crumb moves the selection up from the paragraph to its parent.
				assertEquals(p.getParent(), editor.getStartNode());

				// the context menu's Select lists the parents of the caret; Paragraph selects it
				editor.setSelectionAt(new TextPosition(editor.getText().indexOf("abc") + 1, Bias.LEADING));
				Point at = EditHarness.pointOn(pane, p);
				// A right-button press marked as a popup trigger, at a point on the paragraph,
				// opens the context menu.
				pane.dispatchEvent(new MouseEvent(pane, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON3_DOWN_MASK, at.x, at.y, 1, true, MouseEvent.BUTTON3));
				// The open popup is the first element of the menu selection path; the cast fails
				// if no menu is open.
				JPopupMenu menu = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
				assertTrue(EditHarness.item(menu, "Body") != null && EditHarness.item(menu, "Topic") != null);
				EditHarness.item(menu, "Paragraph").doClick(0);
				assertFalse(editor.isLogicalMode());
				assertEquals(p, editor.getStartNode());
				assertNotEquals(null, EditHarness.item(menu, "Select Content"));
				return null;
			});
		} finally {
			prefs.put("view.mode", mode);
			EditHarness.close(frame);
		}
	}

	@Test
	void typingKeepsTheTitleInPlaceAndASelectedParagraphIsBandedAtItsLines() throws Exception {
		MainFrame frame = EditHarness.open(dir, "<p>Beavers build dams.</p><p>Geese honk.</p>");
		try {
			EditHarness.edt(() -> {
				EditorPane pane = frame.getActiveDocument();
				ContentEditor editor = pane.interaction;
				Node2 title = EditHarness.parentOf(editor, "Title");
				int x = title.getX();
				// 'X' is typed at wherever the caret already is, and the title's x position must
				// not change.
				editor.onKeyTyped(new KeyEvent(pane, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, 'X'));
				assertEquals(x, title.getX(), "the title is drawn where it was");

				// hovering the breadcrumb's Paragraph bands the paragraph's lines
				Node2 p = EditHarness.parentOf(editor, "Geese");
				for (Component c : frame.getStatusBar().getComponents()) {
					if (c instanceof JLabel && "Paragraph".equals(((JLabel) c).getText())) {
						mouse(c, MouseEvent.MOUSE_ENTERED, 0, false);
					}
				}
				Rectangle band = hover(editor);
				// The band's top may be at most 1 px above the paragraph's top, and its height at
				// most 1 px more than the paragraph's height.
				assertTrue(band.y >= p.getY() - 1 && band.height <= p.getHeight(editor.createSnapshot().getModel().getHost()) + 1, band.toString());
				return null;
			});
		} finally {
			EditHarness.close(frame);
		}
	}

	@Test
	void textAfterATableIsDrawnInTheTextColourNotTheBorders() throws Exception {
		MainFrame frame = EditHarness.open(dir, "<simpletable><strow><stentry>cell</stentry></strow></simpletable><p>After the table</p>");
		try {
			EditHarness.edt(() -> {
				EditorPane pane = frame.getActiveDocument();
				Node2 p = EditHarness.parentOf(pane.interaction, "After");
				java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(pane.getWidth(), pane.getHeight(), java.awt.image.BufferedImage.TYPE_INT_RGB);
				java.awt.Graphics g = image.getGraphics();
				g.fillRect(0, 0, image.getWidth(), image.getHeight()); // white, as the view's background
				pane.paint(g);
				int darkest = 255;
				// Scans every row of the paragraph, from its left edge to the pane's right edge.
				for (int y = p.getY(); y < p.getY() + p.getHeight(pane.interaction.createSnapshot().getModel().getHost()); y++) {
					for (int x = p.getX(); x < pane.getWidth(); x++) {
						// Shifting right by 8 and masking with 0xFF gives the green channel; for
						// example, 0x3C7F22 gives 0x7F, which is 127. Text drawn in a dark colour
						// brings the minimum below 60.
						darkest = Math.min(darkest, image.getRGB(x, y) >> 8 & 0xFF);
					}
				}
				assertTrue(darkest < 60, "the darkest green of the text: " + darkest);
				return null;
			});
		} finally {
			EditHarness.close(frame);
		}
	}
}
