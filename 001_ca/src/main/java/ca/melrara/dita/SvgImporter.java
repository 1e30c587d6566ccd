/*
 * Renders SVG, from a URI or from bytes, to an ARGB BufferedImage through BufferedImageTranscoder,
 * which keeps the rendered raster in place of writing it to an output.
 */
package ca.melrara.dita;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URI;

import org.apache.batik.transcoder.TranscoderException;
import org.apache.batik.transcoder.TranscoderInput;

import ca.melrara.plugin.Log;

/**
 * Imports an SVG graphic as a BufferedImage.
 */
public class SvgImporter {
	private SvgImporter(){}
	
	/**
	 * 
	 * @param fileUri
	 * @return the rendered image, or null if transcoding failed
	 */
	public static BufferedImage importUri(URI fileUri) {
		// The output argument is null because writeImage only stores the image. On failure the
		// error is logged, and getImage then returns null if no image was stored.
		BufferedImageTranscoder transcoder = new BufferedImageTranscoder();
		try {
			TranscoderInput ti = new TranscoderInput(fileUri.toASCIIString());
			transcoder.transcode(ti, null);
		} catch (TranscoderException e) {
			String message = e.getMessage();
			// Some TranscoderExceptions carry only a wrapped exception, so its message is logged
			// instead.
			if (message == null)
				message = e.getException().getMessage();
			Log.write(SvgImporter.class.getSimpleName() + ".importImage threw an exception.\n" + message);
		}

		return transcoder.getImage();
	}

	/**
	 * 
	 * @param xmlData
	 * @return the rendered image, or null if transcoding failed
	 */
	public static BufferedImage importBytes(final byte xmlData[]) {
		BufferedImageTranscoder transcoder = new BufferedImageTranscoder();
		try (ByteArrayInputStream input = new ByteArrayInputStream(xmlData)) {				
			TranscoderInput svgInput = new TranscoderInput(input);
			transcoder.transcode(svgInput, null);
		} catch (TranscoderException | IOException e) {				
			Log.write(SvgImporter.class.getSimpleName() + ".importImage threw an exception.\n" + e.getMessage());
		}			
		return transcoder.getImage();
	}
}
