/*
 * Tests the Insert Reference dialog and the context menu's Open item against a map written to a
 * temporary folder, then checks the map's hrefs and the window list. insert selects the first
 * topicref and fires the action. It then either types into the shown ValidatedTextField or picks a
 * file through Browse..., and presses the given button. hrefs flattens the tree into a list of
 * hrefs, indented one space for each enclosing element that has an href, so a nested reference
 * reads " b.dita". first finds a node by name, depth first, and both insert and the Open check use
 * it to select the map's first topicref; linkAtCaret starts the same dialog from a caret offset
 * instead.
 */
package ca.melrara.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ca.melrara.Codex;
import ca.melrara.caret.Bias;
import ca.melrara.caret.TextPosition;
import ca.melrara.menu.MenuBuilder;
import ca.melrara.richtext.block.Node2;
import ca.melrara.richtext.block.ParentNode;
import ca.melrara.validation.ValidatedTextField;
import ca.melrara.window.MainFrame;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.MenuElement;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Insert reference and Open links in a map opened behind the licence gate. */
class ReferenceJobsTest {
	/**
	 * JUnit gives each test a fresh folder, and the map and its topics are all written here, so
	 * relative hrefs such as b.dita point at files beside the map.
	 */
	@TempDir
	File dir;

	/**
	 * Walks depth first. A node with an href adds one space to the indent its children get, while
	 * a node without one passes the indent on unchanged; a topicref a.dita holding b.dita yields
	 * "a.dita" then " b.dita".
	 */
	static void hrefs(Node2 node, String indent, List<String> out) {
		if (node.getAttribute("href") != null) out.add(indent + node.getAttribute("href"));
		if (node instanceof ParentNode)
			for (Iterator<Node2> i = ((ParentNode) node).childIterator(); i.hasNext();)
				hrefs(i.next(), node.getAttribute("href") != null ? indent + " " : indent, out);
	}

	/**
	 * Checks the node itself before its children, so an ancestor wins over its descendants;
	 * returns null when nothing in the subtree has the name.
	 */
	static Node2 first(Node2 node, String name) {
		if (name.equals(node.getName())) return node;
		if (node instanceof ParentNode)
			for (Iterator<Node2> i = ((ParentNode) node).childIterator(); i.hasNext();) {
				final Node2 n = first(i.next(), name);
				if (n != null) return n;
			}
		return null;
	}

	/** Selects the first topicref, opens the dialog, enters the text or browses to the file and presses the button. */
	static void insert(MainFrame frame, String text, File file, String button) throws Exception {
		// The selection is set before the action fires, so the dialog works from the first
		// topicref: Add Child nests under it and Add Sibling places after it.
		Jobs.edt(() -> {
			frame.getActiveDocument().interaction.selectNodeRange(first(frame.getActiveDocument().getRootElement(), "topicref"));
			return null;
		});
		Jobs.fire(frame, frame.actions.getInsertReferenceAction());
		// Waits until the dialog's text field is shown, so the later steps act on the open dialog.
		final ValidatedTextField field = Jobs.shown(ValidatedTextField.class);
		if (file == null) {
			Jobs.edt(() -> {
				field.setText(text);
				return null;
			});
		} else {
			// With a file, the path comes from the chooser instead of typed text; settle after
			// approval lets the chooser close and hand its path to the dialog before the button is
			// pressed.
			Jobs.press("Browse...");
			final JFileChooser chooser = Jobs.shown(JFileChooser.class);
			Jobs.edt(() -> {
				chooser.setSelectedFiles(new File[] { file });
				chooser.approveSelection();
				return null;
			});
			Jobs.settle();
		}
		Jobs.press(button);
		Jobs.settle();
	}

