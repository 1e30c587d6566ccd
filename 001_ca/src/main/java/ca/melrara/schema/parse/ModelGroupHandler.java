/*
 * Converts a choice or sequence model group into a ChoiceTerm or SequenceTerm. Each child particle
 * is converted in turn through ParticleHandler, and the results are added in schema order. The
 * children are processed inside a scope that is pushed for the group and popped afterwards, so
 * entries added while converting them are gone once the group is done.
 */
package ca.melrara.schema.parse;

import ca.melrara.plugin.Log;
import ca.melrara.contentmodel.ChoiceTerm;
import ca.melrara.contentmodel.GroupTerm;
import ca.melrara.contentmodel.SequenceTerm;
import ca.melrara.contentmodel.Term;
import ca.melrara.schema.scope.ScopeStack;
import ca.melrara.schema.visit.TermHandler;

import com.sun.xml.xsom.XSModelGroup;
import com.sun.xml.xsom.XSParticle;
import com.sun.xml.xsom.XSTerm;

import java.math.BigInteger;

/*
 * - an XSModelGroup with CHOICE is converted to a ChoiceTerm
 * - an XSModelGroup with SEQUENCE is converted to a SequenceTerm
 */
public final class ModelGroupHandler implements TermHandler
{
	@Override
	public final Term process(ScopeStack scope, XSTerm xsterm, BigInteger minOccurs, BigInteger maxOccurs)
	{
		XSModelGroup xsgroup;
		if ( (xsgroup = xsterm.asModelGroup()) != null)
		{
			scope.pushScope();
			GroupTerm groupterm = null;
			switch (xsgroup.getCompositor())
			{
			case CHOICE: groupterm = new ChoiceTerm(minOccurs, maxOccurs); break;
			case SEQUENCE: groupterm = new SequenceTerm(minOccurs, maxOccurs); break;
			default: Log.write(this.getClass().getSimpleName()+".process() - got an unexpected XSModelGroup compositor - "+xsgroup.getCompositor().name());
			}
			if (groupterm != null)
			{
				for (int c=0; c<xsgroup.getSize(); c++)
				{
					XSParticle xschild = xsgroup.getChild(c);
					Term child = new ParticleHandler().process(scope, xschild);
					groupterm.addChild(child);
				}
			}
			scope.popScope();
			// A group with no counted children, such as an empty sequence, or one with an
			// unsupported compositor such as all, yields null rather than an empty group.
			return (groupterm != null && groupterm.getChildCount() != 0) ? groupterm : null;
		}
		else Log.write(this.getClass().getSimpleName()+".process() - got an unexpected XSTerm - "+xsterm.getClass().getSimpleName());
		return null;
	}
}
