/*
 * Covers Insert and Edit equation on a topic window. It puts the caret at offset 3 and checks that
 * the Insert menu hides the equation item. Firing Insert shows an error, dismissed with OK, and
 * adds no image. The test then calls insertEquation directly with MathML and an image and checks
 * the embedded image and its MathML. It selects the image, clicks Edit (another error), calls
 * replaceEquation, and checks that only the new MathML remains. Undo and Redo then swap the two
 * equations.
 */
package ca.melrara.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import ca.melrara.editor.ContentEditor;
import ca.melrara.editor.TransferFlowLoader;
import ca.melrara.html.element.GridRow;
import ca.melrara.html.element.ImageElement;
import ca.melrara.window.MainFrame;

import java.awt.Component;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JMenuItem;

import org.w3c.dom.Element;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Insert and Edit equation. With no MathFlow licence file both actions stop at the licence error;
 * behind that check, what the editor dialog accepted goes into the document.
 */
class EquationJobsTest {
	@TempDir
	File dir;

	/**
	 * Encodes the image as PNG bytes, passed along with the image to the actions.
	 */
	static byte[] png(BufferedImage image) throws Exception {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/**
	 * The MathML text of the image's alternate node; for "<math><mi>x</mi></math>" it gives "x".
	 */
	static String math(ImageElement image) {
		return TransferFlowLoader.findAltNode(image).getHandler().getNode().getTextContent();
	}

	@Test
	void equationIsInsertedAndEditedBehindTheLicenceCheck() throws Exception {
		final MainFrame frame = Jobs.window(Jobs.topic(dir, "t.dita", "Equations"));
		try {
			final ContentEditor editor = Jobs.edt(() -> frame.getActiveDocument().interaction);
			final InsertEquationAction insert = (InsertEquationAction) frame.actions.getInsertEquationAction();
			final EditEquationAction edit = (EditEquationAction) frame.actions.getEditEquationAction();
			Jobs.edt(() -> {
				editor.selectRange(3, 3);
				return null;
			});
			// without the licence file the Insert menu hides the item
			assertFalse(Jobs.edt(() -> {
				for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++)
					for (Component c : frame.getJMenuBar().getMenu(i).getMenuComponents())
						if (c instanceof JMenuItem && ((JMenuItem) c).getAction() == insert) {
							// The menu is selected and deselected, as a user opening it would,
							// before the item's visibility is read.
							frame.getJMenuBar().getMenu(i).setSelected(true);
							frame.getJMenuBar().getMenu(i).setSelected(false);
							return c.isVisible();
						}
				throw new AssertionError("no Insert equation item");
			}));
			Jobs.fire(frame, insert);
			// OK dismisses the licence error, after which the document must hold no image.
			Jobs.press("OK");
			Jobs.settle();
			assertNull(Jobs.edt(() -> ImageJobsTest.image(editor.getRootNode())), "no licence, no equation");

			final BufferedImage x = new BufferedImage(20, 10, BufferedImage.TYPE_INT_ARGB);
			Jobs.edt(() -> {
				// Called directly, past the dialog and the licence check, with what the dialog
				// would have accepted.
				insert.insertEquation(frame, "<math><mi>x</mi></math>", x, png(x));
				return null;
			});
			final ImageElement image = Jobs.edt(() -> ImageJobsTest.image(editor.getRootNode()));
			// assertSame shows the very image object passed in is stored.
			assertSame(x, image.getEmbeddedImage());
			assertEquals("x", math(image));

			Jobs.edt(() -> {
				editor.selectNodeRange(image);
				return null;
			});
			Jobs.click(frame, edit);
			// Edit also stops at the licence error, dismissed here before the direct replace.
			Jobs.press("OK");
			final BufferedImage y = new BufferedImage(30, 10, BufferedImage.TYPE_INT_ARGB);
			Jobs.edt(() -> {
				// The alternate node's parent is cast to GridRow, the type replaceEquation takes.
				edit.replaceEquation(editor, image, (GridRow) TransferFlowLoader.findAltNode(image).getParent(),
						"<math><mi>y</mi></math>", y, png(y));
				return null;
			});
			assertSame(y, image.getEmbeddedImage());
			assertEquals("y", math(image));
			final Element dom = (Element) image.getHandler().getNode();
			// Exactly one math element proves the replace removed the old MathML instead of adding
			// beside it.
			assertEquals(1, dom.getElementsByTagName("math").getLength(), "the old MathML is gone from the document");
			assertEquals("y", dom.getElementsByTagName("math").item(0).getTextContent());
			// Undo brings the old equation back, and Redo the new one
			Jobs.fire(frame, frame.actions.getUndoAction());
			Jobs.settle();
			assertSame(x, image.getEmbeddedImage());
			assertEquals("x", math(image));
			Jobs.fire(frame, frame.actions.getRedoAction());
			Jobs.settle();
			assertSame(y, image.getEmbeddedImage());
			assertEquals("y", math(image));
		} finally {
			Jobs.dispose(frame);
		}
	}
}
