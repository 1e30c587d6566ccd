/*
 * TopicRef element type whose only change is to report markers exactly when the document is XML,
 * and never otherwise.
 */
package ca.melrara.editor.block.html.table;

import ca.melrara.element_handler.ElementHandler;
import ca.melrara.plugin.DocumentSession;
import ca.melrara.topic.layout.TopicRef;

public final class TableRowBox extends TopicRef
{
	public TableRowBox(ElementHandler element_handler)
	{
		super(element_handler);
	}

	@Override
	public final boolean hasMarkers(DocumentSession document)
	{
		return document.isXml();
	}
}
