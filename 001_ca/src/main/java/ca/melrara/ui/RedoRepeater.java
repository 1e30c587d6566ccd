/*
 * On each redo timer tick, shortens the delay by the speed-up factor while it is above the
 * minimum. It then sends a new action event to every listener on the redo button, so each tick
 * acts like another click.
 */
package ca.melrara.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

final class RedoRepeater 
implements ActionListener
{
	private Timer timer;

	private MainToolBar owner;

	RedoRepeater( MainToolBar owner, Timer timer )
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
		
		ActionEvent up = new ActionEvent( this.owner.redoButton, ActionEvent.ACTION_PERFORMED, "" );

		for( ActionListener listener1 : this.owner.redoButton.getActionListeners() )
		{
			listener1.actionPerformed( up );
		}
	}
}
