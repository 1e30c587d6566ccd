package ca.melrara.contentmodel;

import java.math.BigInteger;
import java.util.Iterator;
import java.util.Vector;
import java.util.List;

/**
 * Base class for terms that group child terms.
 */
public abstract class GroupTerm extends Term {

	/**
	 * List of term children; may be empty but never null.
	 */
	protected List<Term> children;
	
	/**
	 * Creates a new instance of this object.
	 * 
	 * @param minOccurs  Non-null minimum number of allowed occurrences (must be zero (0) or a positive number).
	 * @param maxOccurs  Non-null maximum number of allowed occurrences - or Term.UNBOUNDED to indicate no maximum.
	 */
	public GroupTerm(BigInteger minOccurs, BigInteger maxOccurs) {
		super(minOccurs, maxOccurs);
		
		// Starting with an empty list means an empty group matches without consuming input: both
		// ChoiceTerm and SequenceTerm return 2 for it.
		children = new Vector<Term>();
	}
	
	/**
	 * Add a child to this term node.
	 * 
	 * @param child  Child node of this term; null is ignored.
	 */
	public final void addChild(Term child) {
		if (child != null) {
			children.add(child);
		}
	}

	/**
	 * Get the number of children assigned to this node. 
	 * 
	 * @return  Number of children for this node. 
	 */
	public final int getChildCount() {
		return children.size();
	}

	/**
	 * Iterator over term children.
	 * 
	 * @return  Never returns null; may return empty iterator if there are no children.
	 */
	public final Iterator<Term> childIterator() {
		// This iterates the live list, so adding children while it is in use makes the Vector
		// iterator throw ConcurrentModificationException.
		return children.iterator();
	}
}
