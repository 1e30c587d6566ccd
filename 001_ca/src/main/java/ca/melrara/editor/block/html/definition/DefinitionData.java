/*
 * Definition cell type that takes all its behaviour from DefinitionTerm.
 */
package ca.melrara.editor.block.html.definition;

import ca.melrara.element_handler.ElementHandler;

public final class DefinitionData extends DefinitionTerm
{
	public DefinitionData(ElementHandler element_handler)
	{
		super(element_handler);
	}
}
