/*
 * On each undo timer tick, cuts the delay by the speed-up factor while it exceeds the minimum. It
 * then replays a click by sending a new action event to each of the undo button's listeners.
 */
package ca.melrara.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

/**
 * Responds to the repeat undo timer.
 */
final class UndoRepeater 
implements ActionListener
{
	private Timer timer;

	private MainToolBar owner;

	UndoRepeater( MainToolBar owner, Timer timer )
	{
		this.owner = owner;
		this.timer = timer;
	}
	
	public final void actionPerformed( ActionEvent e )
	{
		if( this.timer.getDelay() > MainToolBar.repeatTimeMin )
		{
			this.timer.setDelay( (int)(this.timer.getDelay() * MainToolBar.speedUpFactor) );
		}

		ActionEvent up = new ActionEvent( this.owner.undoButton, ActionEvent.ACTION_PERFORMED, "" );

		for( ActionListener listener1 : this.owner.undoButton.getActionListeners() ) 
		{
			listener1.actionPerformed( up );
		}
	}
}
