package ca.melrara.contentmodel;

import ca.melrara.schema.element.Element2;
import ca.melrara.schema.scope.ScopeStack;
import ca.melrara.schema.visit.ElementBinder;

import com.sun.xml.xsom.XSElementDecl;

import java.math.BigInteger;
import java.util.List;
import java.util.Vector;

/**
 * Term that represents a single element.
 */
public class ElementTerm extends Term {

	/**
	 * Element described by this term; null if there is no element declaration.
	 */
	private Element2 elementInfo;
	

	/**
	 * @see Term#Term(BigInteger, BigInteger)
     */
    public ElementTerm(ScopeStack scopes, XSElementDecl xsdElement, BigInteger minOccurs, BigInteger maxOccurs) {
		super(minOccurs, maxOccurs);

        // A null declaration leaves elementInfo null, so getElementName returns null unless a
        // subclass overrides it, as AnyTerm does.
        if (xsdElement != null) {
    		// An element already present in the scopes is reused. A new Element2 is created and
    		// registered only when the lookup misses.
    		elementInfo = scopes.lookup(xsdElement.getName());
    		
            if (elementInfo == null) {
            	// Register the current element in the tree.
                ElementBinder elementBinder = new ElementBinder();
                elementInfo = Element2.create(xsdElement);
                // The entry is added before binding, so a lookup of the same name made during bind
                // finds this entry instead of creating another.
                scopes.addEntry(elementInfo);
                // Create attributes.
                elementBinder.bind(scopes, xsdElement, elementInfo);
            }
        }
	}
	

	/**
	 * Get the name of the element contained in this child.
	 * 
	 * @return  Name of the element contained in this child.
	 */
    public String getElementName() {
    	String result = null;
    	
    	if (elementInfo != null) {
    		result = elementInfo.getName();
    	}
    	
    	return result;
    }    

    /**
     * Check the next element (e.g. "ph") of a match input against this term.
     * 
     * @param cursor  Current iterator over the input to be matched.
     * 
     * @return  Returns 1 if the term matched and consumed input, 2 if the term matched without consuming
     *          input, and 3 if the term did not match (the cursor is then restored).
     */
    @Override
    public int match(TokenCursor cursor) {
    	int result = 3;
    	
        // Mark the current position for backtracking.
    	cursor.mark();
    	
        int matchCount = 0;
        int minOccurs = this.minOccurs.intValue(); // Guaranteed not to exceed the range of a 32-bit signed integer.
        int maxOccurs = Term.UNBOUNDED.equals(this.maxOccurs) ? Integer.MAX_VALUE : this.maxOccurs.intValue();
        
        // See if the element matches.
        while (getElementName().equals(cursor.peek()) && (matchCount < maxOccurs)) {
            ++matchCount;
            // Consume the next token.
            cursor.advance();
        }
        
        // With minOccurs 1 and maxOccurs 2, "p p p" consumes two tokens and returns 1, while "q"
        // rewinds and returns 3.
        if ((matchCount == 0) && (minOccurs == 0)) {
            // May be optional.
            result = 2;
            cursor.discardMark();                
        }
        else if ((matchCount != 0) && (matchCount >= minOccurs)) {
            // Matched at least the minimum number of occurrences.
            result = 1;
            cursor.discardMark();                
        }
        else {
        	// No match or too few occurrences.
            cursor.reset();
        }

        return result;
    }
    
	/**
	 * Calculate the shortest list of ways a content model may be completed.
	 * 
	 * @return  Non-null element string result (zero- or more elements), which may be empty if there are no
	 *          more rules to be processed or a single element list or one or more element lists to be
	 *          considered.
	 */
    @Override
    public List<List<String>> expand() {
		// Get the minimum number of instances required.
		List<String> variants = new Vector<String>();
    	// Only the required copies are listed, e.g. minOccurs 2 for "p" gives [[p,p]]. minOccurs 0
    	// gives [[]], which is one empty alternative, not none, so sequence cross products keep
    	// their variants.
    	int minOccurs = this.minOccurs.intValue();
		
		for (int i = 0; i < minOccurs; ++i) {
			variants.add(getElementName());
		}
		
		List<List<String>> result = new Vector<List<String>>();
		result.add(variants);

		return result;
    }
}
