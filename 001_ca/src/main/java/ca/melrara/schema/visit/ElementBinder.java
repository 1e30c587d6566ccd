package ca.melrara.schema.visit;

import ca.melrara.schema.element.Element2;
import ca.melrara.schema.scope.ScopeStack;
import ca.melrara.schema.processor.factory.TypeProcessorFactory;

import com.sun.xml.xsom.XSElementDecl;
import com.sun.xml.xsom.XSType;

/**
 * {@link ElementBinder} is used to complete an {@link XSElementDecl}
 * which has already been converted to an {@link Element2},
 * using the element's {@link XSType}.
 *
 */
public class ElementBinder
{
	/**
	 * Take the supplied {@link Element2} which was created
	 * from a {@link XSElementDecl} and pass the element's
	 * declared {@link XSType} to the appropriate
	 * {@link TypeBinder} via {@link TypeProcessorFactory}.
	 */
	public void bind(ScopeStack scope, XSElementDecl xselem, Element2 typedecl)
	{
		XSType xstype;
		// An element with no type is left unbound; otherwise the factory's TypeBinder completes
		// typedecl in place.
		if ( (xstype = xselem.getType()) != null)
		{
			TypeProcessorFactory factory = TypeProcessorFactory.getInstance();
			// The factory gives a binder for complex types only; an element of a simple type,
			// such as xs:string, is left unbound.
			TypeBinder processor = factory.getTypeProcessor(xstype);
			if (processor != null)
				processor.bind(scope, xstype, typedecl);
		}
	}
}
