/*
 * Bridges a JavaFX button press to a Swing action by queuing a ForwardActionTask on the Swing
 * event thread for each press.
 */
package ca.melrara.ui;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;

import javax.swing.Action;
import javax.swing.SwingUtilities;

final class ActionHandler implements EventHandler< ActionEvent > {
	final Action action;
	
	ActionHandler( ToolboxButton button, Action action ) {
		this.action = action;
	}

	public final void handle( ActionEvent arg0 ) {
		SwingUtilities.invokeLater( new ForwardActionTask( this, arg0 ) );
	}
}
