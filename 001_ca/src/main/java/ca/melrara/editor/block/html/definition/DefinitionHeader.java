/*
 * Bordered definition block type that takes all behaviour from BorderedTable.
 */
package ca.melrara.editor.block.html.definition;

import ca.melrara.element_handler.ElementHandler;

public final class DefinitionHeader extends BorderedTable
{
	public DefinitionHeader(ElementHandler element_handler)
	{
		super(element_handler);
	}
}
