/*
 * Tests the save actions end to end: each test writes or opens a file in a temporary folder, edits
 * it through the window, saves through an action or the save chooser, and reads the bytes back.
 * saveAs clicks an action, names the file in the chooser and approves it, and leaves any later
 * prompt such as Replace or Cancel for the caller to press. The tests use the Save action's
 * enabled state, the title's unsaved suffix and hasUnsavedChanges as the signs of an unsaved
 * document, and check them together before and after a save.
 */
package ca.melrara.actions;

import static org.junit.jupiter.api.Assertions.*;

import ca.melrara.dita.DitaType;
import ca.melrara.element_handler.NodeHandlerFactory;
import ca.melrara.window.MainFrame;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.Action;
import javax.swing.JFileChooser;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Save, Save As and Save template, from the File menu; the saved file reads back. */
class SaveFileJobsTest {
	@TempDir
	Path dir;

	/**
	 * Decodes as UTF-8, the charset the tests write with, so the substring checks compare the same
	 * characters.
	 */
	static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	/** Names the file in the shown save chooser, as a user types it. */
	static void saveAs(MainFrame frame, Action action, File file) throws Exception {
		Jobs.click(frame, action);
		final JFileChooser chooser = Jobs.shown(JFileChooser.class);
		// Setting the file and approving stands for typing the name and pressing Save; settle lets
		// the save, or the prompt it raises, happen before this returns.
		Jobs.edt(() -> { chooser.setSelectedFile(file); chooser.approveSelection(); return null; });
		Jobs.settle();
	}

