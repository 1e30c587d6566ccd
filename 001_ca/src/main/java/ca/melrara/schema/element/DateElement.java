/*
 * Element model for two date-like elements whose completion orders are fixed instead of being
 * expanded from the content model. It replaces the inherited permutation lookup with three
 * hard-coded name orders, so Element2.getCompletions always takes its permutation branch for these
 * elements.
 */
package ca.melrara.schema.element;

import com.sun.xml.xsom.XSElementDecl;

import java.util.List;
import java.util.Vector;

public final class DateElement extends Element2 {
	protected DateElement(final XSElementDecl decl) {
		super(decl);
	}

	@Override
	public final List<List<String>> getPermutations() {
		// The list is built once and stored in the inherited field, so later calls return the same
		// list and the content model is never consulted.
		if (permutations == null) {
			final List<List<String>> localPermutations = new Vector<List<String>>();
			{
				final List<String> permutation = new Vector<String>();
				permutation.add("year");
				permutation.add("month");
				localPermutations.add(permutation);
			}

			{
				final List<String> permutation = new Vector<String>();
				permutation.add("month");
				permutation.add("year");
				localPermutations.add(permutation);
			}

			{
				final List<String> permutation = new Vector<String>();
				permutation.add("day");
				permutation.add("month");
				permutation.add("year");
				localPermutations.add(permutation);
			}
			
			permutations = localPermutations;
		}
		
		return permutations;
	}
}
