/*
 * Builds the JavaFX content of a toolbox panel on the JavaFX thread, after the panel's constructor
 * queues it. The content is a vertical tool bar with three labelled groups of buttons (edit,
 * insert and table), each button bound to an action from the application's registry. The tool bar
 * is wrapped in a scroll pane inside a VBox. That VBox becomes the panel's scene, with a
 * transparent fill and the javafx.css stylesheet. Two buttons are added only when debug mode is
 * enabled.
 */
package ca.melrara.ui;

import ca.melrara.actions.ActionRegistry;
import ca.melrara.plugin.DebugSettings;
import ca.melrara.window.MainFrame;

import java.util.LinkedList;
import java.util.List;
import java.util.ResourceBundle;

import javafx.geometry.Orientation;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.ToolBar;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Text;

final class BuildToolboxTask implements Runnable {
	private ToolboxPanel panel;
	private MainFrame app;
	private ResourceBundle bundle;

	BuildToolboxTask( ToolboxPanel panel, MainFrame app, ResourceBundle bundle ) {
		this.panel = panel;
		this.app = app;
		this.bundle = bundle;
	}
	
	public final void run() {
        // The panel is a Swing component, so this keeps the Swing focus system from giving it
        // keyboard focus.
        panel.setFocusable( false );
        
        ActionRegistry actions = app.actions;

        // Labels and buttons are collected in display order; the order they are added is the order
        // shown from top to bottom.
        List< Node > toolboxNodes = new LinkedList< Node >();

        {
			// Edit menu
			Text text = new Text( bundle.getString( "edit.menu.name" ) );
			// All group headings share one id so the stylesheet styles them alike.
			text.setId( "toolbox-label" );
			toolboxNodes.add( text );
			
			toolboxNodes.add( new ToolboxButton( app, actions.getUntagAction() ) );
			toolboxNodes.add( new ToolboxButton( app, actions.getTagAction() ) );
			toolboxNodes.add( new ToolboxButton( app, actions.getEditPreferencesAction() ) );
	        
			// The debug check runs once, when the toolbox is built; a later change to the setting
			// does not add or remove this button.
			if( DebugSettings.isDebugEnabled() ) {
				toolboxNodes.add( new ToolboxButton( app, actions.getEditEquationAction() ) );
			}
        }

        {
	        // Insert menu
	        Text text = new Text( bundle.getString( "insert.menu.name" ) );
			text.setId( "toolbox-label" );
			toolboxNodes.add( text );
	
	    	toolboxNodes.add( new ToolboxButton( app, actions.getInsertSelectionAction() ) );
	    	toolboxNodes.add( new ToolboxButton( app, actions.getInsertImageAction() ) );
	        toolboxNodes.add( new ToolboxButton( app, actions.getInsertReferenceAction() ) );
	        
			if( DebugSettings.isDebugEnabled() ) {
				toolboxNodes.add( new ToolboxButton( app, actions.getInsertEquationAction() ) );
			}
        }
        
        {
			// Table menu
			Text text = new Text( bundle.getString( "table.menu.name" ) );
			text.setId( "toolbox-label" );
			toolboxNodes.add( text );
			
			toolboxNodes.add( new ToolboxButton( app, actions.getDeleteRowAction() ) );
	        
			toolboxNodes.add( new ToolboxButton( app, actions.getDeleteColumnAction() ) );
			toolboxNodes.add( new ToolboxButton( app, actions.getInsertColumnBeforeAction() ) );
			toolboxNodes.add( new ToolboxButton( app, actions.getInsertColumnAfterAction() ) );
	        
			toolboxNodes.add( new ToolboxButton( app, actions.getInsertEntryBeforeAction() ) );
			toolboxNodes.add( new ToolboxButton( app, actions.getInsertEntryAfterAction() ) );
	        
			toolboxNodes.add( new ToolboxButton( app, actions.getMoveColumnLeftAction() ) );
			toolboxNodes.add( new ToolboxButton( app, actions.getMoveColumnRightAction() ) );
	        
			toolboxNodes.add( new ToolboxButton( app, actions.getMoveRowUpAction() ) );
			toolboxNodes.add( new ToolboxButton( app, actions.getMoveRowDownAction() ) );
        }
        
        // The list is copied into an array because the ToolBar constructor takes its items as
        // varargs.
        ToolBar toolBar = new ToolBar( toolboxNodes.toArray( new Node[ toolboxNodes.size() ] ) );

    	toolBar.setOrientation( Orientation.VERTICAL );
    	
    	toolBar.setFocusTraversable( false );
    	
    	toolBar.setId( "toolbox" );
    	
    	ScrollPane scrollPane = new ScrollPane();
    	// Fit-to-width makes the tool bar as wide as the viewport, so buttons with an unbounded
    	// max width stretch across it.
    	scrollPane.setFitToWidth( true );
    	scrollPane.setContent( toolBar );
    	scrollPane.setFocusTraversable( false );
    	
    	VBox container = new VBox();
    	container.setId( "toolbox-container" );
    	container.getChildren().add( scrollPane );
    	container.setFocusTraversable( false );

    	container.setFillWidth( true );
    	// The scroll pane takes all spare vertical space in the VBox, so the toolbox fills the
    	// panel's height and scrolls when the buttons don't fit.
    	VBox.setVgrow( scrollPane, Priority.ALWAYS );
    	
	    // The transparent fill means only what the nodes and stylesheet paint is visible.
	    Scene scene = new Scene( container, Color.TRANSPARENT );
	    
	    // The stylesheet is found through the panel's class loader; if javafx.css is not on the
	    // classpath, getResource returns null and this line throws a NullPointerException.
	    scene.getStylesheets().add( panel.getClass().getClassLoader().getResource( "javafx.css" ).toExternalForm() );
	    
	    // Setting the scene last shows the finished node tree in one step.
	    panel.setScene( scene );
	}

}
