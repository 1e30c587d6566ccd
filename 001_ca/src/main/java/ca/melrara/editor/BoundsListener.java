package ca.melrara.editor;

/**
 * Receives {@link BoundsChangedEvent}s.
 */
public interface BoundsListener
{
	/**
	 * Called once for each event; the rectangle comes from getBounds.
	 */
	void boundsChanged(BoundsChangedEvent event);
}
