/*
 * Writes a small table into a topic, a reference or a map, opens it in WYSIWYG mode, puts the
 * caret in a cell and clicks a Table menu action. It then compares a one-line dump of the table
 * with the expected one. open chooses the markup by kind and wraps it in a root element. caretAt
 * uses find to place a bare caret at a text, select a whole text, or select a node. fire clicks
 * the action's menu item and fails the test on an uncaught exception. table and dump print the
 * column count and then each row's cells. The parameterized test runs every job through these same
 * steps and checks that undo and redo land on the dumps taken before and after the job.
 */
package ca.melrara.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ca.melrara.caret.Bias;
import ca.melrara.caret.TextPosition;
import ca.melrara.editor.ContentEditor;
import ca.melrara.html.element.TableLayout;
import ca.melrara.layout.element.ElementGroup;
import ca.melrara.richtext.block.ContentNode;
import ca.melrara.richtext.block.Node2;
import ca.melrara.richtext.block.ParentNode;
import ca.melrara.richtext.block.TableCell;
import ca.melrara.richtext.block.TextBox;
import ca.melrara.window.MainFrame;

import java.awt.event.KeyEvent;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.Action;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * The Table jobs, fired from the Table menu's items in a window opened behind the licence gate:
 * each changes the table at the caret's cell and its column count, and undo and redo take the
 * change back and again.
 */
class TableJobsTest {
	/**
	 * Two columns: a header row of h1 and h2, then body rows a b and c d; the expected dumps name
	 * cells by these texts.
	 */
	static final String SIMPLE = "<simpletable><sthead><stentry>h1</stentry><stentry>h2</stentry></sthead>"
			+ "<strow><stentry>a</stentry><stentry>b</stentry></strow><strow><stentry>c</stentry><stentry>d</stentry></strow></simpletable>";
	/**
	 * The same cells in CALS form; the two colspecs show in the dump as colspec[] because the
	 * dumped node is the tgroup that holds them.
	 */
	static final String CALS = "<table><tgroup cols=\"2\"><colspec colname=\"c1\"/><colspec colname=\"c2\"/><thead><row><entry>h1</entry>"
			+ "<entry>h2</entry></row></thead><tbody><row><entry>a</entry><entry>b</entry></row><row><entry>c</entry><entry>d</entry></row></tbody></tgroup></table>";
	/** The colspecs number their columns, and the first rows' entries name theirs. */
	static final String NUMBERED = "<table><tgroup cols=\"2\"><colspec colnum=\"1\" colname=\"c1\"/><colspec colnum=\"2\" colname=\"c2\"/><thead><row>"
			+ "<entry colname=\"c1\">h1</entry><entry colname=\"c2\">h2</entry></row></thead><tbody><row><entry colname=\"c1\">a</entry><entry colname=\"c2\">b</entry></row></tbody></tgroup></table>";
	/** a spans the first two columns, so b is in the third. */
	static final String SPAN = "<table><tgroup cols=\"3\"><colspec colname=\"c1\"/><colspec colname=\"c2\"/><colspec colname=\"c3\"/><tbody><row>"
			+ "<entry namest=\"c1\" nameend=\"c2\">a</entry><entry>b</entry></row><row><entry>c</entry><entry>d</entry><entry>e</entry></row></tbody></tgroup></table>";
	/**
	 * A property table with header cells th and dh; open wraps it in a reference's refbody.
	 */
	static final String PROPERTIES = "<properties><prophead><proptypehd>th</proptypehd><propdeschd>dh</propdeschd></prophead>"
			+ "<property><proptype>a</proptype><propdesc>b</propdesc></property><property><proptype>c</proptype><propdesc>d</propdesc></property></properties>";
	/**
	 * A relationship table whose cells hold topicrefs rather than text, so the dump prints their
	 * hrefs; the relheader's relcolspecs are empty and print as _.
	 */
	static final String RELTABLE = "<reltable><relheader><relcolspec/><relcolspec/></relheader><relrow><relcell><topicref href=\"a.dita\"/></relcell>"
			+ "<relcell><topicref href=\"b.dita\"/></relcell></relrow><relrow><relcell><topicref href=\"c.dita\"/></relcell><relcell><topicref href=\"d.dita\"/></relcell></relrow></reltable>";

