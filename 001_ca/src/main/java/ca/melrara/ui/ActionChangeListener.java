/*
 * Listens to a Swing action for a JavaFX toolbox button and resyncs the button after each change
 * to any of the action's properties.
 */
package ca.melrara.ui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javafx.application.Platform;

import javax.swing.Action;

final class ActionChangeListener implements PropertyChangeListener {
	final Action action;
	final ToolboxButton button;

	ActionChangeListener( ToolboxButton button, Action action ) {
		this.button = button;
		this.action = action;
	}

	public final void propertyChange( PropertyChangeEvent evt ) {
		// JavaFX nodes must be changed on the JavaFX application thread, so the sync is queued
		// there.
		Platform.runLater( new DisableSync( this ) );
	}
}
