/*
 * Turns an element-declaration term into an ElementTerm that carries the current scope and the
 * particle's occurrence bounds; any other kind of term yields null.
 */
package ca.melrara.schema.parse;

import ca.melrara.contentmodel.ElementTerm;
import ca.melrara.contentmodel.Term;
import ca.melrara.schema.scope.ScopeStack;
import ca.melrara.schema.visit.TermHandler;

import com.sun.xml.xsom.XSElementDecl;
import com.sun.xml.xsom.XSTerm;

import java.math.BigInteger;

public final class ElementTermHandler implements TermHandler
{
	@Override
	public final Term process(ScopeStack scope, XSTerm xsterm, BigInteger minOccurs, BigInteger maxOccurs)
	{
		XSElementDecl xselem;
		if ((xselem = xsterm.asElementDecl()) == null) return null;	// shouldn't happen
		
		// The scope is passed as it stands, so the term sees the names the enclosing handlers have
		// pushed.
		return new ElementTerm(scope, xselem, minOccurs, maxOccurs);
	}
}
