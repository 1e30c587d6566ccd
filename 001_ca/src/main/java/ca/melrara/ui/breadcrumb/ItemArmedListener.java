/*
 * Highlights a popup item's node in the active document while that menu item is armed, as when the
 * pointer or keyboard moves onto it; disarming changes nothing here.
 */
package ca.melrara.ui.breadcrumb;

import javax.swing.JMenuItem;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class ItemArmedListener
implements ChangeListener
{
	private JMenuItem menuItem;
	private ElementAction action;

	private PopupTimer owner;

	ItemArmedListener( PopupTimer owner, JMenuItem menuItem, ElementAction action )
	{
		this.owner = owner;
		this.menuItem = menuItem;
		this.action = action;
	}
	
	public final void stateChanged( ChangeEvent e )
	{
		if( menuItem.isArmed() )
		{
			owner.app.getActiveDocument().interaction.updateHover( action.element, action.element );
		}
	}
}