	/**
	 * Each test's table file is written here, as t.dita or, for a map, t.ditamap.
	 */
	@TempDir
	Path dir;

	@ParameterizedTest(name = "{0} {1} at {2}")
	@CsvSource(delimiter = '|', value = {
			"simple | InsertRowBefore | b | 2: sthead[h1 h2] strow[_ _] strow[a b] strow[c d]",
			"simple | InsertRowAfter | b | 2: sthead[h1 h2] strow[a b] strow[_ _] strow[c d]",
			"simple | DeleteRow | b | 2: sthead[h1 h2] strow[c d]",
			"simple | MoveRowDown | b | 2: sthead[h1 h2] strow[c d] strow[a b]",
			"simple | MoveRowUp | d | 2: sthead[h1 h2] strow[c d] strow[a b]",
			"simple | InsertColumnBefore | b | 3: sthead[h1 _ h2] strow[a _ b] strow[c _ d]",
			"simple | InsertColumnAfter | b | 3: sthead[h1 h2 _] strow[a b _] strow[c d _]",
			"simple | DeleteColumn | b | 1: sthead[h1] strow[a] strow[c]",
			"simple | MoveColumnLeft | b | 2: sthead[h2 h1] strow[b a] strow[d c]",
			"simple | MoveColumnRight | a | 2: sthead[h2 h1] strow[b a] strow[d c]",
			"simple | InsertEntryBefore | b | 3: sthead[h1 h2] strow[a _ b] strow[c d]",
			"simple | InsertEntryAfter | b | 3: sthead[h1 h2] strow[a b _] strow[c d]",
			"simple | InsertColumnAfter | h1~ | 3: sthead[h1 _ h2] strow[a _ b] strow[c _ d]",
			"simple | InsertEntryAfter | h1~ | 3: sthead[h1 _ h2] strow[a b] strow[c d]",
			"simple | DeleteEntry | b | 2: sthead[h1 h2] strow[a] strow[c d]",
			"cals | InsertRowAfter | b | 2: colspec[] colspec[] thead[row[h1 h2]] tbody[row[a b] row[_ _] row[c d]]",
			"span | InsertRowBefore | b | 3: colspec[] colspec[] colspec[] tbody[row[_ _ _] row[a b] row[c d e]]",
			"cals | InsertColumnBefore | b | 3: colspec[] colspec[] colspec[] thead[row[h1 _ h2]] tbody[row[a _ b] row[c _ d]]",
			"cals | DeleteColumn | a | 1: colspec[] thead[row[h2]] tbody[row[b] row[d]]",
			"cals | MoveColumnRight | a | 2: colspec[] colspec[] thead[row[h2 h1]] tbody[row[b a] row[d c]]",
			"cals | InsertEntryAfter | a | 2: colspec[] colspec[] thead[row[h1 h2]] tbody[row[a _ b] row[c d]]",
			"span | DeleteColumn | d | 2: colspec[] colspec[] tbody[row[a b] row[c e]]",
			"span | InsertColumnBefore | b | 4: colspec[] colspec[] colspec[] colspec[] tbody[row[a _ b] row[c d _ e]]",
			"properties | InsertColumnAfter | a | 3: prophead[th _ dh] property[a _ b] property[c _ d]",
			"properties | DeleteColumn | b | 3: prophead[th] property[a] property[c]",
			"properties | InsertRowAfter | a | 3: prophead[th dh] property[a b] property[_ _] property[c d]",
			"reltable | InsertColumnAfter | @relcell | 3: relheader[_ _ _] relrow[a.dita _ b.dita] relrow[c.dita _ d.dita]",
			"reltable | InsertRowAfter | @relcell | 2: relheader[_ _] relrow[a.dita b.dita] relrow[_ _] relrow[c.dita d.dita]",
			"reltable | InsertEntryBefore | @relcell | 3: relheader[_ _] relrow[_ a.dita b.dita] relrow[c.dita d.dita]",
			"reltable | InsertEntryAfter | @relcolspec | 3: relheader[_ _ _] relrow[a.dita b.dita] relrow[c.dita d.dita]",
			"empty | InsertEntry | @strow | 2: sthead[h1 h2] strow[_] strow[a b] strow[c d]",
			"reltable | DeleteRow | @relcell | 2: relheader[_ _] relrow[c.dita d.dita]",
			"reltable | MoveRowDown | @relcell | 2: relheader[_ _] relrow[c.dita d.dita] relrow[a.dita b.dita]" })
	void jobChangesTheTableAndUndoRedoFollow(String kind, String job, String cell, String expected) throws Exception {
		final MainFrame frame = open(kind);
		try {
			// The dump before the job is what undo must restore.
			final String before = table(frame);
			caretAt(frame, cell);
			fire(frame, action(frame, job));
			// Undo must restore the exact earlier dump and redo the exact expected one, so each
			// job is a single undoable step.
			assertEquals(expected, table(frame));
			fire(frame, frame.actions.getUndoAction());
			assertEquals(before, table(frame));
			fire(frame, frame.actions.getRedoAction());
			assertEquals(expected, table(frame));
		} finally {
			Jobs.dispose(frame);
		}
	}

