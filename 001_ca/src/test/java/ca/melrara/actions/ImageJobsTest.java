/*
 * Drives the editor's image paths end to end through real Swing windows: the Insert Image dialog,
 * a pasted BufferedImage, a dropped uri-list, and a topic whose image is embedded as Base64 inside
 * alt/foreign. Each test opens a MainFrame through Jobs.window. It then does its UI work on the
 * event thread through Jobs.edt, or queues it with Jobs.fire and Jobs.press, and calls Jobs.settle
 * before reading the document tree with the recursive image finder. Each frame is disposed in a
 * finally block, so a failed assertion does not leave a window on Codex's window list for the next
 * test.
 */
package ca.melrara.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ca.melrara.caret.Bias;
import ca.melrara.caret.TextPosition;
import ca.melrara.editor.TransferFlowLoader;
import ca.melrara.element_handler.NodeHandlerFactory;
import ca.melrara.html.element.ImageElement;
import ca.melrara.richtext.block.Node2;
import ca.melrara.richtext.block.ParentNode;
import ca.melrara.validation.ValidatedTextField;
import ca.melrara.window.EditorPane;
import ca.melrara.window.MainFrame;

import java.awt.Component;
import java.awt.Container;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Images from a window opened behind the licence gate: the dialog, paste and drop, embedded images on save. */
class ImageJobsTest {
	/**
	 * JUnit makes a fresh folder for each test; the documents, the SVG and the PNGs are written
	 * here, so relative hrefs resolve against it.
	 */
	@TempDir
	File dir;

	/**
	 * Depth-first search for the first ImageElement, checking the node itself before its children;
	 * it returns null when the subtree holds none. Children are visited in childIterator order, so
	 * the first image in that order wins.
	 */
	static ImageElement image(Node2 node) {
		if (node instanceof ImageElement) return (ImageElement) node;
		// Only a ParentNode is walked into; any other node that is not an image ends its branch
		// with null.
		if (node instanceof ParentNode)
			for (Iterator<Node2> i = ((ParentNode) node).childIterator(); i.hasNext();) {
				final ImageElement e = image(i.next());
				if (e != null) return e;
			}
		return null;
	}

	/**
	 * Collects the components of the given type below c into out and returns out. A matching
	 * component is not searched further, while non-matching containers are recursed into. The
	 * order follows getComponents, which the caller relies on when it takes boxes.get(0) and
	 * boxes.get(1).
	 */
	static <T> List<T> all(Container c, Class<T> type, List<T> out) {
		for (Component child : c.getComponents())
			if (type.isInstance(child)) out.add(type.cast(child));
			else if (child instanceof Container) all((Container) child, type, out);
		return out;
	}

	@Test
	void insertImageDialogInsertsAShownImage() throws Exception {
		// The picture is a 40 by 20 SVG rather than a raster file, so the final isBlank check
		// covers SVG rendering.
		Files.write(new File(dir, "pic.svg").toPath(), ("<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"40\" height=\"20\">"
				+ "<rect width=\"40\" height=\"20\" fill=\"red\"/></svg>").getBytes(StandardCharsets.UTF_8));
		final MainFrame frame = Jobs.window(Jobs.topic(dir, "t.dita", "Images"));
		try {
			Jobs.edt(() -> {
				// The caret is placed before the dialog opens so that the inserted image has a
				// target position.
				frame.getActiveDocument().interaction.setSelectionAt(new TextPosition(3, Bias.LEADING));
				return null;
			});
			// fire queues the action with invokeLater, so this thread stays free to wait for the
			// modal dialog; Jobs.shown then polls until a dialog holding a ValidatedTextField is
			// showing.
			Jobs.fire(frame, frame.actions.getInsertImageAction());
			final ValidatedTextField field = Jobs.shown(ValidatedTextField.class);
			final JButton ok = Jobs.edt(() -> {
				// The dialog is the field's window ancestor; its content pane holds the combo
				// boxes and buttons searched below.
				final Container pane = ((JDialog) SwingUtilities.getWindowAncestor(field)).getContentPane();
				// text that is no URI is refused by the validator, and OK stays disabled
				field.setText("pic one.svg");
				// The first two combo boxes in component order are taken as placement and
				// alignment, which matches the attributes asserted at the end.
				final List<JComboBox> boxes = all(pane, JComboBox.class, new ArrayList<JComboBox>());
				boxes.get(0).setSelectedItem("Break");
				boxes.get(1).setSelectedItem("Right");
				// The OK button is picked by its text and returned, so that its enabled state can
				// be checked outside the event thread.
				return all(pane, JButton.class, new ArrayList<JButton>()).stream().filter(b -> "OK".equals(b.getText())).findFirst().get();
			});
			assertFalse(ok.isEnabled());
			// Browse gives the file's absolute URI, kept relative under the Relative option
			Jobs.press("Browse...");
			// Browse opens a JFileChooser as a second modal dialog, and shown waits for it the
			// same way as for the first.
			final JFileChooser chooser = Jobs.shown(JFileChooser.class);
			Jobs.edt(() -> {
				chooser.setSelectedFile(new File(dir, "pic.svg"));
				chooser.approveSelection();
				return null;
			});
			// Settling lets the chooser's answer reach the field and the validator re-enable OK
			// before OK is checked.
			Jobs.settle();
			assertTrue(ok.isEnabled());
			Jobs.press("OK");
			Jobs.settle();
			final ImageElement image = Jobs.edt(() -> image(frame.getActiveDocument().getRootElement()));
			assertNotNull(image, "an image element is in the document");
			// The chooser gave an absolute URI; the stored href is just the file name because the
			// SVG sits in the document's own folder.
			assertEquals("pic.svg", image.getAttribute("href"), "made relative to the document's folder");
			assertEquals("break", image.getAttribute("placement"));
			assertEquals("right", image.getAttribute("align"));
			assertFalse(Jobs.edt(image::isBlank), "the view shows the SVG, drawn through Batik");
		} finally {
			Jobs.dispose(frame);
		}
	}

