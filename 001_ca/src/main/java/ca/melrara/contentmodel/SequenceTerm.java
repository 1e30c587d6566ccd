package ca.melrara.contentmodel;

import java.math.BigInteger;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Term that represents an ordered sequence of sub-terms.
 */
public final class SequenceTerm extends GroupTerm {

	/**
	 * @see Term#Term(BigInteger, BigInteger)
	 */
	public SequenceTerm(BigInteger minOccurs, BigInteger maxOccurs) {
		super(minOccurs, maxOccurs);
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
        boolean failed = false;
        boolean unmatched = true;
        int minOccurs = this.minOccurs.intValue(); // Guaranteed not to exceed the range of a 32-bit signed integer.
        int maxOccurs = Term.UNBOUNDED.equals(this.maxOccurs) ? Integer.MAX_VALUE : this.maxOccurs.intValue();
        
        // UNBOUNDED becomes Integer.MAX_VALUE. The loop ends on a failed child or on an iteration
        // that consumes nothing.
        while (matchCount < maxOccurs) {
        	// Try to match all children as in "( (title|subtitle), (p | ol | ul | note | lq)* )"
    		unmatched = true;
    		cursor.mark();
    		
        	Iterator<Term> childIter = childIterator();
        	
        	while (childIter.hasNext()) {
        		Term child = childIter.next();
        			
        		// A child that fails rewinds only its own input. Input consumed by earlier
        		// children in this iteration is rewound only by this term's own reset.
        		int childResult = child.match(cursor);
        		
        		switch (childResult) {
        		case 3:
        			// Child did not match; the sequence stops here.
        			failed = true;
        			break;
        		case 1:
        			// Child matched and consumed input.
        			unmatched = false;
        			break;
        		default:
        			// Child matched without consuming input.
        			break;
        		}
        		
        		if (failed) {
        			break;
        		}
        	}
        	
			if (failed) {
				// Rewind the input consumed by this partial iteration.
				cursor.reset();
        		break;
        	}
			
			// Stopping here keeps an unbounded sequence of optional children from looping forever.
			if (unmatched) {
				// No input was consumed in this iteration.
				cursor.discardMark();
				break;
			}
			
			// All children so far have matched.
			++matchCount;
			cursor.discardMark();
        }
        
        // After rewinding, minOccurs 0 turns a failed first iteration into 2, so an optional
        // sequence never reports 3 from this branch.
        if ((matchCount == 0) && failed) {
        	// No iteration matched and a child failed to match.
        	result = 3;
        	cursor.reset();

        	if (minOccurs == 0) {
        		// Requirement of at least zero occurrences has been met.
        		result = 2;
        	}
        }
        else if ((matchCount == 0) && ((minOccurs == 0) || unmatched)) {
        	// Item is optional and may potentially be missing - i.e. minOccurs == 0 - or every child
        	// matched without consuming input.
        	result = 2;
        	// Commit changes to input.
        	cursor.discardMark();
        }
        else if ((matchCount != 0) && (matchCount >= minOccurs)) {
        	// Item occurs at least the minimum number of allowable times - may commit changes to input.
        	result = 1;
        	// Commit changes to input.
        	cursor.discardMark();
        }
        else {
        	// Too few occurrences; backtrack.
            cursor.reset();
        }
        
        // Each path pops the mark taken on entry exactly once, by either reset or discardMark.
        return result;
	}

	/**
	 * Calculate the shortest list of ways a content model may be completed.
	 * 
	 * @return  Element string result (zero- or more elements), which may be empty if there are no
	 *          more rules to be processed or a single element list or one or more element lists to be
	 *          considered.
	 */
	@Override
	public final List<List<String>> expand() {
        List<List<String>> result = new Vector<List<String>>();

        // Process zero or more iterations.
        int itemCount = 0;
        int minOccurs = this.minOccurs.intValue(); // Guaranteed not to exceed the range of a 32-bit signed integer.
        
        // A second iteration appends to every variant from the first, e.g. minOccurs 2 on (a)
        // gives [[a,a]].
        while (itemCount < minOccurs) {
        	// Process each set of variations.
        	Iterator<Term> childIter = childIterator();
        	
        	while (childIter.hasNext()) {
        		Term child = childIter.next();
        		
        		List<List<String>> childResult = child.expand();
        		
    			// An empty result adopts the child's list as it is. For example (a, b?, c) gives
    			// [[a]], then [[a]] crossed with [[]], then [[a,c]].
    			if (result.isEmpty()) {
    				// Adopt first set of derivations.
    				result = childResult;
    			}
    			else if (!childResult.isEmpty()) {
    				List<List<String>> newResult = new Vector<List<String>>();
    				
    				// Process each variation.
    				for (List<String> currentVariants: result) {
    					// And add each variant to every variant in the current result set.
    					for (List<String> addedVariants: childResult) {
    						List<String> tmpNext = new Vector<String>(currentVariants);
    						
    						// Append the added variants.
    						tmpNext.addAll(addedVariants);
    						
    						newResult.add(tmpNext);
    					}
    					
    					// Discard current list of variants.
    					currentVariants.clear();
    				}

    				// Clear the current set of variants.
    				result.clear();
    				result = newResult;
    			}
        	}

        	++itemCount;
        }

        return result;
	}
}
