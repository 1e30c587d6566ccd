/*
 * Swing panel that hosts the JavaFX toolbox.
 */
package ca.melrara.ui;

import ca.melrara.window.MainFrame;

import java.util.Locale;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;

public final class ToolboxPanel extends JFXPanel {
	public ToolboxPanel( MainFrame app, Locale l ) {
		// Load bundle for text items.  Needed also in BuildToolboxTask.
    	ResourceBundle bundle = ResourceBundle.getBundle( "MenuBundle", l );

		Runnable task = new BuildToolboxTask( this, app, bundle );
    	
    	// Scene building is queued for the JavaFX application thread, so the panel stays empty
    	// until that task runs.
    	Platform.runLater( task );
    }
}
