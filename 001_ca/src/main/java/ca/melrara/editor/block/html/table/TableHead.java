/*
 * Element type that takes all its behaviour from TopicRef and adds nothing.
 */
package ca.melrara.editor.block.html.table;

import ca.melrara.element_handler.ElementHandler;
import ca.melrara.topic.layout.TopicRef;

public final class TableHead extends TopicRef
{
	public TableHead(ElementHandler element_handler)
	{
		super(element_handler);
	}
}
