package ca.melrara.html.element;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ca.melrara.Codex;
import ca.melrara.plugin.DocumentSession;
import ca.melrara.richtext.block.Node2;
import ca.melrara.richtext.block.ParentNode;
import ca.melrara.window.MainFrame;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A simple table in the WYSIWYG view: relative column widths, key column, cells side by side in a row. */
class TableBlockTest {
	@TempDir
	Path dir;

	@Test
	void simpleTableLaysCellsOutInRelativeColumns() throws Exception {
		System.setProperty("jdk.gtk.version", "3"); // as Codex.main sets it
		if (System.getProperty("x6ec1c5f255fee8bd") == null) {
			System.setProperty("x6ec1c5f255fee8bd", Files.createTempDirectory("codex-data").toString());
		}
		Path file = dir.resolve("table.dita");
		Files.write(file, ("<topic id=\"t\"><title>T</title><body><simpletable relcolwidth=\"2* 1*\" keycol=\"1\">"
				+ "<strow><stentry>a</stentry><stentry>a much longer entry</stentry></strow></simpletable></body></topic>")
				.getBytes("UTF-8"));

		MainFrame[] opened = new MainFrame[1];
		SwingUtilities.invokeAndWait(() -> opened[0] = Codex.findWindow(file.toUri()));
		// the view takes its width from the shown window, after the events of opening
		SwingUtilities.invokeAndWait(() -> { });
		SwingUtilities.invokeAndWait(() -> {
			MainFrame frame = opened[0];
			try {
				DocumentSession session = frame.getActiveDocument().getViewer();
				session.setWysiwygMode();
				frame.getActiveDocument().interaction.relayout();
				List<Node2> nodes = new ArrayList<Node2>();
				collect(frame.getActiveDocument().getRootElement(), nodes);
				TableBlock table = (TableBlock) nodes.stream().filter(n -> n instanceof TableBlock).findFirst().get();
				Object[] cells = nodes.stream().filter(n -> n instanceof TableCell).toArray();
				assertEquals(2, cells.length);
				TableCell first = (TableCell) cells[0], second = (TableCell) cells[1];

				// "2* 1*" gives the first column two thirds; keycol is 1-based
				assertEquals(2, table.getColumnCount());
				assertEquals(0, table.getKeyColumn());
				assertEquals(2.0 * table.getColumnWidth(1), table.getColumnWidth(0), 2.0);
				// the second cell starts where the first ends, on the same line, and the row gives both its height
				assertEquals(first.getX() + first.getWidth(session), second.getX());
				assertEquals(first.getY(), second.getY());
				assertEquals(first.getHeight(session), second.getHeight(session));
			} finally {
				frame.dispose();
			}
		});
	}

	private static void collect(Node2 node, List<Node2> nodes) {
		nodes.add(node);
		if (node instanceof ParentNode) {
			for (int i = 0; i < ((ParentNode) node).childCount(); i++) {
				collect(((ParentNode) node).childAt(i), nodes);
			}
		}
	}
}
