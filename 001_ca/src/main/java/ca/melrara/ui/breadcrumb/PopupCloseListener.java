/*
 * Restores the selection snapshot taken when the breadcrumb popup opened, but only when the popup
 * is cancelled. The visible and invisible notices do nothing, so choosing an item keeps the new
 * selection.
 */
package ca.melrara.ui.breadcrumb;

import ca.melrara.caret.TextRange;

import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

final class PopupCloseListener
implements PopupMenuListener
{
	private TextRange popupState;
	private PopupTimer owner;
	
	PopupCloseListener( PopupTimer owner, TextRange popupState )
	{
		this.owner = owner;
		this.popupState = popupState;
	}
	
	public final void popupMenuWillBecomeVisible( PopupMenuEvent e )
	{
	}

	public final void popupMenuWillBecomeInvisible( PopupMenuEvent e )
	{
	}

	public final void popupMenuCanceled( PopupMenuEvent e )
	{
		// Restore selection
		owner.app.getActiveDocument().interaction.restoreSnapshot( popupState );
	}
}
