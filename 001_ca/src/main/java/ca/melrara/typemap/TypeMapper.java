package ca.melrara.typemap;

import ca.melrara.plugin.Log;
import ca.melrara.schema.element.Attribute;
import ca.melrara.facets.EnumerationFacet;
import ca.melrara.xsd.facet.AndFacet;
import ca.melrara.xsd.facet.DefaultFacet;
import ca.melrara.xsd.facet.ExclusiveMaxFacet;
import ca.melrara.xsd.facet.FacetNode;
import ca.melrara.xsd.facet.FacetRoot;
import ca.melrara.xsd.facet.InclusiveMinFacet;
import ca.melrara.xsd.facet.LengthFacet;
import ca.melrara.xsd.facet.OrFacet;
import ca.melrara.xsd.facet.SimpleFacet;
import ca.melrara.xsd.facet.YearPatternFacet;

import com.sun.xml.xsom.XSAttributeDecl;
import com.sun.xml.xsom.XSAttributeUse;
import com.sun.xml.xsom.XSFacet;
import com.sun.xml.xsom.XSListSimpleType;
import com.sun.xml.xsom.XSRestrictionSimpleType;
import com.sun.xml.xsom.XSSimpleType;
import com.sun.xml.xsom.XSUnionSimpleType;
import com.sun.xml.xsom.XmlString;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.xml.XMLConstants;

/**
 * Makes sense of facet collections for the various type values and signals producers of a list of values
 * or considerations to be made.
 */
public class TypeMapper {
	
	/**
	 * Map an XSD-parsed attribute (name-value) to a list of facets denoting constraints and additional 
	 * information.
	 * 
	 * @param xsdAttribute - Non-null XSD attribute.
	 *
	 * @return - Returns an Attribute describing the XSD attribute.
	 */
	public Attribute convertAttribute(XSAttributeUse xsdAttribute) {
		XSAttributeDecl attributeDecl = xsdAttribute.getDecl();
		XmlString defaultVal = attributeDecl.getDefaultValue();
		XmlString fixedVal = attributeDecl.getFixedValue();
	
		// A missing default or fixed value is passed on as null, not as an empty string.
		String defaultStr = defaultVal == null ? null : defaultVal.value;
		String fixedStr = fixedVal == null ? null : fixedVal.value;
		Attribute attrInfo = new Attribute(attributeDecl.getName(), 
               defaultStr,
               fixedStr,
			   xsdAttribute.isRequired());
		
		XSSimpleType attributeType = attributeDecl.getType();
		
		// Info may be null when the type is not supported, for example a list type.
		attrInfo.setInfo(this.convertSimpleType(attributeType));
		
		return attrInfo;
	}	
	
	/**
	 * Convert a simple type to an abstracted facet.
	 * 
	 * @param xsdType
	 *            - Simple type to be processed.
	 * 
	 * @return - Returns null if processing fails or a FacetNode instance if it didn't.
	 */
	private FacetNode convertSimpleType(XSSimpleType xsdType) {
		FacetNode facetNode = null;
		
		// The first test that holds decides the branch, so a type that passes several tests is
		// handled by the earliest of them.
		if (xsdType.isList()) {
			facetNode = processSimpleList(xsdType.asList());
		}
		else if (xsdType.isPrimitive()) {
			facetNode = processSimplePrimitive(xsdType);
		}
		else if (xsdType.isRestriction()) {
			facetNode = processSimpleRestriction(xsdType.asRestriction());
		}
		else if (xsdType.isUnion()) {
			facetNode = processSimpleUnion(xsdType.asUnion());
		}
		else {
			Log.write(getClass().getSimpleName() + ".processSimpleType() - unknown simple type " + xsdType.getClass().getSimpleName());
		}
		
		return facetNode;
	}
	
	/**
	 * Processes a list simple type; lists are not supported.
	 * 
	 * @param xsdList  - Non-null XSD list.
	 * 
	 * @return  - Always returns null. 
	 */
	private FacetNode processSimpleList(XSListSimpleType xsdList) {
		Log.write(getClass().getSimpleName() + ".processSimpleList() - not implemented for DITA 1.2.");
		return null;
	}
	
	/**
	 * Processes a primitive simple type.
	 * 
	 * @param xsdSimple  - Non-null primitive simple type.
	 * 
	 * @return  - Returns null if type is not supported and not null if it is. 
	 */
	private FacetNode processSimplePrimitive(XSSimpleType xsdSimple) {
		FacetNode facetNode = null;
		XSSimpleType ancestor = xsdSimple.getPrimitiveType();
		
		if (ancestor != xsdSimple) {
			facetNode = convertSimpleType(ancestor);
		}
		else {
			// No ancestor to process.
			XSRestrictionSimpleType restriction = xsdSimple.asRestriction();
			
			if (restriction != null) {
				facetNode = processSimpleRestriction(restriction);
			}
			else {
				Log.write(getClass().getSimpleName() + ".processSimplePrimitive() - ancestor same as original.");
			}
		}
		
		return facetNode;
	}

