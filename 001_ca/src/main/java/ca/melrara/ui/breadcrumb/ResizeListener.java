/*
 * Re-runs the breadcrumb bar's overflow hiding whenever an ancestor is resized, so the visible
 * path matches the new width; ancestor moves are ignored.
 */
package ca.melrara.ui.breadcrumb;

import java.awt.event.HierarchyBoundsListener;
import java.awt.event.HierarchyEvent;

final class ResizeListener
implements HierarchyBoundsListener
{
	private BreadcrumbBar owner;

	ResizeListener( BreadcrumbBar owner )
	{
		this.owner = owner;
	}
	
	@Override
	public final void ancestorMoved( HierarchyEvent e )
	{
	}

	@Override
	public final void ancestorResized( HierarchyEvent e )
	{
		owner.hideOverflow();
	}
}
