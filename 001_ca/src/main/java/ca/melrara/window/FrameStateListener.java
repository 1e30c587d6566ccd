/*
 * Records in user preferences whether the frame is maximised. It writes only when the maximised
 * bits differ between the old and new state.
 */
package ca.melrara.window;

import ca.melrara.Codex;

import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.awt.event.WindowStateListener;
import java.util.prefs.Preferences;

final class FrameStateListener 
implements WindowStateListener
{
    FrameStateListener(MainFrame frame) {}
    
    @Override
    public final void windowStateChanged(WindowEvent evt)
    {
        // Did the maximised state change?
        if ((evt.getNewState() & Frame.MAXIMIZED_BOTH) != (evt.getOldState() & Frame.MAXIMIZED_BOTH)) 
        {
            // Record the maximised state of the window for the application:
            Preferences prefs = Preferences.userNodeForPackage(Codex.class);
            // MAXIMIZED_BOTH combines the horizontal and vertical bits, and only both together
            // count, so a frame maximised in one direction stores false.
            prefs.putBoolean("application.maximized", (evt.getNewState() & Frame.MAXIMIZED_BOTH) == Frame.MAXIMIZED_BOTH);
        }
    }
}
