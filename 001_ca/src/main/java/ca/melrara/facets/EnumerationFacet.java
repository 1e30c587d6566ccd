package ca.melrara.facets;

import com.sun.xml.xsom.XSFacet;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Contains an enumeration of acceptable values.
 */
public final class EnumerationFacet implements Facet {

	/**
	 * Set of legal value enumerations.
	 */
	private final Set<String> values;
	
	public EnumerationFacet(List<XSFacet> facets) {
		super();
		// TreeSet keeps the values sorted and drops duplicates, so toString lists each value once
		// in natural string order, e.g. "b", "a", "b" prints as "enumeration: (a, b)".
		values = new TreeSet<String>();
		
		for (XSFacet facet: facets) {
			values.add(facet.getValue().value);
		}
	}

	/**
	 * Get the set of enumerated, legal values for this facet.
	 * 
	 * @return  Returns the set of enumerated, legal values for this facet; never returns null.
	 */
	public final Set<String> getValues() {
		// The field itself is returned, so changes made by a caller alter this facet.
		return values;
	}
	
	/**
	 * String representation of this object.
	 */
	@Override
	public final String toString() {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("enumeration: (");
		
		boolean first = true;
		for (String enumVal: values) {
			if (!first) {
				stringBuilder.append(", ");
			}
			
			first = false;
			stringBuilder.append(enumVal);
		}
		
		stringBuilder.append(')');
		
		return stringBuilder.toString();
	}
}
