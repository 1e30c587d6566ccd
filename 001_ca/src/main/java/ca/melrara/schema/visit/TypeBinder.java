package ca.melrara.schema.visit;

import ca.melrara.plugin.Log;
import ca.melrara.contentmodel.Term;
import ca.melrara.schema.element.Element2;
import ca.melrara.schema.scope.ScopeStack;
import ca.melrara.schema.processor.factory.ContentTypeProcessorFactory;
import ca.melrara.typemap.TypeMapper;

import com.sun.xml.xsom.XSAttributeUse;
import com.sun.xml.xsom.XSComplexType;
import com.sun.xml.xsom.XSContentType;
import com.sun.xml.xsom.XSType;

import java.util.Collection;
import java.util.Iterator;

/**
 * {@link TypeBinder} is used to convert an element's
 * {@link XSType} into a {@link Term}.
 * The one we care about here is an {@link XSComplexType} so
 * get its {@link XSContentType} and pass that to
 * the appropriate {@link ContentTypeHandler} via
 * {@link ContentTypeProcessorFactory}. Also get the
 * {@link XSAttributeUse} {@link Collection} and convert each
 * attribute use by directly calling {@link TypeMapper}.
 *
 */
public class TypeBinder
{
	public void bind(ScopeStack scope, XSType xstype, Element2 typedecl)
	{
		XSComplexType xstypecplx;
		// Non-complex types are logged and leave typedecl untouched: no mixed flag, model or
		// attributes.
		if ( (xstypecplx = xstype.asComplexType()) == null)	// shouldn't happen with any complex schemas
		{	// the schema is trying to put builtin or simple elements here, too.
			Log.write(this.getClass().getSimpleName()+".process() for non-XSComplexType - "+xstype.getClass().getSimpleName());
			return;
		}
		// The mixed flag is set whether or not a content model is found.
		typedecl.setMixed(xstypecplx.isMixed());

		XSContentType xscontent = xstypecplx.getContentType();	// includes both complex and simple types!
		
		ContentTypeHandler p = null;
		ContentTypeProcessorFactory factory = ContentTypeProcessorFactory.getInstance();
		// Content with no handler leaves the model unset; attributes are still converted.
		if ( (p = factory.getContentTypeProcessor(xscontent)) != null)
		{
			// The model may be null, for example from NoContentHandler or an empty group.
			Term rootterm = p.process(scope, xscontent);
			typedecl.setModel(rootterm);
		}
		
		Collection<?> xsattrs = xstypecplx.getAttributeUses();
		if (xsattrs != null)
		{
			TypeMapper typemapper = new TypeMapper();
			Iterator<?> xsitr = xsattrs.iterator();
			while (xsitr.hasNext())
			{
				XSAttributeUse xsattruse = (XSAttributeUse) xsitr.next();
				
				// Attribute uses are added in the collection's order; a null collection adds none.
				typedecl.addAttribute(typemapper.convertAttribute(xsattruse));
			}
		}
	}
}