	/**
	 * Processes a restriction on a simple type.
	 * 
	 * @param xsdSimple  - Non-null restriction simple type.
	 * 
	 * @return  - Returns null if type is not supported and not null if it is. 
	 */
	private static FacetNode processSimpleRestriction(XSRestrictionSimpleType xsdSimple) {
		FacetNode facetNode = null;
		List<FacetNode> typeFacets = new Vector<FacetNode>();
		
		// Deal with special case XSD types.
		if (XMLConstants.W3C_XML_SCHEMA_NS_URI.equals(xsdSimple.getTargetNamespace())) {
			FacetNode specialFacet = null;
			// Lower-casing lets "gYear", "ID" and "NMTOKEN" match the lower-case labels. Any other
			// built-in name falls through without a special facet.
			String typeName = xsdSimple.getName().toLowerCase();
			
			switch (typeName) {
			case "gyear":
				specialFacet = new YearPatternFacet();
				break;
			case "id":
				specialFacet = new DefaultFacet();
				break;
			case "nmtoken":
				specialFacet = new InclusiveMinFacet();
				break;
			case "nmtokens":
				specialFacet = new ExclusiveMaxFacet();
				break;
			case "language":
			case "string":
				// No additional constraints.
				break;
			}
			
			if (specialFacet != null) {
				typeFacets.add(specialFacet);
			}
		}

		Collection<? extends XSFacet> declaredFacets = xsdSimple.getDeclaredFacets();
		
		if ((declaredFacets != null) && (!declaredFacets.isEmpty())) {
			// An enumeration replaces all other facets of the type.
			List<XSFacet> enumFacets = xsdSimple.getDeclaredFacets(XSFacet.FACET_ENUMERATION);
			
			if ((enumFacets != null) && (!enumFacets.isEmpty())) {
				EnumerationFacet enumFacet = new EnumerationFacet(enumFacets);
				
				Set<String> enumVals = enumFacet.getValues();
				
				if ((enumVals != null) && (!enumVals.isEmpty())) {
					// An enumeration holding only the empty string yields no facet.
					if ((enumVals.size() != 1) || (!enumVals.contains(""))) {
						facetNode = new FacetRoot(enumFacet);
					}
					else {
						facetNode = null;
					}
				}
				else {
					facetNode = null;
				}

				return facetNode;
			}

			// Only minLength facets feed the LengthFacet; other length facets are not read here.
			List<XSFacet> lengthFacets = xsdSimple.getDeclaredFacets(XSFacet.FACET_MINLENGTH);
			
			if ((lengthFacets != null) && (!lengthFacets.isEmpty())) {
				typeFacets.add(new LengthFacet(lengthFacets));
			}

			List<XSFacet> patternFacets = xsdSimple.getDeclaredFacets(XSFacet.FACET_PATTERN);
			
			if ((patternFacets != null) && (!patternFacets.isEmpty())) {
				typeFacets.add(new ca.melrara.xsd.facet.EnumerationFacet(patternFacets));
			}
			
			// SimpleFacet stands for "no constraint", so outside the enumeration path this method
			// never returns null.
			if (typeFacets.isEmpty()) {
				facetNode = new SimpleFacet();
			}
			else if (typeFacets.size() == 1) {
				facetNode = typeFacets.get(0);
			}
			else {
				// Create an AND-junction.
				facetNode = new AndFacet(typeFacets);
			} 
		}
		else {
			// No declared facets.
			if (typeFacets.isEmpty()) {
				facetNode = new SimpleFacet();
			}
			else if (typeFacets.size() == 1) {
				facetNode = typeFacets.get(0);
			}
			else {
				// Create an AND-junction.
				facetNode = new AndFacet(typeFacets);
			}
		}
		
		return facetNode;
	}
	
	/**
	 * Processes a union of type restrictions.
	 * 
	 * @param xsdUnion  - Non-null union simple type.
	 * 
	 * @return  - Returns the single member facet or an OrFacet binding all member facets. 
	 */
	private FacetNode processSimpleUnion(XSUnionSimpleType xsdUnion) {
		FacetNode facetNode = null;
		List<FacetNode> unionFacets = new Vector<FacetNode>();
		
		for (int i = 0; i < xsdUnion.getMemberSize(); i++) {
			FacetNode childFacet = convertSimpleType(xsdUnion.getMember(i));
			
			// Members that convert to null are dropped instead of failing the whole union.
			if (childFacet != null) {
				unionFacets.add(childFacet);
			}
		}
		
		// Bind the list of union constraints with an OrFacet.
		if (unionFacets.size() == 1) {
			facetNode = unionFacets.get(0);
		}
		else {
			facetNode = new OrFacet(unionFacets);
		}
		
		return facetNode;
	}
}
