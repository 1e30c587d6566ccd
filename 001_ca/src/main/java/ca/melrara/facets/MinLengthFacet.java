package ca.melrara.facets;

import ca.melrara.plugin.Log;

import com.sun.xml.xsom.XSFacet;

import java.util.List;

/**
 * Contains a minimum length for attribute value or element content.
 */
public final class MinLengthFacet implements Facet {
	
	/**
	 * Value is a minimum length - number of characters.
	 */
	private int minLength;
	
	public MinLengthFacet(List<XSFacet> facets) {
		super();
		
		// Only the first facet in the list is read, and an empty list makes get(0) throw
		// IndexOutOfBoundsException.
		String lengthStr = facets.get(0).getValue().value;
		
		try {
			// For example "5" gives 5, while "abc" or "" fall back to -1.
			minLength = Integer.parseInt(lengthStr);
		}
		catch (NumberFormatException ex) {
			// Fall back to -1 when the value is not a number.
			minLength = -1;
			
			Log.write(getClass().getSimpleName() + " constructor got an illegal number: " + lengthStr); 
		}
	}

	/**
	 * Get the minimum number of acceptable characters.
	 * 
	 * @return  Returns the minimum legal number of characters, or -1 if the facet value was not a number.
	 */
	public final int getMinLength() {
		return minLength;
	}

	/**
	 * String representation of this object.
	 */
	@Override
	public final String toString() {
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append("minLength: ");
		stringBuilder.append(minLength);
		
		return stringBuilder.toString();
	}
}
