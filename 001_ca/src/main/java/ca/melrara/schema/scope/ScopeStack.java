/*
 * Keeps a stack of name-to-element maps that serve as nested scopes while schema content is
 * converted. The constructor pushes one base scope. Entries go into the innermost map, and lookups
 * search from the innermost map outwards, so inner names shadow outer ones.
 */
package ca.melrara.schema.scope;

import ca.melrara.schema.element.Element2;

import java.util.Collection;
import java.util.HashMap;
import java.util.ListIterator;
import java.util.Map;
import java.util.Stack;

public final class ScopeStack
{
	private Stack<Map<String, Element2>> scopes = new Stack<Map<String, Element2>>();
	
	public ScopeStack()
	{
		pushScope();
	}
	
	public final void pushScope()
	{
		Map<String, Element2> newscope = new HashMap<String, Element2>();
		scopes.push(newscope);
	}
	
	public final void popScope()
	{
		scopes.pop();
	}
	
	public final void addEntry(Element2 element)
	{
		Map<String, Element2> currentscope = scopes.peek();
		// A second element with the same name in one scope replaces the first.
		currentscope.put(element.getName(), element);
	}
	
	public final Element2 lookup(String name)
	{
		// search from the innermost scope outwards
		ListIterator<Map<String, Element2>> itr = scopes.listIterator(scopes.size());
		while (itr.hasPrevious())
		{
			Map<String, Element2> scope = itr.previous();
			Element2 element;
			if ( (element = scope.get(name)) != null) return element;
		}
		return null;
	}
	
	public final Collection<Element2> entries()
	{
		return scopes.peek().values();
	}
}
