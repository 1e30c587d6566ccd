package ca.melrara.contentmodel;

import ca.melrara.schema.scope.ScopeStack;

import java.math.BigInteger;
import java.util.List;
import java.util.Vector;

/**
 * Term that can be any XML element.
 */
public final class AnyTerm extends ElementTerm {

	 /**
     * @see Term#Term(BigInteger, BigInteger)
     */
    public AnyTerm(ScopeStack scopes, BigInteger minOccurs, BigInteger maxOccurs) {
        // Wildcard terms have no element declaration.
        super(scopes, null, minOccurs, maxOccurs);
    }

    @Override
    public final String getElementName() {
        // "*" is only a label. match never compares names, so every token is accepted.
        return "*";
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
    public final int match(TokenCursor cursor) {
    	int result = 3;
        // Mark for backtracking.
    	cursor.mark();
        int matchCount = 0;
        int minOccurs = this.minOccurs.intValue(); // Guaranteed not to exceed the range of a 32-bit signed integer.
        int maxOccurs = Term.UNBOUNDED.equals(this.maxOccurs) ? Integer.MAX_VALUE : this.maxOccurs.intValue();

        // Any remaining token matches.
        while ((cursor.peek() != null) && (matchCount < maxOccurs)) {
            ++matchCount;
            // Consume the next token.
            cursor.advance();
        }

        // minOccurs 0 with no input gives 2. minOccurs 3 with only two tokens left rewinds and
        // gives 3.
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
            cursor.reset();
        }

        return result;
    }
    
	/**
	 * Calculate the shortest list of ways a content model may be completed.
	 * 
	 * @return  Always returns an empty list.
	 */
    @Override
    public final List<List<String>> expand() {
		// No defaults may be assumed.
    	return new Vector<List<String>>();
    }
}