	/** An empty row (as a file may hold one) takes the nested Insert Entry, which puts its first cell in. */
	@Test
	void insertEntryIsEnabledInAnEmptyRow() throws Exception {
		// The empty kind puts an <strow/> with no cells right after the header.
		final MainFrame frame = open("empty");
		try {
			caretAt(frame, "@strow");
			assertTrue(frame.actions.getInsertEntryAction().isEnabled(), "only an empty row takes the nested entry");
			// Insert Entry After stays disabled in the empty row, where the caret has no cell to
			// follow.
			assertFalse(frame.actions.getInsertEntryAfterAction().isEnabled());
		} finally {
			Jobs.dispose(frame);
		}
	}

	/** A colspec is drawn as a line of its label and its attributes. */
	@Test
	void colspecIsDrawnWithItsLabel() throws Exception {
		final MainFrame frame = open("cals");
		try {
			assertEquals("Column Specification: ", Jobs.edt(() -> {
				// layoutBox is private to ContentNode, so reflection reads the colspec's layout
				// group; its first child is the label, and the label's private text field holds
				// the drawn string.
				final Field box = ContentNode.class.getDeclaredField("layoutBox");
				box.setAccessible(true);
				final Object label = ((ElementGroup) box.get(find(frame.getActiveDocument().getRootElement(), "colspec", 0))).getChildren().get(0);
				final Field text = label.getClass().getDeclaredField("text");
				text.setAccessible(true);
				return text.get(label);
			}));
		} finally {
			Jobs.dispose(frame);
		}
	}

	/**
	 * The Table actions follow the caret's cell: none outside a table, the entry actions by their
	 * labels, and a row never moves past the header row.
	 */
	@Test
	void enablingFollowsTheCaretsCell() throws Exception {
		final MainFrame frame = open("simple");
		try {
			final ActionRegistry a = frame.actions;
			assertEquals("Insert Entry After", a.getInsertEntryAfterAction().getValue(Action.NAME));
			assertEquals("Insert Entry Before", a.getInsertEntryBeforeAction().getValue(Action.NAME));
			assertEquals("Insert Entry", a.getInsertEntryAction().getValue(Action.NAME));
			// In b, the first body row, rows and columns may go in on either side, and the row can
			// move down but not up past the header.
			caretAt(frame, "b");
			assertTrue(a.getInsertRowBeforeAction().isEnabled() && a.getInsertRowAfterAction().isEnabled());
			assertTrue(a.getInsertColumnBeforeAction().isEnabled() && a.getInsertEntryBeforeAction().isEnabled());
			assertTrue(a.getMoveRowDownAction().isEnabled());
			assertFalse(a.getMoveRowUpAction().isEnabled(), "the header row stays first");
			assertFalse(a.getInsertEntryAction().isEnabled());
			// Move Row Up is disabled here, so clicking its item changes nothing and the dump
			// stays as it was.
			fire(frame, a.getMoveRowUpAction());
			assertEquals("2: sthead[h1 h2] strow[a b] strow[c d]", table(frame));
			assertTrue(a.getDeleteRowAction().isEnabled() && a.getDeleteColumnAction().isEnabled() && a.getDeleteEntryAction().isEnabled());
			assertTrue(a.getMoveColumnLeftAction().isEnabled() && a.getMoveColumnRightAction().isEnabled());
			// h1 is in the header row, so no row may go in above it.
			caretAt(frame, "h1");
			assertFalse(a.getInsertRowBeforeAction().isEnabled(), "no row goes above the header row");
			// T is the topic title, outside any table, so every action that needs a cell is off.
			caretAt(frame, "T");
			assertFalse(a.getInsertRowAfterAction().isEnabled() || a.getInsertColumnAfterAction().isEnabled()
					|| a.getInsertEntryAfterAction().isEnabled() || a.getMoveRowDownAction().isEnabled());
			assertFalse(a.getDeleteRowAction().isEnabled() || a.getDeleteColumnAction().isEnabled()
					|| a.getDeleteEntryAction().isEnabled() || a.getMoveColumnLeftAction().isEnabled(), "nothing to delete or move outside a table");
		} finally {
			Jobs.dispose(frame);
		}
	}

