package ca.melrara.schema.parse;

import ca.melrara.plugin.Log;
import ca.melrara.contentmodel.Term;
import ca.melrara.schema.scope.ScopeStack;
import ca.melrara.schema.visit.ContentTypeHandler;
import ca.melrara.schema.visit.TermHandler;
import ca.melrara.schema.processor.factory.TermProcessorFactory;

import com.sun.xml.xsom.XSContentType;
import com.sun.xml.xsom.XSParticle;
import com.sun.xml.xsom.XSTerm;

import java.math.BigInteger;

/*
 * Converts an XSParticle's term (element declaration, wildcard, model group
 * or model group declaration) via the TermHandler chosen by the
 * TermProcessorFactory, passing on the particle's minOccurs and maxOccurs.
 */
public final class ParticleHandler implements ContentTypeHandler
{
	@Override
	public final Term process(ScopeStack scope, XSContentType xscontent)
	{
		XSParticle xsparticle;
		// Only particles are converted; any other content type yields null.
		if ( (xsparticle = xscontent.asParticle()) != null)
		{
			XSTerm xsterm = xsparticle.getTerm();
			BigInteger minOccurs = xsparticle.getMinOccurs();
			BigInteger maxOccurs = xsparticle.getMaxOccurs();
			
			TermProcessorFactory factory = TermProcessorFactory.getInstance();
			TermHandler p = null;
			// Terms the factory has no handler for are logged and yield null.
			if ( (p = factory.getTermProcessor(xsterm)) != null)
			{
				// Each term is handled in a fresh scope, so names it adds never leak into the
				// enclosing content.
				scope.pushScope();
				Term term = p.process(scope, xsterm, minOccurs, maxOccurs);
				scope.popScope();
				return term;
			}
			else Log.write(this.getClass().getSimpleName()+".process() - got an unexpected XSTerm - "+xsterm.getClass().getSimpleName());
		}
		return null;	// ignore non-particles
	}
}
