package ca.melrara.attributeeditor;

import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;

/**
 * Dispatches a closing event to the insert element window.
 */
final class CloseInsertElementAction extends AbstractAction {
	private InsertElementDialog window;		// The window which should be closed

	CloseInsertElementAction(InsertElementDialog w) {
		super();
		window = w;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		// Posting WINDOW_CLOSING, rather than calling dispose, sends the close through the
		// window's own closing listeners and default close operation.
		window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING));
	} // end method actionPerformed()
} // end class CloseInsertElementAction
