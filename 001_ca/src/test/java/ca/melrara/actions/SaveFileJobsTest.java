package ca.melrara.actions;

import static org.junit.jupiter.api.Assertions.*;

import ca.melrara.dita.DitaType;
import ca.melrara.element_handler.NodeHandlerFactory;
import ca.melrara.window.MainFrame;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JFileChooser;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Save, Save As and Save template, from the File menu; the saved file reads back. */
class SaveFileJobsTest {
	@TempDir
	Path dir;

	static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	void saveWritesTheOpenFileWithItsDoctype() throws Exception {
		final File a = dir.resolve("a.dita").toFile();
		Files.write(a.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<!DOCTYPE topic PUBLIC \"-//OASIS//DTD DITA Topic//EN\" \"topic.dtd\">\n"
				+ "<topic id=\"t\"><title>Alpha</title><body><p>text</p></body></topic>\n").getBytes(StandardCharsets.UTF_8));
		final MainFrame frame = Jobs.window(a);
		try {
			assertFalse(frame.actions.getSaveAction().isEnabled(), "nothing to save");
			Jobs.type(frame, 'X');
			assertTrue(frame.actions.getSaveAction().isEnabled(), "Save follows the unsaved changes");
			assertTrue(frame.getTitle().endsWith(ca.melrara.window.MainFrame.UNSAVED_TITLE_SUFFIX), frame.getTitle());
			final String text = Jobs.text(frame);
			Jobs.fire(frame, frame.actions.getSaveAction());
			Jobs.settle();
			System.out.println(read(a));
			assertTrue(read(a).contains("<!DOCTYPE topic PUBLIC"), read(a));
			assertEquals(text, Jobs.edt(() -> {
				frame.openUri(a.toURI());
				return frame.getActiveDocument().interaction.getText();
			}), "the saved file reads back the same");
			assertFalse(frame.hasUnsavedChanges());
			assertFalse(frame.actions.getSaveAction().isEnabled());
			assertEquals("a.dita - " + ca.melrara.plugin.AppInfo.getAppName(), frame.getTitle());
		} finally {
			Jobs.dispose(frame);
		}
	}

	@Test
	void saveAsProposesTheDefaultNameAndAsksBeforeReplacing() throws Exception {
		final File b = Jobs.topic(dir.toFile(), "b.dita", "Old");
		final MainFrame frame = Jobs.window(null);
		try {
			Jobs.edt(() -> { frame.openTopic(DitaType.CONCEPT, null); return null; });
			Jobs.fire(frame, frame.actions.getSaveAsAction());
			JFileChooser chooser = Jobs.shown(JFileChooser.class);
			assertEquals("untitled.dita", chooser.getSelectedFile().getName());
			final JFileChooser c1 = chooser;
			Jobs.edt(() -> { c1.setSelectedFile(b); c1.approveSelection(); return null; });
			Jobs.press("Cancel");
			Jobs.settle();
			assertTrue(read(b).contains("Old"), "cancel keeps the file");
			Jobs.fire(frame, frame.actions.getSaveAsAction());
			chooser = Jobs.shown(JFileChooser.class);
			final JFileChooser c2 = chooser;
			Jobs.edt(() -> { c2.setSelectedFile(new File(dir.toFile(), "b")); c2.approveSelection(); return null; });
			Jobs.press("Replace");
			Jobs.settle();
			System.out.println(read(b));
			assertTrue(read(b).contains("<concept"), read(b));
			assertTrue(read(b).contains("concept.xsd"), "a new document carries its schema location");
			assertEquals(DitaType.CONCEPT, NodeHandlerFactory.open(b.toURI()).getType());
			assertTrue(frame.getTitle().startsWith("b.dita"), frame.getTitle());
		} finally {
			Jobs.dispose(frame);
		}
	}

	@Test
	void saveTemplateAddsTheExtension() throws Exception {
		final MainFrame frame = Jobs.window(Jobs.topic(dir.toFile(), "c.dita", "Gamma"));
		try {
			Jobs.fire(frame, frame.actions.getSaveTemplateAction());
			final JFileChooser chooser = Jobs.shown(JFileChooser.class);
			Jobs.edt(() -> { chooser.setSelectedFile(new File(dir.toFile(), "tpl")); chooser.approveSelection(); return null; });
			Jobs.settle();
			final File t = new File(dir.toFile(), "tpl.dita");
			assertTrue(read(t).contains("body of Gamma"));
		} finally {
			Jobs.dispose(frame);
		}
	}
}