	/** Down moves the caret to the cell below, Up to the cell above, as typed keys show. */
	@Test
	void downAndUpMoveTheCaretBetweenRows() throws Exception {
		final MainFrame frame = open("cals");
		try {
			// Polls up to 100 times, 50 ms apart, about five seconds in all, for the window to get
			// the focus.
			for (int i = 0; i < 100 && !Jobs.edt(frame::isFocused); i++) {
				Thread.sleep(50); // keys reach the editor while its window holds the focus
			}
			caretAt(frame, "b");
			Jobs.edt(() -> {
				final java.awt.Component keys = frame.getEditor();
				// From b, Down moves to d and X is typed before it; two Ups go from d past b to
				// h2, where Y is typed, giving Xd and Yh2 in the dump.
				for (int code : new int[] { KeyEvent.VK_DOWN, 'X', KeyEvent.VK_UP, KeyEvent.VK_UP, 'Y' }) {
					// X and Y are sent as KEY_TYPED with their character, and the arrows as
					// KEY_PRESSED with their key code and no character.
					keys.dispatchEvent(code == 'X' || code == 'Y' ? new KeyEvent(keys, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, (char) code)
							: new KeyEvent(keys, KeyEvent.KEY_PRESSED, 0, 0, code, KeyEvent.CHAR_UNDEFINED));
				}
				return null;
			});
			assertEquals("2: colspec[] colspec[] thead[row[h1 Yh2]] tbody[row[a b] row[c Xd]]", table(frame));
		} finally {
			Jobs.dispose(frame);
		}
	}

	/** A property row of a value and a description (no type) is drawn, its cells in their columns. */
	@Test
	void propertyRowWithoutItsTypeIsDrawn() throws Exception {
		// propvalues replaces the first row's proptype with a propvalue, so that row holds a value
		// and a description but no type.
		final MainFrame frame = open("propvalues");
		try {
			// Deleting the c row leaves only the value row, whose cells must still be dumped in
			// their columns.
			caretAt(frame, "c");
			fire(frame, frame.actions.getDeleteRowAction());
			assertEquals("3: prophead[th dh] property[a b]", table(frame));
		} finally {
			Jobs.dispose(frame);
		}
	}

	/**
	 * Colspecs that number their columns are renumbered when a column moves, so each entry stays
	 * in its named column; undo and redo put the numbers back and again. The first column has no
	 * column on its left to move past, so its number stays.
	 */
	@Test
	void movingANumberedColumnRenumbersItsSpecs() throws Exception {
		final MainFrame frame = open("numbered");
		try {
			caretAt(frame, "a");
			fire(frame, frame.actions.getMoveColumnLeftAction());
			assertEquals("c1=1 c2=2 h1=1 h2=2 a=1 b=2", columns(frame));
			// Move Column Right from a swaps the two columns: c2 now has colnum 1 and b is laid
			// out in column 1, while each entry keeps its colname.
			fire(frame, frame.actions.getMoveColumnRightAction());
			assertEquals("c2=1 c1=2 h2=1 h1=2 b=1 a=2", columns(frame));
			fire(frame, frame.actions.getUndoAction());
			assertEquals("c1=1 c2=2 h1=1 h2=2 a=1 b=2", columns(frame));
			fire(frame, frame.actions.getRedoAction());
			assertEquals("c2=1 c1=2 h2=1 h1=2 b=1 a=2", columns(frame));
		} finally {
			Jobs.dispose(frame);
		}
	}

