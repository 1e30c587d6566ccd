/*
 * Unwraps a named model group declaration and converts its group through a new ModelGroupHandler,
 * passing on the same scope and occurrence bounds. A declaration with no group is logged and
 * yields null.
 */
package ca.melrara.schema.parse;

import ca.melrara.plugin.Log;
import ca.melrara.contentmodel.Term;
import ca.melrara.schema.scope.ScopeStack;
import ca.melrara.schema.visit.TermHandler;

import com.sun.xml.xsom.XSModelGroup;
import com.sun.xml.xsom.XSModelGroupDecl;
import com.sun.xml.xsom.XSTerm;

import java.math.BigInteger;

public final class ModelGroupDeclHandler implements TermHandler
{
	@Override
	public final Term process(ScopeStack scope, XSTerm xsterm, BigInteger minOccurs, BigInteger maxOccurs)
	{
		// The factory must route only model group declarations here, since the result is
		// dereferenced directly.
		XSModelGroupDecl xsmdecl = xsterm.asModelGroupDecl();
		XSModelGroup xsmodel = xsmdecl.getModelGroup();
		if (xsmodel != null) return new ModelGroupHandler().process(scope, xsmodel, minOccurs, maxOccurs);

		Log.write(this.getClass().getSimpleName()+".process() - got an XSModelGroupDecl with no XSGroup - "+xsterm.getClass().getSimpleName());
		return null;
	}
}
