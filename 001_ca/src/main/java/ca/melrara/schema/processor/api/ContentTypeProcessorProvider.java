/*
 * Picks the handler that processes a given XSOM content type.
 */
package ca.melrara.schema.processor.api;

import ca.melrara.schema.visit.ContentTypeHandler;

import com.sun.xml.xsom.XSContentType;

public interface ContentTypeProcessorProvider {
	ContentTypeHandler getContentTypeProcessor(final XSContentType xsContentType);
}
