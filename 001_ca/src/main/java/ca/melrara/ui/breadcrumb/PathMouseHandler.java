/*
 * Handles mouse events on breadcrumb labels, looking up each label's node in the bar's map. A
 * press starts the popup timer, so holding past its delay opens the node's menu. Release or click
 * stops the timer, and a click selects the node's range. Entering a label hovers its node, and
 * leaving repaints the caret.
 */
package ca.melrara.ui.breadcrumb;

import ca.melrara.richtext.block.Node2;
import ca.melrara.window.MainFrame;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;

final class PathMouseHandler
extends MouseAdapter
{
	private PopupTimer popupTimer;
	private MainFrame app;

	private BreadcrumbBar bar;

	PathMouseHandler( BreadcrumbBar bar, PopupTimer popupTimer, MainFrame app )
	{
		super();

		this.bar = bar;
		this.popupTimer = popupTimer;
		this.app = app;
	}
	
	public final void mousePressed( MouseEvent e )
	{
		JLabel source = (JLabel)e.getSource();
		Node2 selectedElement = bar.labelElements.get( source );
		
		popupTimer.startPress( e, selectedElement );
	}
	
	public final void mouseReleased( MouseEvent e )
	{
		popupTimer.stop();
	}

	public final void mouseClicked( MouseEvent e )
	{
		// Stopping first keeps a click from also opening the popup.
		popupTimer.stop();

		JLabel source = (JLabel)e.getSource();
		Node2 selectedElement = bar.labelElements.get( source );
		
		app.getActiveDocument().interaction.selectNodeRange( selectedElement );
	}

	public final void mouseEntered( MouseEvent e )
	{
		JLabel source = (JLabel)e.getSource();
		Node2 selectedElement = bar.labelElements.get( source );
		
		app.getActiveDocument().interaction.updateHover( selectedElement, selectedElement );
	}

	public final void mouseExited( MouseEvent e )
	{
		app.getActiveDocument().interaction.repaintCaret();
	}
}
