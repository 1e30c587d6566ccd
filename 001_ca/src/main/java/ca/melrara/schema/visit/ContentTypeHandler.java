/*
 * Contract for turning an XSOM content type into a content-model term, or null.
 */
package ca.melrara.schema.visit;

import ca.melrara.contentmodel.Term;
import ca.melrara.schema.scope.ScopeStack;

import com.sun.xml.xsom.XSContentType;

public interface ContentTypeHandler
{
	Term process(ScopeStack scope, XSContentType xstype);
}
