/*
 * Handles content types that have no content model; it always returns null, so the element's model
 * is set to null.
 */
package ca.melrara.schema.parse;

import ca.melrara.contentmodel.Term;
import ca.melrara.schema.scope.ScopeStack;
import ca.melrara.schema.visit.ContentTypeHandler;

import com.sun.xml.xsom.XSContentType;

public final class NoContentHandler implements ContentTypeHandler
{
	@Override
	public final Term process(ScopeStack scope, XSContentType xscontent) { return null; }
}
