package ca.melrara.contentmodel;

import java.math.BigInteger;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Term that represents a list of sub-terms of which one is permitted, i.e. a list of choices.
 */
public final class ChoiceTerm extends GroupTerm {

	/**
	 * @see Term#Term(BigInteger, BigInteger)
	 */
	public ChoiceTerm(BigInteger minOccurs, BigInteger maxOccurs) {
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
        boolean matched = false;
        boolean unmatched = true;
        boolean optionalMatched = false;
        int minOccurs = this.minOccurs.intValue(); // Guaranteed not to exceed the range of a 32-bit signed integer.
        // UNBOUNDED becomes Integer.MAX_VALUE, so in practice the loop ends only when no child
        // consumes input.
        int maxOccurs = Term.UNBOUNDED.equals(this.maxOccurs) ? Integer.MAX_VALUE : this.maxOccurs.intValue();
        
        while (matchCount < maxOccurs) {
        	// Find the first child that consumes input.
    		matched = false;
    		// This stays true only if every child returned 2, or there are no children.
    		unmatched = true;
    		
        	Iterator<Term> childIter = children.iterator();
        	
        	while (childIter.hasNext()) {
        		Term child = childIter.next();
        		// Each child pops its own mark, so a child that returns 3 leaves the cursor where
        		// it was before that child.
        		int childResult = child.match(cursor);
        		
        		switch (childResult) {
        		case 1:
        			// Child matched and consumed input.
        			matched = true;
        			unmatched = false;
        			break;
        		case 3:
        			// Child did not match; continue to the next child.
        			unmatched = false;
        			break;
        		default:
        			// Child matched without consuming input.
        			optionalMatched = true;
        			break;
        		}
        		
        		// The first consuming child wins and later children are not tried in this
        		// iteration, so child order decides between alternatives.
        		if (matched) {
        			break;
        		}
        	}
        	
			// Each counted iteration must consume input, which keeps an unbounded choice from
			// looping forever.
			if (!matched || unmatched) {
        		break;
        	}
			
			// One child has matched in this iteration.
			++matchCount;
        }
        
        // When any child returned 2, this also gives 2 with minOccurs above zero. If every child
        // returned 3 and minOccurs > 0, control reaches the reset below and returns 3.
        if ((matchCount == 0) && ((minOccurs == 0) || unmatched || optionalMatched)) {
        	// Item is optional and may potentially be missing - i.e. minOccurs == 0 - or a child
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
        	// No match; backtrack.
            cursor.reset();
        }
        
        // Every path pops the mark taken on entry exactly once, which keeps the cursor's mark
        // stack balanced for enclosing terms.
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
        // Only minOccurs iterations are expanded because maxOccurs does not affect the shortest
        // completion. With minOccurs 0 the result is an empty list.
        int minOccurs = this.minOccurs.intValue(); // Guaranteed not to exceed the range of a 32-bit signed integer.
        
        while (itemCount < minOccurs) {
        	// Collect the alternatives of all children.
        	List<List<String>> iterationResult = new Vector<List<String>>();
        	
        	Iterator<Term> childIter = childIterator();
        	
        	while (childIter.hasNext()) {
        		Term child = childIter.next();
        		
        		List<List<String>> childResult = child.expand();
        		
    			// Alternatives from all children are joined, e.g. children a and b (each minOccurs
    			// 1) give [[a], [b]].
    			if (iterationResult.isEmpty()) {
    				iterationResult = childResult;
    			}
    			else if (!childResult.isEmpty()) {
    				iterationResult.addAll(childResult);
        		}
        	}
        	
			// If an iteration produced nothing so far, the next iteration's alternatives are
			// adopted as they are.
			if (result.isEmpty()) {
				// Adopt first set of derivations.
				result = iterationResult;
			}
			else {
				// Append every alternative of this iteration to every previous variant.
				List<List<String>> newResult = new Vector<List<String>>();
				// This forms a cross product: with minOccurs 2 and alternatives [[a], [b]] the
				// result is [[a,a], [a,b], [b,a], [b,b]], so the size grows as
				// alternatives^minOccurs.
				for (List<String> firstInSequence : result) {
					for (List<String> nextInSequence: iterationResult) {
						List<String> tmpNext = new Vector<String>(firstInSequence);
						
						// Append this item to list.
						tmpNext.addAll(nextInSequence);
						
						newResult.add(tmpNext);
					}
					
					// The variant has already been copied into each new list, so clearing it loses
					// nothing.
					firstInSequence.clear();
				}
				
				result.clear();
				result = newResult;
			}

        	++itemCount;
        }

        return result;
	}
}
