/*
 * Runs on the Swing event thread and calls the handler's Swing action with an AWT action event
 * that carries the JavaFX event's source and a null command.
 */
package ca.melrara.ui;

import javafx.event.ActionEvent;

final class ForwardActionTask implements Runnable {
	private ActionEvent event;
	private ActionHandler handler;

	ForwardActionTask( ActionHandler handler, ActionEvent arg0 ) {
		this.handler = handler;
		this.event = arg0;
	}
	
	public final void run() {
		handler.action.actionPerformed( new java.awt.event.ActionEvent( event.getSource(), java.awt.event.ActionEvent.ACTION_PERFORMED, null ) );
	}
	
}
