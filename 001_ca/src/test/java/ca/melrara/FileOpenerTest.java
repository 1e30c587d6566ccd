package ca.melrara;

import static org.junit.jupiter.api.Assertions.assertTrue;

import ca.melrara.richtext.block.Node2;
import ca.melrara.richtext.block.ParentNode;
import ca.melrara.richtext.block.TextBox;
import ca.melrara.window.MainFrame;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Iterator;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The first window, opened behind the licence gate as the start opens it: FileOpener on the event
 * thread with a small topic.
 */
class FileOpenerTest {

	@Test
	void opensTheFileInAListedWindow() throws Exception {
		StartUpTest.setDataDirectory();
		final File file = File.createTempFile("hello", ".dita");
		Files.write(file.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<topic id=\"hello\"><title>Hello</title><body><p>Text from the test topic</p></body></topic>\n")
				.getBytes(StandardCharsets.UTF_8));

		SwingUtilities.invokeAndWait(() -> new FileOpener(file).run());

		final MainFrame frame = Codex.getWindows().lastElement();
		try {
			assertTrue(Codex.getWindows().contains(frame), "the window is listed");
			assertTrue(frame.isShowing(), "the window is shown");
			assertTrue(frame.getTitle().startsWith(file.getName()), frame.getTitle());
			final StringBuilder text = new StringBuilder();
			SwingUtilities.invokeAndWait(() -> collect(frame.getActiveDocument().getRootElement(), text));
			assertTrue(text.toString().contains("Text from the test topic"), text.toString());
		} finally {
			SwingUtilities.invokeAndWait(frame::dispose);
		}
	}

	private static void collect(Node2 node, StringBuilder text) {
		if (node instanceof TextBox) {
			text.append(((TextBox) node).getText()).append(' ');
		} else if (node instanceof ParentNode) {
			for (Iterator<Node2> i = ((ParentNode) node).childIterator(); i.hasNext();) {
				collect(i.next(), text);
			}
		}
	}
}
