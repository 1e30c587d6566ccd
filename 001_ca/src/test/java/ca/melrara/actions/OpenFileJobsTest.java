/*
 * Tests the File menu's ways of opening: Open into the current window, a second Open of a file
 * already shown in another window, Open Recent, and Open template as new. The choose helper
 * answers the Swing file chooser after checking that its filter accepts the file. Each test then
 * reads the window's document URI, text, title and laid-out height through Jobs. One test paints
 * the view into an image and counts dark pixels to see that a selected map's items are drawn.
 */
package ca.melrara.actions;

import static org.junit.jupiter.api.Assertions.*;

import ca.melrara.Codex;
import ca.melrara.plugin.RecentFiles;
import ca.melrara.window.MainFrame;

import java.awt.Frame;
import java.io.File;
import java.nio.file.Path;
import java.util.ResourceBundle;

import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Open, a second open of the same file, Open Recent and Open template as new, from the File menu. */
class OpenFileJobsTest {
	@TempDir
	Path dir;

	/** Picks the file in the shown file chooser, as a user does. */
	static void choose(File file) throws Exception {
		// The filter is checked before selecting, so a file type the chooser would hide fails here
		// with its name.
		final JFileChooser chooser = Jobs.shown(JFileChooser.class);
		assertTrue(chooser.getFileFilter().accept(file), "the chooser lists " + file.getName());
		Jobs.edt(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
			return null;
		});
		// Settling lets the open started by approveSelection finish before the caller asserts.
		Jobs.settle();
	}

	@Test
	void openShowsTheFileAndASecondOpenFocusesItsWindow() throws Exception {
		final File a = Jobs.topic(dir.toFile(), "a.dita", "Alpha");
		// Two windows without files: the first opens the file, and the second then tries to open
		// it as well.
		final MainFrame first = Jobs.window(null), second = Jobs.window(null);
		try {
			final int windows = Codex.getWindows().size();
			Jobs.fire(first, first.actions.getOpenFileAction());
			choose(a);
			assertEquals(a.toURI(), first.getEditor().getDocumentUri());
			assertTrue(Jobs.text(first).contains("body of Alpha"));
			assertTrue(Jobs.laidOut(first) > 0, "the open window draws the new document");
			assertTrue(first.getTitle().startsWith("a.dita"), first.getTitle());
			assertEquals(a.toURI(), RecentFiles.instance().existingFiles().get(0), "the recent list grows");

			// Iconifying the first window beforehand makes the later NORMAL state the proof that
			// the second open brought it back.
			Jobs.edt(() -> { first.setExtendedState(Frame.ICONIFIED); return null; });
			Jobs.fire(second, second.actions.getOpenFileAction());
			choose(a);
			assertEquals(windows, Codex.getWindows().size(), "no new window");
			assertNull(second.getEditor().getDocumentUri(), "the second window keeps its document");
			assertEquals(Frame.NORMAL, first.getExtendedState(), "the window showing the file is brought back");
		} finally {
			Jobs.dispose(first, second);
		}
	}

	/** A task with substeps, a concept with a prolog, keywords and a quote after a word, a bookmap with its rights: each is drawn with its labels and text. */
	@Test
	void eachTypeOpensWithItsLabels() throws Exception {
		// Each row is a file name, its XML, and a text the view's text must contain: "onesub"
		// means step and substep text join with nothing between, and "b q" keeps the space after
		// the bold word.
		final String[][] docs = {
			{ "t.dita", "<task id=\"t\"><title>T</title><taskbody><steps><step><cmd>one</cmd><substeps><substep><cmd>sub</cmd></substep></substeps></step></steps></taskbody></task>", "onesub" },
			{ "c.dita", "<concept id=\"c\"><title>C</title><prolog><metadata><keywords><keyword>k1</keyword><keyword>k2</keyword></keywords></metadata></prolog><conbody>\n <p><b>b</b> <q>q</q></p>\n</conbody></concept>", "b q" },
			{ "b.ditamap", "<bookmap id=\"b\"><bookmeta><bookrights><copyrfirst><year>2001</year></copyrfirst><bookowner/></bookrights></bookmeta></bookmap>", "2001" } };
		final MainFrame frame = Jobs.window(null);
		try {
			for (String[] doc : docs) {
				final File file = dir.resolve(doc[0]).toFile();
				java.nio.file.Files.writeString(file.toPath(), doc[1]);
				Jobs.click(frame, frame.actions.getOpenFileAction());
				choose(file);
				assertEquals(file.toURI(), frame.getEditor().getDocumentUri());
				assertTrue(Jobs.laidOut(frame) > 0, doc[0] + " is drawn");
				assertTrue(Jobs.text(frame).contains(doc[2]), Jobs.text(frame));
			}
		} finally {
			Jobs.dispose(frame);
		}
	}

	/** A map without a title opens with the whole map selected; its items stay readable under the highlight. */
	@Test
	void aSelectedMapShowsItsItems() throws Exception {
		final File map = dir.resolve("m.ditamap").toFile();
		java.nio.file.Files.writeString(map.toPath(), "<map><topicref navtitle=\"First\"/><topicref navtitle=\"Second\"/></map>");
		final MainFrame frame = Jobs.window(null);
		try {
			Jobs.click(frame, frame.actions.getOpenFileAction());
			choose(map);
			assertTrue(Jobs.laidOut(frame) > 0);
			Thread.sleep(1500); // the selection is drawn on the caret's timer
			final int dark = Jobs.edt(() -> {
				final java.awt.Component view = frame.getActiveDocument();
				// The view is painted onto a white RGB image of its own size; pixels with green
				// below 120 are counted, and the white fill has green 255, so plain background
				// never counts.
				final java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(view.getWidth(), view.getHeight(), java.awt.image.BufferedImage.TYPE_INT_RGB);
				final java.awt.Graphics g = img.getGraphics();
				g.setColor(java.awt.Color.WHITE);
				g.fillRect(0, 0, img.getWidth(), img.getHeight());
				view.paint(g);
				int n = 0;
				for (int x = 0; x < img.getWidth(); x++)
					for (int y = 0; y < img.getHeight(); y++)
						if (new java.awt.Color(img.getRGB(x, y)).getGreen() < 120) n++;
				return n;
			});
			assertTrue(dark > 20, "the items' text is drawn");
		} finally {
			Jobs.dispose(frame);
		}
	}

	@Test
	void openRecentReopensAFileFromTheList() throws Exception {
		final File a = Jobs.topic(dir.toFile(), "r1.dita", "One"), b = Jobs.topic(dir.toFile(), "r2.dita", "Two");
		final MainFrame frame = Jobs.window(null);
		try {
			// Opening r1 and then r2 through openUri fills the recent list, which leaves r2 as the
			// newest.
			Jobs.edt(() -> frame.openUri(a.toURI()) && frame.openUri(b.toURI()));
			final JMenu file = frame.getJMenuBar().getMenu(0);
			final String name = ResourceBundle.getBundle("MenuBundle").getString("file.submenu.recent.name");
			final JMenu recent = Jobs.edt(() -> {
				// menuSelected is sent to the File menu's listeners as when the menu opens, and
				// the Recent submenu is then found by the name that MenuBundle gives it.
				for (MenuListener l : file.getMenuListeners()) l.menuSelected(new MenuEvent(file));
				for (int i = 0; i < file.getItemCount(); i++)
					if (file.getItem(i) != null && name.equals(file.getItem(i).getText())) return (JMenu) file.getItem(i);
				return null;
			});
			assertEquals("r2.dita", recent.getItem(0).getText(), "most recent first");
			assertEquals("r1.dita", recent.getItem(1).getText());
			// Index 1 is r1.dita, the older file, so clicking it must switch the window back from
			// r2.
			final JMenuItem item = recent.getItem(1);
			Jobs.edt(() -> { item.doClick(); return null; });
			Jobs.settle();
			assertEquals(a.toURI(), frame.getEditor().getDocumentUri());
			assertTrue(Jobs.text(frame).contains("body of One"));
			assertTrue(Jobs.laidOut(frame) > 0);
		} finally {
			Jobs.dispose(frame);
		}
	}

	@Test
	void openTemplateAsNewIsUntitled() throws Exception {
		final File t = Jobs.topic(dir.toFile(), "template.dita", "Template");
		final MainFrame frame = Jobs.window(null);
		try {
			// The template's content is loaded, but the window stays untitled and its title does
			// not name the template.
			Jobs.fire(frame, frame.actions.getOpenTemplateAction());
			choose(t);
			assertTrue(Jobs.text(frame).contains("body of Template"));
			assertTrue(Jobs.laidOut(frame) > 0);
			assertNull(frame.getEditor().getDocumentUri(), "untitled");
			assertFalse(frame.getTitle().contains("template.dita"), frame.getTitle());
		} finally {
			Jobs.dispose(frame);
		}
	}
}
