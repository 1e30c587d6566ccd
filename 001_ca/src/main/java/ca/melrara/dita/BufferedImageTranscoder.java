package ca.melrara.dita;

import java.awt.image.BufferedImage;

import org.apache.batik.transcoder.TranscoderOutput;
import org.apache.batik.transcoder.image.ImageTranscoder;

/**
 * Performs the composite actions of an ImageTranscoder and a BufferedImage.
 * 
 * This enables application-specific disposition of the target raster by exposing a
 * writeImage implementation that interfaces to an external BufferedImage assignment.
 */
public final class BufferedImageTranscoder extends ImageTranscoder {

	private BufferedImage image;
	
	protected BufferedImageTranscoder() {
		super();
	}

	/**
	 * ARGB keeps the SVG's transparent areas.
	 */
	public final BufferedImage createImage(int width, int height) {
		return new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
	}
	
	/**
	 * The output argument is ignored, which is why callers can pass a null TranscoderOutput.
	 */
	public final void writeImage(BufferedImage img, TranscoderOutput output) {
		image = img;
	}

	/**
	 * @return the bufferedImage
	 */
	public final BufferedImage getImage() {
		// Null until a transcode has succeeded.
		return image;
	}
}
