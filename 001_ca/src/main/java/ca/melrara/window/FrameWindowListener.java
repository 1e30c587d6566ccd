package ca.melrara.window;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Connects window events to the WindowManager. The frame relies on this because it uses
 * DO_NOTHING_ON_CLOSE.
 */
final class FrameWindowListener  
extends WindowAdapter 
{
    private MainFrame frame;
    private WindowManager appListener;
    /** @param window - the application window to monitor. */
    FrameWindowListener(MainFrame window, WindowManager application) 
    {
        this.frame = window; 
        this.appListener = application;
    }    
    /** Handles a window close event. */
    @Override
    public final void windowClosing(WindowEvent evt) 
    {
        // The window stays open if the prompt or the Save As dialog is cancelled.
        if ( frame.confirmClose() ) frame.application.closeWindow(frame);
    }
    /** Notifies the application that this window became active. */
    @Override
    public final void windowActivated(WindowEvent evt)
    {          
        appListener.setActiveWindow(frame);
    }
    /** Notifies the application that this window was deactivated. */
    @Override
    public final void windowDeactivated(WindowEvent evt)
    {
        // Deactivation is passed on as a sync of this frame, not as a change of active window.
        appListener.syncActiveWindow(frame);
    }
}
