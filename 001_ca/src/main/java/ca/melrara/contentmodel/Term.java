package ca.melrara.contentmodel;

import java.math.BigInteger;
import java.util.List;

/**
 * A single element in a content model. A term may represent a single element in an element's content model, a
 * sequence of terms, or a choice among terms. Terms are converted from XSD content models to
 * facilitate determining if an element's content model conforms and also to calculate shortest content 
 * model completions.
 */
public abstract class Term {
	
    /**
     * Maximum value to signal unbounded maximum occurrences.
     */
	public static final BigInteger UNBOUNDED = BigInteger.valueOf(-1);

	/**
	 * Minimum number of element occurrences (inclusive).
	 */
	protected BigInteger minOccurs;
	
	/**
	 * Maximum number of element occurrences, which may be Term.UNBOUNDED (inclusive).
	 */
	protected BigInteger maxOccurs;
	
	/**
	 * Creates a new instance of this object (used by sub-classes).
	 * 
	 * @param minOccurs  Non-null minimum number of allowed occurrences (must be zero (0) or a positive number)
	 *                   (inclusive).
	 * @param maxOccurs  Non-null maximum number of allowed occurrences - or Term.UNBOUNDED to indicate no
	 *                   maximum number (inclusive)
	 */
	public Term(BigInteger minOccurs, BigInteger maxOccurs) {
		super();
		
		// Both values are stored as given. Subclasses narrow them with intValue(), so UNBOUNDED
		// has to be tested with equals first; as an int it is -1, and a loop bounded by it would
		// never run.
		this.minOccurs = minOccurs;
		this.maxOccurs = maxOccurs;
	}
	

	/**
	 * Check the next element (e.g. "ph") of a match input against this term.
	 * 
	 * @param cursor  Current iterator over the input to be matched.
	 * 
	 * @return  Returns 1 if the term matched and consumed input, 2 if the term matched without consuming
	 *          input, and 3 if the term did not match (the cursor is then restored).
	 */
	public abstract int match(TokenCursor cursor);

	/**
	 * Calculate the shortest list of ways a content model may be completed.
	 * 
	 * @return  Element string result (zero- or more elements), which may be empty if there are no
	 *          more rules to be processed or a single element list or one or more element lists to be
	 *          considered.
	 */
	public abstract List<List<String>> expand();
}
