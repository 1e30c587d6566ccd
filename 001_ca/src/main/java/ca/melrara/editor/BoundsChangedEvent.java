/*
 * Event pairing a source with a rectangle; getBounds returns the same Rectangle instance the
 * constructor received, so changes to it are shared.
 */
package ca.melrara.editor;

import java.awt.Rectangle;
import java.util.EventObject;

public final class BoundsChangedEvent extends EventObject
{
	private Rectangle bounds;

	public BoundsChangedEvent(Object source, Rectangle bounds)
	{
		super(source);
		this.bounds = bounds;
	}

	public final Rectangle getBounds()
	{
		return bounds;
	}
}
