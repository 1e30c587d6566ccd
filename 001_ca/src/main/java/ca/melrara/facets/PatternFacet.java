package ca.melrara.facets;

import com.sun.xml.xsom.XSFacet;

import java.util.List;
import java.util.Vector;

/**
 * Attribute value or element content must conform to syntax identified by a regular expression.
 */
public final class PatternFacet implements Facet {

	/**
	 * Regular expression patterns that must be conformed to (zero or more regular expressions).
	 */
	private final List<String> patterns;
	
	public PatternFacet(List<XSFacet> xsdFacets) {
		super();
		
		// Declaration order is kept and duplicates are not removed, unlike the set used for
		// enumerations.
		patterns = new Vector<String>(xsdFacets.size());
		
		for (XSFacet facet: xsdFacets) {
			patterns.add(facet.getValue().value);
		}
	}

	/**
	 * Get a list of legal patterns.
	 * 
	 * @return  Returns a list of XSD regular expressions that legal values must conform to.
	 */
	public final List<String> getPatterns() {
		return patterns;
	}

	/**
	 * String representation of this object.
	 */
	@Override
	public final String toString() {
		StringBuilder stringBuilder = new StringBuilder();
		// There are no brackets here, so an empty list prints just "pattern: ".
		stringBuilder.append("pattern: ");
		boolean first = true;
		
		for (String patternStr: patterns) {
			if (first == false) {
				stringBuilder.append(", ");
			}
			
			first = false;
			stringBuilder.append(patternStr);
		}
		
		return stringBuilder.toString();
	}
}
