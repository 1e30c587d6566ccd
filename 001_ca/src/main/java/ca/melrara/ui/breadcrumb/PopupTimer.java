package ca.melrara.ui.breadcrumb;

import ca.melrara.caret.TextRange;
import ca.melrara.richtext.block.Node2;
import ca.melrara.richtext.block.ParentNode;
import ca.melrara.window.MainFrame;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ListIterator;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.Timer;

/**
 * Timer started when a path element is pressed.  When it fires, it shows a
 * popup menu of the element's children (or the element itself) at the press
 * location, highlighting each node as its menu item is armed.
 */
final class PopupTimer extends Timer implements ActionListener
{
	/**
	 * Press state is stored by startPress and read only when the timer fires.
	 */
	private Node2 selectedElement = null;
	
	private Component sourceComponent = null;
	
	MainFrame app = null;
	
	private int pressX;

	private int pressY;
	
	private JPopupMenu menu = null;
	
	public PopupTimer( MainFrame app, int delay )
	{
		super( 125, null );
		
		this.app = app;
		this.addActionListener( this );
	}
	
	/**
	 * Restarting replaces any pending firing, so a second press before the popup appears replaces
	 * the first rather than adding a second popup.
	 */
	public final void startPress( MouseEvent e, Node2 element )
	{
		selectedElement = element;
		
		sourceComponent = e.getComponent();
		pressX = e.getX();
		pressY = e.getY();
		
		restart();
	}

	public final void actionPerformed( ActionEvent e )
	{
		Component sourceComponent = this.sourceComponent;
		int pressX = this.pressX;
		int pressY = this.pressY;
		Node2 selectedElement = this.selectedElement;
		
		int x = pressX;
		int y = pressY;
		Component component = sourceComponent;
		PopupTimer popup = this;
		Node2 element = selectedElement;
		
		// Captured before the menu opens so that a cancelled menu can put the selection back.
		TextRange savedSelection = app.getActiveDocument().interaction.createSnapshot();
		
		popup.menu = new JPopupMenu();
		
		// A parent with children lists its children. A leaf or a childless parent lists only
		// itself.
		if( element instanceof ParentNode && ((ParentNode)element).childCount() != 0 )
		{
			ListIterator< Node2 > iterator = ((ParentNode)element).childIterator();
			
			while( iterator.hasNext() )
			{
				popup.addMenuItem( iterator.next() );
			}
		}
		else
		{
			popup.addMenuItem( element );
		}
		
		popup.menu.addPopupMenuListener( new PopupCloseListener( popup, savedSelection ) );
		
		// Show the menu
		popup.menu.show( component, x, y );
	}
	
	/**
	 * Each item gets its own arm listener, so hovering an item highlights its node.
	 */
	private void addMenuItem( Node2 element )
	{
		ElementAction action = new ElementAction( app, element );
		JMenuItem menuItem = new JMenuItem( action );
		
		menu.add( menuItem );
		
		menuItem.addChangeListener( new ItemArmedListener( this, menuItem, action ) );
	}
}
