/*
 * JavaFX toolbox button labelled with its Swing action's name. Presses reach the action through
 * ActionHandler, and action changes come back through ActionChangeListener. The disabled state
 * starts from the action's enabled flag.
 */
package ca.melrara.ui;

import ca.melrara.window.MainFrame;

import javafx.scene.control.Button;

import javax.swing.Action;

public final class ToolboxButton extends Button {
	private final MainFrame app;

	public ToolboxButton( MainFrame app, Action action ) {
		super( (String)action.getValue( Action.NAME ) );
		
		this.app = app;
		
		this.setOnAction( new ActionHandler( this, action ) );

		action.addPropertyChangeListener( new ActionChangeListener( this, action ) );
		
		this.setDisable( ! action.isEnabled() );

		this.setMaxWidth( Double.MAX_VALUE );

		this.setFocusTraversable( false );
		
		this.setId( "toolbox-button" );
	}
	
	public final MainFrame getApp() {
		return app;
	}
}
