/*
 * Concrete TableBox that adds no behaviour of its own.
 */
package ca.melrara.html.element;

import ca.melrara.element_handler.ElementHandler;

public final class DefaultTableBox extends TableBox
{
	public DefaultTableBox(ElementHandler element_handler)
	{
		super(element_handler);
	}
}