	// ---- the window, the caret and the menu -------------------------------------------------

	private MainFrame open(String kind) throws Exception {
		// Any kind not named here falls through to RELTABLE; empty and propvalues are SIMPLE and
		// PROPERTIES changed by string replacement.
		final String table = kind.equals("simple") ? SIMPLE : kind.equals("empty") ? SIMPLE.replace("</sthead>", "</sthead><strow/>") : kind.equals("cals") ? CALS
				: kind.equals("numbered") ? NUMBERED : kind.equals("span") ? SPAN
				: kind.equals("properties") ? PROPERTIES : kind.equals("propvalues") ? PROPERTIES.replace("<proptype>a</proptype>", "<propvalue>a</propvalue>") : RELTABLE;
		// reltable goes into a map, kinds starting with prop into a reference's refbody, and all
		// others into a topic body; only the map is written as a .ditamap.
		final String text = kind.equals("reltable") ? "<map><title>T</title>" + table + "</map>"
				: kind.startsWith("prop") ? "<reference id=\"r\"><title>T</title><refbody>" + table + "</refbody></reference>"
						: "<topic id=\"t\"><title>T</title><body>" + table + "</body></topic>";
		final Path file = dir.resolve(kind.equals("reltable") ? "t.ditamap" : "t.dita");
		Files.write(file, text.getBytes("UTF-8"));
		final MainFrame frame = Jobs.window(file.toFile());
		Jobs.edt(() -> {
			// Switches the viewer to WYSIWYG mode and lays the document out again before the caret
			// is placed or the table is read.
			frame.getActiveDocument().getViewer().setWysiwygMode();
			frame.getActiveDocument().interaction.relayout();
			return null;
		});
		return frame;
	}

	/** Puts the caret at the start of the text, selects the text "text~", or selects the node "@name#n" as a click does. */
	private static void caretAt(MainFrame frame, String where) throws Exception {
		Jobs.edt(() -> {
			final ContentEditor editor = frame.getActiveDocument().interaction;
			// Lays the document out again first, so that offsets match the tree after any earlier
			// job.
			editor.relayout();
			final Node2 root = frame.getActiveDocument().getRootElement();
			if (where.startsWith("@")) {
				// Appending #0 makes the index optional: @strow splits into strow and 0, while
				// relcell#1#0 splits into relcell, 1 and 0, and the 1 is kept.
				final String[] name = (where.substring(1) + "#0").split("#");
				final Node2 node = find(root, name[0], Integer.parseInt(name[1]));
				// Selecting from the node to itself selects the whole node, as a click on it does.
				editor.selectBetween(node, node);
			} else if (where.endsWith("~")) {
				final Node2 text = find(root, "#" + where.substring(0, where.length() - 1), 0);
				// The selection runs from the text's first character, with leading bias, to its
				// last, with trailing bias; for h1 that covers both characters.
				editor.setSelection(new TextPosition(text.getOffset(), Bias.LEADING), new TextPosition(text.getOffset() + text.getLength() - 1, Bias.TRAILING));
			} else {
				// A plain name puts a bare caret at the start of that text.
				editor.setSelectionAt(new TextPosition(find(root, "#" + where, 0).getOffset(), Bias.LEADING));
			}
			return null;
		});
	}

	private static Action action(MainFrame frame, String job) throws Exception {
		// Turns a job name into its getter by reflection, so InsertRowBefore calls
		// getInsertRowBeforeAction; an unknown name throws NoSuchMethodException.
		return (Action) ActionRegistry.class.getMethod("get" + job + "Action").invoke(frame.actions);
	}

	/** Clicks the window's menu item of the action (a disabled item does nothing); a fault on the event thread fails the test. */
	private static void fire(MainFrame frame, Action action) throws Exception {
		final Throwable[] thrown = { null };
		// The default handler catches exceptions thrown on other threads while the item runs; the
		// one-element array lets the lambda store into a local.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> thrown[0] = e);
		Jobs.edt(() -> {
			ca.melrara.editor.EditHarness.clickMenu(frame.getJMenuBar(), action);
			return null;
		});
		// settle lets queued work finish before the caught exception is checked.
		Jobs.settle();
		assertNull(thrown[0]);
	}

