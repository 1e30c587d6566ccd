/*
 * Swing tool bar button that holds the main window. The action constructor makes it unfocusable;
 * the command constructor instead sets an action command and adds an ActionCommandListener for the
 * window.
 */
package ca.melrara.ui;

import ca.melrara.dita.ActionCommandListener;
import ca.melrara.window.MainFrame;

import javax.swing.Action;
import javax.swing.JButton;

public final class ToolButton
extends JButton
{
	private final MainFrame app;

	public ToolButton( MainFrame app, Action a )
	{
		super( a );
		
		this.app = app;
		this.setFocusable( false );
	}

	public ToolButton( MainFrame app, String actionCommand )
	{
		super();
		
		this.setActionCommand( actionCommand );
		this.addActionListener( new ActionCommandListener( app ) );
		
		this.app = app;
	}
	
	public final MainFrame getApp() {
		return app;
	}
}
