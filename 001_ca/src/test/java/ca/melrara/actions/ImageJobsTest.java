package ca.melrara.actions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ca.melrara.caret.Bias;
import ca.melrara.caret.TextPosition;
import ca.melrara.html.element.ImageElement;
import ca.melrara.richtext.block.Node2;
import ca.melrara.richtext.block.ParentNode;
import ca.melrara.validation.ValidatedTextField;
import ca.melrara.window.MainFrame;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Iterator;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Insert image from a window opened behind the licence gate. */
class ImageJobsTest {
	@TempDir
	File dir;

	static ImageElement image(Node2 node) {
		if (node instanceof ImageElement) return (ImageElement) node;
		if (node instanceof ParentNode)
			for (Iterator<Node2> i = ((ParentNode) node).childIterator(); i.hasNext();) {
				final ImageElement e = image(i.next());
				if (e != null) return e;
			}
		return null;
	}

	@Test
	void insertImageDialogInsertsAShownImage() throws Exception {
		ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "png", new File(dir, "pic.png"));
		final MainFrame frame = Jobs.window(Jobs.topic(dir, "t.dita", "Images"));
		try {
			Jobs.edt(() -> {
				frame.getActiveDocument().interaction.setSelectionAt(new TextPosition(3, Bias.LEADING));
				return null;
			});
			Jobs.fire(frame, frame.actions.getInsertImageAction());
			final ValidatedTextField field = Jobs.shown(ValidatedTextField.class);
			Jobs.edt(() -> {
				field.setText("pic.png");
				field.getInputVerifier().verify(field);
				return null;
			});
			Jobs.press("OK");
			Jobs.settle();
			final ImageElement image = Jobs.edt(() -> image(frame.getActiveDocument().getRootElement()));
			assertNotNull(image, "an image element is in the document");
			assertEquals("pic.png", image.getAttribute("href"));
			assertFalse(Jobs.edt(image::isBlank), "the view shows the image");
		} finally {
			Jobs.dispose(frame);
		}
	}
}
