/*
 * Checks that the File menu's import turns HTML, RTF and PDF files into a new, untitled topic in
 * the current window. It also checks that a file which cannot be parsed leaves the document as it
 * was and puts the failure in the status bar. Each import fires the action and answers the file
 * chooser through OpenFileJobsTest.choose. The inputs are written to a temporary folder first,
 * with the PDF built through PDFBox.
 */
package ca.melrara.actions;

import static org.junit.jupiter.api.Assertions.*;

import ca.melrara.dita.DitaType;
import ca.melrara.window.MainFrame;

import java.awt.Component;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JLabel;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Import of HTML, RTF and PDF through Tika into a new topic, from the File menu. */
class ImportFileJobsTest {
	@TempDir
	Path dir;

	/**
	 * The action is queued first so that choose can find and answer the chooser it opens; choose
	 * also settles the event queue.
	 */
	static void importInto(MainFrame frame, File file) throws Exception {
		Jobs.fire(frame, frame.actions.getImportFileAction());
		OpenFileJobsTest.choose(file);
	}

	@Test
	void htmlRtfAndPdfBecomeTopics() throws Exception {
		final File html = dir.resolve("page.html").toFile(), rtf = dir.resolve("letter.rtf").toFile(),
				pdf = dir.resolve("paper.pdf").toFile();
		Files.write(html.toPath(), "<html><body><p>Hello from HTML</p></body></html>".getBytes(StandardCharsets.UTF_8));
		// A minimal RTF with one font-table entry and one paragraph.
		Files.write(rtf.toPath(), "{\\rtf1\\ansi{\\fonttbl\\f0\\fswiss Helvetica;}\\f0\\pard Hello from RTF\\par}".getBytes(StandardCharsets.US_ASCII));
		try (PDDocument doc = new PDDocument()) {
			final PDPage page = new PDPage();
			doc.addPage(page);
			try (PDPageContentStream s = new PDPageContentStream(doc, page)) {
				s.beginText();
				s.setFont(PDType1Font.HELVETICA, 12);
				// The offset 72, 700 in points puts the line an inch from the left and near the
				// top of the default-sized PDPage.
				s.newLineAtOffset(72, 700);
				s.showText("Hello from PDF");
				s.endText();
			}
			doc.save(pdf);
		}
		final MainFrame frame = Jobs.window(Jobs.topic(dir.toFile(), "shown.dita", "Shown"));
		try {
			for (File f : new File[] { html, rtf, pdf }) {
				importInto(frame, f);
				// The expected text comes from the extension; for example, page.html gives HTML,
				// so the check is for "Hello from HTML".
				final String kind = f.getName().substring(f.getName().indexOf('.') + 1).toUpperCase();
				assertTrue(Jobs.text(frame).contains("Hello from " + kind), f + ": " + Jobs.text(frame));
				assertEquals(DitaType.TOPIC, frame.getActiveDocument().getDocument().getType());
				assertTrue(Jobs.laidOut(frame) > 0);
				// The import does not bind the window to a file: there is no URI, and the title is
				// the bare application title.
				assertNull(frame.getEditor().getDocumentUri(), "a new, untitled topic");
				assertEquals(ca.melrara.plugin.AppInfo.getFullTitle(), frame.getTitle());
			}
		} finally {
			Jobs.dispose(frame);
		}
	}

	@Test
	void aFileThatCannotBeReadIsReported() throws Exception {
		final File bad = dir.resolve("broken.pdf").toFile();
		Files.write(bad.toPath(), "not a pdf".getBytes(StandardCharsets.US_ASCII));
		// The window is opened without a file, and its text is captured before the failing import
		// for comparison.
		final MainFrame frame = Jobs.window(null);
		try {
			final String before = Jobs.text(frame);
			importInto(frame, bad);
			assertEquals(before, Jobs.text(frame), "the document stays");
			assertEquals("Cannot open " + bad + ": the file " + bad + " cannot be read", message(frame));
		} finally {
			Jobs.dispose(frame);
		}
	}

	/** The status bar's message. */
	static String message(MainFrame frame) throws Exception {
		// The status message is the tooltip of the first JLabel that has one; the result is null
		// when none does.
		return Jobs.edt(() -> {
			for (Component c : frame.getStatusBar().getComponents())
				if (c instanceof JLabel && ((JLabel) c).getToolTipText() != null) return ((JLabel) c).getToolTipText();
			return null;
		});
	}
}
