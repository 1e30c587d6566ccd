package ca.melrara.table.layout;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ca.melrara.Codex;
import ca.melrara.StartUpTest;
import ca.melrara.plugin.DocumentSession;
import ca.melrara.richtext.block.Node2;
import ca.melrara.richtext.block.ParentNode;
import ca.melrara.window.MainFrame;

import java.awt.Rectangle;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Column and row spans of a CALS table, as the WYSIWYG view places its entries on the grid. */
class CalsTableTest {
	@TempDir
	Path dir;

	@Test
	void entriesTakeTheirColumnsAndSpans() throws Exception {
		StartUpTest.setDataDirectory();
		Path file = dir.resolve("table.dita");
		Files.write(file, ("<topic id=\"t\"><title>T</title><body><table><tgroup cols=\"3\">"
				+ "<colspec colname=\"a\"/><colspec colname=\"b\"/><colspec colname=\"c\"/><tbody>"
				+ "<row><entry morerows=\"5\">p</entry><entry namest=\"b\" nameend=\"c\">q</entry></row>"
				+ "<row><entry colname=\"b\">r</entry><entry>s</entry></row>"
				+ "</tbody></tgroup></table></body></topic>").getBytes("UTF-8"));

		MainFrame[] opened = new MainFrame[1];
		SwingUtilities.invokeAndWait(() -> opened[0] = Codex.findWindow(file.toUri()));
		for (int i = 0; i < 3; i++) {
			SwingUtilities.invokeAndWait(() -> { }); // the window sizes its view as it is shown
		}
		SwingUtilities.invokeAndWait(() -> {
			MainFrame frame = opened[0];
			try {
				DocumentSession session = frame.getActiveDocument().getViewer();
				session.setWysiwygMode();
				frame.getActiveDocument().interaction.relayout();
				List<TableCell> cells = new ArrayList<TableCell>();
				collect(frame.getActiveDocument().getRootElement(), cells);
				assertEquals(4, cells.size());
				// namest/nameend span b..c, colname picks b, and an entry without a column follows the one before it
				int[] columns = new int[4];
				for (int i = 0; i < 4; i++) {
					columns[i] = cells.get(i).getColumnIndex();
				}
				assertEquals("[1, 2, 2, 3]", Arrays.toString(columns));
				Rectangle p = cells.get(0).getBounds(session), q = cells.get(1).getBounds(session);
				Rectangle r = cells.get(2).getBounds(session), s = cells.get(3).getBounds(session);
				// columns share the view's width equally; q covers two of them
				assertTrue(p.width > 0, p.toString());
				assertEquals(p.width, r.width);
				assertEquals(q.x, r.x);
				assertEquals(q.x + q.width, s.x + s.width);
				assertEquals(r.width + s.width, q.width);
				// morerows is cut to the rows that exist: p covers both rows
				assertEquals(p.y, q.y);
				assertEquals(s.y + s.height, p.y + p.height);
			} finally {
				frame.dispose();
			}
		});
	}

	private static void collect(Node2 node, List<TableCell> cells) {
		if (node instanceof TableCell) {
			cells.add((TableCell) node);
		} else if (node instanceof ParentNode) {
			for (Iterator<Node2> i = ((ParentNode) node).childIterator(); i.hasNext();) {
				collect(i.next(), cells);
			}
		}
	}
}