	/** The column count, then the rows of cell texts ("_" for an empty cell, the href for a reference). */
	private static String table(MainFrame frame) throws Exception {
		return Jobs.edt(() -> {
			// *table matches simpletable, tgroup, properties or reltable; for CALS the tgroup is
			// the dumped node, which is why colspecs appear in its dump.
			final ParentNode body = (ParentNode) find(frame.getActiveDocument().getRootElement(), "*table", 0);
			// The count comes from the node's TableLayout and is followed by a colon.
			final StringBuilder text = new StringBuilder().append(((TableLayout) body).getColumnCount()).append(':');
			for (int i = 0; i < body.childCount(); i++) {
				// Each child is preceded by a space, which gives for example 2: sthead[h1 h2]
				// strow[a b] strow[c d].
				dump(body.childAt(i), text.append(" "));
			}
			return text.toString();
		});
	}

	/** The colspecs' names with their colnum, then the first rows' entries with the columns they are laid out in. */
	private static String columns(MainFrame frame) throws Exception {
		return Jobs.edt(() -> {
			final Node2 root = frame.getActiveDocument().getRootElement();
			final StringBuilder text = new StringBuilder();
			Node2 spec;
			// Reads colspecs in order until find returns null; colnum prints as null for a spec
			// that has none.
			for (int i = 0; (spec = find(root, "colspec", i)) != null; i++) {
				text.append(' ').append(spec.getAttribute("colname")).append('=').append(spec.getAttribute("colnum"));
			}
			// The four entries are the two header cells and the first body row's two cells, in
			// document order.
			for (int i = 0; i < 4; i++) {
				final TableCell entry = (TableCell) find(root, "entry", i);
				// getColumnIndex is the column the entry is laid out in, which must follow the
				// renumbered colspecs.
				text.append(' ').append(entry.getText()).append('=').append(entry.getColumnIndex());
			}
			return text.toString().trim();
		});
	}

	private static void dump(Node2 node, StringBuilder text) {
		if (node instanceof TableCell) {
			// The placeholder text is removed first, so an empty cell reads as empty and prints as
			// _.
			final String t = node.getText().replace(TextBox.DEFAULT_TEXT, "");
			final Node2 ref = ((ParentNode) node).childCount() > 0 ? ((ParentNode) node).childAt(0) : null;
			// A cell prints its text, else the href of its first child, else _; a reltable cell
			// holding a topicref to a.dita prints a.dita.
			text.append(!t.isEmpty() ? t : ref != null && ref.getAttribute("href") != null ? ref.getAttribute("href") : "_");
		} else if (node instanceof ParentNode) {
			// Any other parent prints its name and its children in brackets; a node that is
			// neither a cell nor a parent adds nothing.
			text.append(node.getName()).append('[');
			for (int i = 0; i < ((ParentNode) node).childCount(); i++) {
				// Children after the first are separated by a space.
				dump(((ParentNode) node).childAt(i), text.append(i == 0 ? "" : " "));
			}
			text.append(']');
		}
	}

	/** The n-th node of the name in document order; "#x" is the text x, "*table" any table. */
	private static Node2 find(Node2 node, String name, int n) {
		// The count sits in a one-element array so that the recursive walk can count it down
		// across branches.
		final int[] left = { n };
		return find(node, name, left);
	}

	private static Node2 find(Node2 node, String name, int[] left) {
		// #x matches a TextBox whose whole text is x; *table matches any of the four table
		// elements; any other name must equal the element name exactly.
		final boolean match = name.startsWith("#") ? node instanceof TextBox && node.getText().equals(name.substring(1))
				: name.equals("*table") ? node.getName().matches("simpletable|tgroup|properties|reltable") : name.equals(node.getName());
		// The post-decrement tests before counting down, and only on a match: with n 1 the first
		// match drops the count to 0 and is passed over, and the second match is returned.
		if (match && left[0]-- == 0) {
			return node;
		}
		// Children are searched in order, so matches come in document order, each parent before
		// its descendants.
		for (int i = 0; node instanceof ParentNode && i < ((ParentNode) node).childCount(); i++) {
			final Node2 found = find(((ParentNode) node).childAt(i), name, left);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
