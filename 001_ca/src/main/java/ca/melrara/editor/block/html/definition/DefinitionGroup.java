/*
 * Two-column definition table type that adds nothing to DefinitionTable.
 */
package ca.melrara.editor.block.html.definition;

import ca.melrara.element_handler.ElementHandler;

public final class DefinitionGroup extends DefinitionTable
{
	public DefinitionGroup(ElementHandler element_handler)
	{
		super(element_handler);
	}
}