	@Test
	void embeddedImageIsWrittenOnSaveAndReadBack() throws Exception {
		// A blank 16 by 8 PNG is MIME-Base64 encoded, which adds line breaks, and is placed as an
		// img inside alt/foreign beside a MathML fragment.
		final ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(16, 8, BufferedImage.TYPE_INT_RGB), "png", png);
		final File file = new File(dir, "e.dita");
		Files.write(file.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<topic id=\"e\"><title>E</title><body><p>"
				+ "<image><alt><foreign><img format=\"png\">" + Base64.getMimeEncoder().encodeToString(png.toByteArray())
				+ "</img><math><mi>x</mi></math></foreign></alt></image></p></body></topic>\n").getBytes(StandardCharsets.UTF_8));
		final MainFrame frame = Jobs.window(file);
		try {
			final ImageElement shown = Jobs.edt(() -> image(frame.getActiveDocument().getRootElement()));
			assertNotNull(shown.getEmbeddedImage(), "the embedded image is shown");
			// Saving writes the embedded image to a file and sets href on the same element object
			// held in shown, so href is read only after settle.
			Jobs.fire(frame, frame.actions.getSaveAction());
			Jobs.settle();
			final String href = shown.getAttribute("href");
			assertNotNull(href, "the saved image is named in the element");
			assertTrue(new File(dir, href).isFile(), href);
			final String saved = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
			// The saved XML must have lost the img element but kept its math sibling, so that only
			// the embedded data was moved out.
			assertFalse(saved.contains("<img"), saved);
			assertTrue(saved.contains("<math>"), saved);
			// no placeholder text in the element-only image and foreign, so the saved topic is valid
			assertTrue(NodeHandlerFactory.open(file.toURI()).isValid(), saved);
		} finally {
			Jobs.dispose(frame);
		}
		// A second window opens the saved file from disk, so the image comes back through its href
		// rather than from memory.
		final MainFrame again = Jobs.window(file);
		try {
			final ImageElement read = Jobs.edt(() -> image(again.getActiveDocument().getRootElement()));
			assertFalse(read.isBlank(), "the written image is read back");
		} finally {
			Jobs.dispose(again);
		}
	}

	/** A transferable of one flavour, as the clipboard or a drop hands it over. */
	static Transferable of(DataFlavor flavor, Object data) {
		// The anonymous Transferable offers exactly one flavour; asking for any other throws
		// UnsupportedFlavorException.
		return new Transferable() {
			public DataFlavor[] getTransferDataFlavors() {
				return new DataFlavor[] { flavor };
			}

			public boolean isDataFlavorSupported(DataFlavor f) {
				return flavor.equals(f);
			}

			public Object getTransferData(DataFlavor f) throws UnsupportedFlavorException {
				if (!flavor.equals(f)) throw new UnsupportedFlavorException(f);
				return data;
			}
		};
	}

	@Test
	void pastedOrDroppedPngBecomesAnImage() throws Exception {
		// The 12 by 6 PNG on disk is for the drop; the paste uses a separate 10 by 5 image held in
		// memory.
		final File png = new File(dir, "drop.png");
		ImageIO.write(new BufferedImage(12, 6, BufferedImage.TYPE_INT_RGB), "png", png);
		final MainFrame frame = Jobs.window(Jobs.topic(dir, "p.dita", "Paste"));
		try {
			final EditorPane pane = frame.getActiveDocument();
			final ImageElement pasted = Jobs.edt(() -> {
				pane.interaction.setSelectionAt(new TextPosition(3, Bias.LEADING));
				// importData must return true, meaning the pane's TransferHandler accepted
				// imageFlavor; the new element is read back in the same event-thread call.
				assertTrue(pane.getTransferHandler().importData(new TransferHandler.TransferSupport(pane,
						of(DataFlavor.imageFlavor, new BufferedImage(10, 5, BufferedImage.TYPE_INT_RGB)))));
				return image(pane.getRootElement());
			});
			assertNotNull(pasted, "a pasted image becomes an image element");
			assertFalse(pasted.isBlank());
			// its temporary file is copied beside the document on save
			Jobs.fire(frame, frame.actions.getSaveAction());
			Jobs.settle();
			// href is read after the save, and a file of that name must now exist in the
			// document's folder.
			assertTrue(new File(dir, pasted.getAttribute("href")).isFile(), pasted.getAttribute("href"));

			// a file dropped from the desktop comes as a text/uri-list
			final Reader uris = new InputStreamReader(new ByteArrayInputStream((png.toURI() + "\r\n").getBytes(StandardCharsets.US_ASCII)));
			// fromTransferable only turns the data into nodes without inserting them, so the first
			// returned node is checked directly.
			final List<Node2> dropped = Jobs.edt(() -> TransferFlowLoader.fromTransferable(pane,
					of(new DataFlavor("text/uri-list;class=java.io.Reader"), uris)));
			// The href kept for a drop is the absolute file URL, not made relative as the dialog's
			// choice was.
			assertEquals(png.toURI().toURL().toExternalForm(), dropped.get(0).getAttribute("href"));
			assertTrue(dropped.get(0) instanceof ImageElement);
		} finally {
			Jobs.dispose(frame);
		}
	}
}
