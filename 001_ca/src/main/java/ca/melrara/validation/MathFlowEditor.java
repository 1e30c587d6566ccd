/*
 * Wraps a MathFlow equation editor dialog that edits MathML taken from an image element. After the
 * user confirms, it keeps the resulting MathML, a rendered image and that image as PNG bytes. The
 * constructor needs a readable license file and tries the structure editor first, falling back to
 * the style editor, so at most one of the two dialog fields is set. Callers may call loadSource to
 * seed the editor, then show, then read getCallbackInfo and the getters; mathML and image are
 * replaced only when the callback value is 1.
 */
package ca.melrara.validation;

import ca.melrara.editor.TransferFlowLoader;
import ca.melrara.richtext.block.Node2;
import ca.melrara.html.element.ImageElement;
import ca.melrara.element_handler.XmlFileTypeAdapter;
import ca.melrara.node_handler.Handler;
import ca.melrara.plugin.AppInfo;
import ca.melrara.plugin.DebugSettings;
import ca.melrara.plugin.Log;

import com.dessci.mathflow.sdk.editor.StructureEditorDialog;
import com.dessci.mathflow.sdk.editor.StyleEditorDialog;
import com.dessci.mathflow.sdk.license.LicenseException;

import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringWriter;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.WindowConstants;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class MathFlowEditor {
	/**
	 * At most one of the two dialogs is non-null, and every method checks the structure dialog
	 * first.
	 */
	private StructureEditorDialog structureDialog = null;
	private StyleEditorDialog styleDialog = null;

	/**
	 * Absolute path of the license file handed to whichever dialog is created.
	 */
	private String filePath = null;
	private Image image = null;
	private String mathML = null;
	/**
	 * PNG encoding of image, produced by show; null before that or when encoding fails.
	 */
	private byte[] pngBytes = null;
	/**
	 * Result code from the last shown dialog; show treats 1 as a confirmed edit.
	 */
	private int callbackInfo;

	/**
	 * LicenseException is thrown without a throws clause, so it is unchecked; it escapes when the
	 * license file is missing or unreadable, or when neither dialog can be created.
	 */
	public MathFlowEditor (JFrame frame) {
		// See if we have a license file
		File licenseFile = AppInfo.getLicenseFile ();
		if (licenseFile.exists () && licenseFile.canRead ()) {
			filePath = licenseFile.getAbsolutePath ();

			// Instantiate a StructureEditorDialog object
			try {
				structureDialog = new StructureEditorDialog (frame, this, filePath, 0);
				structureDialog.setDefaultCloseOperation (WindowConstants.DISPOSE_ON_CLOSE);
				structureDialog.setTitle ("MathFlow Structure Editor");
			}
			catch (LicenseException le1) {Log.write ("Got a LicenseException instantiating a StructureEditorDialog.\n" + le1.getMessage ());}

			// If no structure editor could be created, instantiate a StyleEditorDialog object
			if (structureDialog == null) {
				// Reached only after the structure editor failed with a LicenseException, which
				// was logged and swallowed.
				try {
					styleDialog = new StyleEditorDialog (frame, this, filePath, 0);
					styleDialog.setDefaultCloseOperation (WindowConstants.DISPOSE_ON_CLOSE);
					styleDialog.setTitle ("MathFlow Style Editor");
				}
				catch (LicenseException le2) {
					Log.write ("Got a LicenseException instantiating a StyleEditorDialog.\n" + le2.getMessage ());
					// Debugging is turned off before the second failure propagates to the caller.
					DebugSettings.setDebugEnabled (false);
					throw le2;
				}
			}
		}
		else {throw new LicenseException ("No license file.");}
	}

	public final void show () {
		if (structureDialog != null) {
			structureDialog.show ();
			callbackInfo = structureDialog.getCallbackInfo ();
			// Only a callback value of 1 replaces mathML and image; any other value leaves the
			// previous results in place.
			if (callbackInfo == 1) {
				mathML = structureDialog.getFormattedMathML (1, 1, 0, "", 1);
				this.image = structureDialog.getEquationImage (14, 120, "black", "white", "left", "center", 10, 0, 0, 0);
			}
		}
		else if (styleDialog != null) {
			styleDialog.show ();
			callbackInfo = styleDialog.getCallbackInfo ();
			if (callbackInfo == 1) {
				mathML = styleDialog.getFormattedMathML (1, 1, 0, "", 1);
				this.image = styleDialog.getEquationImage (14, 120, "black", "white", "left", "center", 10, 0, 0, 0);
			}
		}

		// Runs whenever an image is held, including one kept from an earlier call, so the pixel
		// pass and encoding repeat in that case.
		if (image != null) {
			if (image instanceof BufferedImage) {
				// Make white pixels transparent and turn grey pixels into black with a matching alpha
				BufferedImage bufferedImage = (BufferedImage) image;
				// Reused buffer that getPixel fills with the bands; index 3 is treated as alpha.
				int [] pixel = new int [4];
				WritableRaster raster = bufferedImage.getRaster ();
				for (int x = 0; x < raster.getWidth (); x++) {
					for (int y = 0; y < raster.getHeight (); y++) {
						pixel = raster.getPixel (x, y, pixel);
						// Pure white (255,255,255) becomes fully transparent.
						if (pixel [0] == 0xFF && pixel [1] == 0xFF && pixel [2] == 0xFF) {
							pixel [3] = 0;
							raster.setPixel (x, y, pixel);
						}
						else if (pixel [0] > 0 && pixel [0] == pixel [1] && pixel [1] == pixel [2]) {
							// Any other grey level g above 0 becomes black with alpha 255-g, so
							// grey 200 gives black at alpha 55; pure black and coloured pixels are
							// left as they are.
							pixel [3] = 255 - pixel [0];
							pixel [2] = 0;
							pixel [1] = 0;
							pixel [0] = 0;
							raster.setPixel (x, y, pixel);
						}
					}
				}
			}
			// Encoding runs after the pixel pass, so the PNG carries the added transparency.
			pngBytes = encodePng (image);
		}
	}

	public final int getCallbackInfo () {return callbackInfo;}

	/**
	 * Serialises the element's alt node and loads it into whichever dialog exists; it does nothing
	 * when no alt node is found, and a null serialisation is still passed on.
	 */
	public final void loadSource (ImageElement imgElement) {
		Node2 node = TransferFlowLoader.findAltNode (imgElement);
		if (node == null) return;
		String sourceMathMl = serializeMath (node);
		if (structureDialog != null) {structureDialog.setMathML (sourceMathMl);}
		else if (styleDialog != null) {styleDialog.setMathML (sourceMathMl);}
	}

	public final String getMathML () {return mathML;}

	/**
	 * Returns the held image itself when it is already buffered; otherwise it draws a copy into a
	 * screen-compatible image. It expects show to have set an image first.
	 */
	public final BufferedImage getImage () {
		if (image instanceof BufferedImage) return (BufferedImage) image;
		GraphicsEnvironment localGraphicsEnvironment = GraphicsEnvironment.getLocalGraphicsEnvironment ();
		GraphicsDevice defaultScreenDevice = localGraphicsEnvironment.getDefaultScreenDevice ();
		GraphicsConfiguration defaultConfiguration = defaultScreenDevice.getDefaultConfiguration ();
		BufferedImage bufferedImage = defaultConfiguration.createCompatibleImage (image.getWidth (null), image.getHeight (null));
		Graphics graphics = bufferedImage.getGraphics ();
		graphics.drawImage (image, 0, 0, null);
		return bufferedImage;
	}

	public final byte[] getPngBytes () {return pngBytes;}

	/**
	 * Uses the image directly when it is buffered, otherwise it draws it into a screen-compatible
	 * image first; an IOException from ImageIO yields null.
	 */
	private static byte[] encodePng (Image image) {
		BufferedImage bufferedImage = null;
		if (image instanceof BufferedImage) bufferedImage = (BufferedImage) image;
		else {
			GraphicsEnvironment graphicsEnvironment = GraphicsEnvironment.getLocalGraphicsEnvironment ();
			GraphicsDevice graphicsDevice = graphicsEnvironment.getDefaultScreenDevice ();
			GraphicsConfiguration graphicsConfiguration = graphicsDevice.getDefaultConfiguration ();
			bufferedImage = graphicsConfiguration.createCompatibleImage (image.getWidth (null), image.getHeight (null));
			Graphics graphics = bufferedImage.getGraphics ();
			graphics.drawImage (image, 0, 0, null);
		}
		try (ByteArrayOutputStream baos = new ByteArrayOutputStream ()) {
			ImageIO.write (bufferedImage, "png", baos);
			return baos.toByteArray ();
		}
		catch (IOException ie) {return null;}
	}

	/**
	 * Serialises the node's DOM element only when its handler is an XmlFileTypeAdapter and the tag
	 * name is exactly math, so a prefixed m:math is not matched; otherwise, or on any transform
	 * error, it returns null.
	 */
	private static String serializeMath (Node2 block) {
		Element mathElement = null;
		Handler h = block.getHandler ();
		if (h instanceof XmlFileTypeAdapter) {
			final Node n2 = h.getNode ();
			if (n2 instanceof Element) {
				Element n2Element = (Element) n2;
				if ("math".equals (n2Element.getTagName ())) mathElement = n2Element;
			}
		}
		if (mathElement != null) {
			try (StringWriter writer = new StringWriter ()) {
				TransformerFactory transformerFactory = TransformerFactory.newInstance ();
				Transformer transformer = transformerFactory.newTransformer ();
				// Omitting the XML declaration gives a bare math fragment for setMathML.
				transformer.setOutputProperty (OutputKeys.OMIT_XML_DECLARATION, "yes");
				transformer.transform (new DOMSource (mathElement), new StreamResult (writer));
				return writer.toString ();
			}
			catch (Exception e) {return null;}
		}
		return null;
	}
}
