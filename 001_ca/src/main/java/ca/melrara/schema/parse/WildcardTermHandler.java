/*
 * Turns a wildcard term into an AnyTerm; only the scope and the occurrence bounds reach the
 * AnyTerm, and a term that is not a wildcard yields null.
 */
package ca.melrara.schema.parse;

import ca.melrara.contentmodel.AnyTerm;
import ca.melrara.contentmodel.Term;
import ca.melrara.schema.scope.ScopeStack;
import ca.melrara.schema.visit.TermHandler;

import com.sun.xml.xsom.XSTerm;
import com.sun.xml.xsom.XSWildcard;

import java.math.BigInteger;

public final class WildcardTermHandler implements TermHandler
{
	@Override
	public final Term process(ScopeStack scope, XSTerm xsterm, BigInteger minOccurs, BigInteger maxOccurs)
	{
		XSWildcard xswild;
		if ((xswild = xsterm.asWildcard()) == null) return null;	// shouldn't happen
		
		return new AnyTerm(scope, minOccurs, maxOccurs);
	}
}
