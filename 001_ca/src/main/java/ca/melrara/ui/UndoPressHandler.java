/*
 * Starts the undo repeat timer at the maximum delay when the mouse is pressed on the undo button,
 * and stops it on release.
 */
package ca.melrara.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Timer;

final class UndoPressHandler
extends MouseAdapter
{
	private Timer timer;

	UndoPressHandler( MainToolBar owner, Timer timer ) 
	{
		super();
		
		this.timer = timer;
	}
	
	public final void mousePressed( MouseEvent e )
	{
		this.timer.setDelay( MainToolBar.repeatTimeMax );
		this.timer.start();
	}
	
	public final void mouseReleased( MouseEvent e )
	{
		this.timer.stop();
	}
}