	@Test
	void saveWritesTheOpenFileWithItsDoctype() throws Exception {
		final File a = dir.resolve("a.dita").toFile();
		Files.write(a.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<!DOCTYPE topic PUBLIC \"-//OASIS//DTD DITA Topic//EN\" \"topic.dtd\">\n"
				+ "<topic id=\"t\"><title>Alpha</title><body><p>text <b>bold</b> more</p><p/><image href=\"x.png\"><alt/></image></body></topic>\n").getBytes(StandardCharsets.UTF_8));
		final MainFrame frame = Jobs.window(a);
		try {
			// A freshly opened file has no changes, so Save starts disabled.
			assertFalse(frame.actions.getSaveAction().isEnabled(), "nothing to save");
			Jobs.type(frame, 'X');
			assertTrue(frame.actions.getSaveAction().isEnabled(), "Save follows the unsaved changes");
			assertTrue(frame.getTitle().endsWith(MainFrame.UNSAVED_TITLE_SUFFIX), frame.getTitle());
			// The view's text is taken before saving, to compare it later with the text of the
			// reopened file.
			final String text = Jobs.text(frame);
			Jobs.fire(frame, frame.actions.getSaveAction());
			Jobs.settle();
			assertTrue(read(a).contains("<!DOCTYPE topic PUBLIC"), read(a));
			assertFalse(read(a).contains("\u200B"), "an empty element is saved without its placeholder text: " + read(a));
			assertTrue(read(a).contains("<p>text <b>bold</b> more</p>"), "a paragraph's text is saved as it is: " + read(a));
			assertFalse(frame.hasUnsavedChanges());
			assertFalse(frame.actions.getSaveAction().isEnabled());
			// After the save the title loses the unsaved suffix and reads the file name, a dash
			// and the application name.
			assertEquals("a.dita - " + ca.melrara.plugin.AppInfo.getAppName(), frame.getTitle());
			assertEquals(text, Jobs.edt(() -> {
				// Reopening the same URI inside the block returns the reloaded text, which must
				// equal the text seen before saving.
				frame.openUri(a.toURI());
				return frame.getActiveDocument().interaction.getText();
			}), "the saved file reads back the same");
		} finally {
			Jobs.dispose(frame);
		}
	}

	@Test
	void saveAsAsksBeforeReplacingAndWritesTheSchemaLocation() throws Exception {
		final File b = Jobs.topic(dir.toFile(), "b.dita", "Old");
		// A window with no file; openTopic with a null name then creates an untitled concept in
		// it.
		final MainFrame frame = Jobs.window(null);
		try {
			Jobs.edt(() -> { frame.openTopic(DitaType.CONCEPT, null); return null; });
			// Naming b.dita, which already exists, raises a confirmation; Cancel must leave the
			// old content in place.
			saveAs(frame, frame.actions.getSaveAsAction(), b);
			Jobs.press("Cancel");
			Jobs.settle();
			assertTrue(read(b).contains("Old"), "cancel keeps the file");
			// The bare name b gets .dita added, so it hits b.dita again and asks again; this time
			// Replace lets the save through.
			saveAs(frame, frame.actions.getSaveAsAction(), new File(dir.toFile(), "b"));
			Jobs.press("Replace");
			Jobs.settle();
			// The saved concept carries its type's schema location, and reopening it through
			// NodeHandlerFactory yields the concept type again.
			assertTrue(read(b).contains("xsi:noNamespaceSchemaLocation=\"" + DitaType.CONCEPT.getSchemaLocation()), read(b));
			assertEquals(DitaType.CONCEPT, NodeHandlerFactory.open(b.toURI()).getType());
			assertTrue(frame.getTitle().startsWith("b.dita"), frame.getTitle());
		} finally {
			Jobs.dispose(frame);
		}
	}

	@Test
	void eachTypeIsProposedAndSavedWithItsExtension() throws Exception {
		final MainFrame frame = Jobs.window(null);
		try {
			for (DitaType type : DitaType.values()) {
				// XML saves as .xml, maps and bookmaps as .ditamap, and every other type as .dita;
				// for CONCEPT the chooser must propose untitled.dita.
				final String ext = type == DitaType.XML ? "xml" : type == DitaType.MAP || type == DitaType.BOOKMAP ? "ditamap" : "dita";
				Jobs.edt(() -> { frame.openTopic(type, type == DitaType.XML ? "notes" : null); return null; });
				Jobs.fire(frame, frame.actions.getSaveAsAction());
				final JFileChooser chooser = Jobs.shown(JFileChooser.class);
				assertEquals("untitled." + ext, chooser.getSelectedFile().getName(), type.name());
				// The file is named after the type with no extension; the save adds it, and the
				// next check opens the type name plus ext.
				Jobs.edt(() -> { chooser.setSelectedFile(new File(dir.toFile(), type.name())); chooser.approveSelection(); return null; });
				Jobs.settle();
				assertEquals(type, NodeHandlerFactory.open(new File(dir.toFile(), type.name() + "." + ext).toURI()).getType());
			}
		} finally {
			Jobs.dispose(frame);
		}
	}

	@Test
	void saveTemplateAddsTheExtension() throws Exception {
		final MainFrame frame = Jobs.window(Jobs.topic(dir.toFile(), "c.dita", "Gamma"));
		try {
			saveAs(frame, frame.actions.getSaveTemplateAction(), new File(dir.toFile(), "tpl"));
			// The template saved from c.dita holds the text body of Gamma, and reading it at
			// tpl.dita shows that the extension was added.
			assertTrue(read(new File(dir.toFile(), "tpl.dita")).contains("body of Gamma"));
		} finally {
			Jobs.dispose(frame);
		}
	}

	@Test
	void aFileThatCannotBeWrittenIsReportedAndStaysUnsaved() throws Exception {
		final MainFrame frame = Jobs.window(Jobs.topic(dir.toFile(), "d.dita", "Delta"));
		try {
			Jobs.type(frame, 'X');
			// The folder missing is never created, so the write into it fails.
			final File nowhere = new File(dir.toFile(), "missing/d.dita");
			saveAs(frame, frame.actions.getSaveAsAction(), nowhere);
			// The message the window shows, read through ImportFileJobsTest's helper, must start
			// with the file name.
			assertTrue(ImportFileJobsTest.message(frame).startsWith("Cannot save d.dita: "), ImportFileJobsTest.message(frame));
			assertFalse(nowhere.exists());
			assertTrue(frame.hasUnsavedChanges(), "the changes are still unsaved");
			// isCancelled on the Save As action marks the failed write as a save that did not
			// happen.
			assertTrue(((SaveAsAction) frame.actions.getSaveAsAction()).isCancelled(), "the save did not go through");
		} finally {
			// Marks the document saved before disposal, since the test leaves the X unsaved on
			// purpose.
			Jobs.edt(() -> { frame.getActiveDocument().interaction.getUndoManager().markSaved(); return null; });
			Jobs.dispose(frame);
		}
	}

	@Test
	void typingOnAfterASaveStaysUnsavedThroughUndoAndRedo() throws Exception {
		final MainFrame frame = Jobs.window(Jobs.topic(dir.toFile(), "c.dita", "Gamma"));
		try {
			Jobs.type(frame, 'X');
			Jobs.fire(frame, frame.actions.getSaveAction());
			Jobs.settle();
			Jobs.edt(() -> {
				final ca.melrara.editor.ContentEditor editor = frame.getActiveDocument().interaction;
				// Y is typed straight into the editor after the save, so the file on disk holds
				// the X but not the Y.
				editor.onKeyTyped(new java.awt.event.KeyEvent(editor.getView(), java.awt.event.KeyEvent.KEY_TYPED, 0, 0, java.awt.event.KeyEvent.VK_UNDEFINED, 'Y'));
				return null;
			});
			// Undo takes the Y away and redo puts it back; the saved state held only the X, so the
			// document must still be unsaved afterwards.
			for (Action action : new Action[] { frame.actions.getUndoAction(), frame.actions.getRedoAction() }) {
				Jobs.fire(frame, action);
				Jobs.settle();
			}
			assertTrue(Jobs.text(frame).startsWith("GXYamma"), Jobs.text(frame));
			assertTrue(frame.hasUnsavedChanges(), "the file holds the X alone");
			assertTrue(frame.getTitle().endsWith(MainFrame.UNSAVED_TITLE_SUFFIX), frame.getTitle());
		} finally {
			Jobs.dispose(frame);
		}
	}
}
