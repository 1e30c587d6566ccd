package ca.melrara.schema.visit;

import ca.melrara.contentmodel.Term;
import ca.melrara.schema.scope.ScopeStack;

import com.sun.xml.xsom.XSTerm;

import java.math.BigInteger;

/**
 * Converts an {@link XSTerm} (an element declaration, wildcard,
 * model group or model group declaration) into a {@link Term}.
 *
 */
public interface TermHandler
{
	/**
	 * @param scope the current {@link ScopeStack}
	 * @param xsterm the {@link XSTerm} to convert
	 * @param minOccurs how many times this {@link XSTerm} appears in the parent
	 * @param maxOccurs how many times this {@link XSTerm} can appear in the parent
	 * @return the converted {@link Term}, or null
	 */
	Term process(ScopeStack scope, XSTerm xsterm, BigInteger minOccurs, BigInteger maxOccurs);
}