	void topic(String t) throws Exception {
		// Writes a minimal topic with the DITA Topic doctype whose id and title are the given
		// name, so each href target exists on disk.
		Files.write(new File(dir, t + ".dita").toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!DOCTYPE topic PUBLIC "
				+ "\"-//OASIS//DTD DITA Topic//EN\" \"topic.dtd\">\n<topic id=\"" + t + "\"><title>" + t + "</title></topic>\n")
				.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	void referencesGoInAsChildAndSiblingAndOpen() throws Exception {
		for (String t : new String[] { "a", "b", "c" })
			topic(t);
		final File map = new File(dir, "m.ditamap");
		Files.write(map.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<map><title>M</title>"
				+ "<topicref href=\"a.dita\"/></map>\n").getBytes(StandardCharsets.UTF_8));
		final MainFrame frame = Jobs.window(map);
		// Counted after the map's window is open, so the Open step must add exactly one window to
		// this number.
		final int windows = Codex.getWindows().size();
		MainFrame opened = null;
		try {
			insert(frame, "b.dita", null, "Add Child");
			// The first topicref is selected again, which is still a.dita, so c.dita goes in after
			// it while b.dita stays nested inside a.dita.
			insert(frame, null, new File(dir, "c.dita"), "Add Sibling");
			final List<String> out = new ArrayList<String>();
			Jobs.edt(() -> {
				hrefs(frame.getActiveDocument().getRootElement(), "", out);
				return null;
			});
			assertEquals(List.of("a.dita", " b.dita", "c.dita"), out);

			Jobs.edt(() -> {
				frame.getActiveDocument().interaction.selectNodeRange(first(frame.getActiveDocument().getRootElement(), "topicref"));
				// Builds the popup menu for the current selection and clicks the item labelled
				// Open...; the lookup is by label, so each element is cast to JMenuItem.
				for (MenuElement item : MenuBuilder.buildPopupMenu(frame).getSubElements())
					if ("Open...".equals(((JMenuItem) item).getText())) ((JMenuItem) item).doClick();
				return null;
			});
			Jobs.settle();
			assertEquals(windows + 1, Codex.getWindows().size(), "the link opens in a window of its own");
			// The last window is taken as the newest one; its document must be a.dita, the target
			// of the selected topicref.
			opened = Codex.getWindows().lastElement();
			assertTrue(opened.getActiveDocument().getDocumentLocation().getPath().endsWith("/a.dita"));
		} finally {
			// Disposes both windows even when an assertion fails; opened is still null if the Open
			// step was never reached.
			Jobs.dispose(frame, opened);
		}
	}

	/** Puts the caret at the offset, clicks Insert > Link..., enters b.dita and presses Add Sibling; the document's hrefs then. */
	static List<String> linkAtCaret(MainFrame frame, int at) throws Exception {
		Jobs.edt(() -> {
			frame.getActiveDocument().interaction.setSelectionAt(new TextPosition(at, Bias.LEADING));
			return null;
		});
		// Checked first so that a disabled action is reported here, before the click and the wait
		// for the dialog.
		assertTrue(frame.actions.getInsertReferenceAction().isEnabled());
		Jobs.click(frame, frame.actions.getInsertReferenceAction());
		final ValidatedTextField field = Jobs.shown(ValidatedTextField.class);
		Jobs.edt(() -> {
			field.setText("b.dita");
			return null;
		});
		Jobs.press("Add Sibling");
		Jobs.settle();
		final List<String> out = new ArrayList<String>();
		Jobs.edt(() -> {
			hrefs(frame.getActiveDocument().getRootElement(), "", out);
			return null;
		});
		return out;
	}

	/** Insert > Link... is enabled with the caret in a topic's text, in the normal view; Add Sibling puts nothing where no reference may go. */
	@Test
	void linkInATopicAddsNoReferenceWhereNoneMayGo() throws Exception {
		topic("b");
		final MainFrame frame = Jobs.window(Jobs.topic(dir, "t.dita", "T"));
		try {
			// The caret goes two characters into the word body in the view's text; an empty list
			// means the topic gained no href at all.
			assertEquals(List.of(), linkAtCaret(frame, Jobs.text(frame).indexOf("body") + 2));
		} finally {
			Jobs.dispose(frame);
		}
	}

	@Test
	void insertLinkFromTheMenuAddsAReferenceAfterTheMapTitleThatHoldsTheCaret() throws Exception {
		topic("b");
		final File map = new File(dir, "m.ditamap");
		Files.write(map.toPath(), "<map><title>M</title><topicref href=\"a.dita\"/></map>".getBytes(StandardCharsets.UTF_8));
		final MainFrame frame = Jobs.window(map);
		try {
			// Offset 1 lies in the title M, and the new reference goes right after the title,
			// ahead of a.dita, so b.dita is listed first.
			assertEquals(List.of("b.dita", "a.dita"), linkAtCaret(frame, 1));
		} finally {
			Jobs.dispose(frame);
		}
	}
}
