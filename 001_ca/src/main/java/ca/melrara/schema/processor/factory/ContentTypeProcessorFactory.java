/*
 * Singleton that maps an XSOM content type to a new handler on each call: empty content gets a
 * NoContentHandler, and particle content gets a ParticleHandler. The single instance lives in a
 * package-level holder class and is created when that holder is first initialised.
 */
package ca.melrara.schema.processor.factory;

import ca.melrara.plugin.Log;
import ca.melrara.schema.parse.NoContentHandler;
import ca.melrara.schema.parse.ParticleHandler;
import ca.melrara.schema.visit.ContentTypeHandler;
import ca.melrara.schema.processor.api.ContentTypeProcessorProvider;

import com.sun.xml.xsom.XSContentType;
import com.sun.xml.xsom.XSParticle;

public class ContentTypeProcessorFactory implements ContentTypeProcessorProvider {

	ContentTypeProcessorFactory() {
	}

	/**
	 * Lazy init on demand using nested static class. This gives thread safety...
	 */
	public static ContentTypeProcessorFactory getInstance() {
		return ContentTypeProcessorFactoryHolder.INSTANCE;
	}

	@Override
	public final ContentTypeHandler getContentTypeProcessor(
			final XSContentType xsContentType) {
		// Null input, or a content type that is neither empty nor a particle, yields null. Only
		// the second case is logged, so callers have to null-check the result.
		ContentTypeHandler contentTypeProcessor = null;
		if (xsContentType != null) {
			final XSContentType empty;
			final XSParticle particle;
			if ((empty = xsContentType.asEmpty()) != null) {
				contentTypeProcessor = new NoContentHandler();
			} else {
				if ((particle = xsContentType.asParticle()) != null) {
					contentTypeProcessor = new ParticleHandler();
				} else {
					Log.write(getClass().getSimpleName()
							+ ".getContentTypeProcessor() - got an unexpected XSContentType - "
							+ xsContentType.getClass().getSimpleName());
				}
			}
		}
		return contentTypeProcessor;
	}
}
