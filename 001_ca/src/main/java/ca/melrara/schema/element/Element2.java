/*
 * Wraps one schema element declaration with its attributes and content model, and uses the model
 * to check child-name sequences and to propose completions. getCompletions joins whole-order
 * suffixes from getPermutations with single names from getNextCandidates, and each candidate is
 * tested through isValid. The permutation list and the flat child-name list are both built on
 * first use and then cached. setModel therefore has to come before any completion or permutation
 * request, because a later model change is not seen by them.
 */
package ca.melrara.schema.element;

import ca.melrara.contentmodel.ElementTerm;
import ca.melrara.contentmodel.GroupTerm;
import ca.melrara.contentmodel.Term;
import ca.melrara.contentmodel.TokenCursor;

import com.sun.xml.xsom.XSElementDecl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

public class Element2 {
	private List<String> allChildNames = null;
	
	protected List<List<String>> permutations = null;;
	
	public static Element2 create(final XSElementDecl decl) {
		Element2 element;

		final String name = decl.getName();
		if ("started".equalsIgnoreCase(name) || "completed".equalsIgnoreCase(name)) {
			element = new DateElement(decl);
		} else {
			element = new Element2(decl);
		}

		return element;
	}

	protected Element2(final XSElementDecl decl) {
		this.decl = decl;
	}

	public final String getName() {
		return decl.getName();
	}

	private final XSElementDecl decl;

	public final XSElementDecl getDecl() {
		return decl;
	}

	private boolean mixed = false;

	public final void setMixed(final boolean val) {
		mixed = val;
	}

	public final boolean isMixed() {
		return mixed;
	}

	private Term model;

	public final void setModel(final Term model) {
		this.model = model;
	}

	/**
	 * Sorted by name. A second attribute with the same name replaces the first, and getAttributes
	 * returns this live map.
	 */
	private final Map<String, Attribute> attributes = new TreeMap<String, Attribute>();

	public final void addAttribute(final Attribute attribute) {
		if (attribute != null) {
			attributes.put(attribute.getName(), attribute);
		}
	}

	public final Map<String, Attribute> getAttributes() {
		return attributes;
	}

	public final boolean isValid(final List<String> list) {
		boolean isValid;

		// Without a model, the answer is the cursor's own emptiness test. Otherwise && runs match
		// first, so peek sees the cursor as match left it, and any leftover token rejects the
		// list.
		final TokenCursor cursor = new TokenCursor(list);

		if (model == null) {
			isValid = cursor.isEmpty();
		} else if (model.match(cursor) != 3 && cursor.peek() == null) {
			// any match result other than 3 is accepted once every token was consumed
			isValid = true;
		} else {
			isValid = false;
		}

		return isValid;
	}

	private void collectNames(final List<String> list, final Term term) {
		// Depth-first in child order. Every non-group term is cast to ElementTerm, so any other
		// kind throws ClassCastException; repeated names are kept.
		if (term instanceof GroupTerm) {
			final GroupTerm groupTerm = (GroupTerm) term;
			final Iterator<Term> iterator = groupTerm.childIterator();
			while (iterator.hasNext()) {
				collectNames(list, iterator.next());
			}
		} else {
			final ElementTerm elementTerm = (ElementTerm) term;
			list.add(elementTerm.getElementName());
		}
	}

	public final List<List<String>> getCompletions(final List<String> list, final int propId) {
		final List<List<String>> candidates;

		final List<List<String>> permutations = getPermutations();
		if (permutations == null || permutations.isEmpty()) {
			candidates = getNextCandidates(list, propId);
		} else if (list == null || list.isEmpty()) {
			candidates = permutations;
		} else {
			candidates = new Vector<List<String>>();

			final List<List<String>> nexts;
			// A negative propId gives no anchor name, so each permutation is tried from its start
			// and its suffixes are inserted at the front of list.
			final String propName = (propId < 0 ? null : list.get(propId));

			// Example with the date orders, list [month] and propId 0: [year, month] has nothing
			// after month and gives nothing. [month, year] and [day, month, year] both offer
			// [year] if the model accepts [month, year], and the duplicate is dropped below.
			for (final List<String> permutation : permutations) {
				List<String> suffix;
				suffix = findSuffix(list, propId, propName, permutation);
				if (suffix != null && !suffix.isEmpty()) {
					candidates.add(suffix);
				}
			}

			if (!(nexts = getNextCandidates(list, propId)).isEmpty()) {
				candidates.addAll(nexts);
			}
			
			if (candidates.size() > 1) {
				removeDuplicates(candidates);
			}
		}

		return candidates;
	}

	private static void removeDuplicates(final List<List<String>> nexts) {
		for (int i = 0; i < nexts.size(); ++i) {
			final List<String> list1 = nexts.get(i);

			// walk backwards so removals do not shift the entries still to be checked
			for (int j = nexts.size() - 1; j > i; --j) {
				final List<String> list2 = nexts.get(j);

				if (list1.equals(list2)) {
					nexts.remove(j);
				}
			}
		}
	}

	private List<String> findSuffix(final List<String> list, final int propId, final String propName, final List<String> permutation) {
		List<String> suffix;
		int position;
		// Grows the suffix one name at a time after the anchor's position and inserts it into a
		// copy of list just after propId. It returns the first suffix the model accepts, which is
		// the shortest one. Null means the anchor is not in this permutation or no suffix
		// validated.
		position = (propName == null ? -1 : permutation.indexOf(propName));
		if (propName == null || position >= 0) {
			final int loc = propId + 1;

			suffix = new Vector<String>();
			for (int i = (position + 1); i < permutation.size(); ++i) {
				suffix.add(permutation.get(i));
				
				List<String> temp;
				temp = new Vector<String>(list);
				temp.addAll(loc, suffix);
				
				final boolean isValid = isValid(temp);
				temp.clear();
				
				if (isValid) {
					return suffix;
				}
			}
			suffix = null;
		} else {
			suffix = null;
		}
		
		return suffix;
	}

	private List<List<String>> getNextCandidates(final List<String> list, final int propId) {
		if (allChildNames == null) {
			allChildNames = new Vector<String>();
			if (model != null) {
				collectNames(allChildNames, model);
			}
		}
		final List<String> names = allChildNames;

		final List<List<String>> candidates = new Vector<List<String>>();
		// For a non-empty list each child name is inserted after propId, so list [a, b] with
		// propId 0 tests [a, n, b]. propId must lie in -1 .. list.size() - 1, or add throws
		// IndexOutOfBoundsException.
		final int loc = propId + 1;

		for (final String n : names) {
			List<String> temp;
			temp = new Vector<String>();
			if (list.isEmpty()) {
				temp.add(n);
			} else {
				temp.addAll(list);
				temp.add(loc, n);
			}
			if (isValid(temp)) {
				final ArrayList<String> x;
				x = new ArrayList<String>(1);
				x.add(n);
				candidates.add(x);
			}
		}

		return candidates;
	}

	public List<List<String>> getPermutations() {
		List<List<String>> permutations;
		
		if (this.permutations == null) {
			if (model == null) {
				permutations = new Vector<List<String>>();
			} else {
				permutations = model.expand();
			}
			this.permutations = permutations;
		} else {
			permutations = this.permutations;
		}
		
		return permutations;
	}
}
