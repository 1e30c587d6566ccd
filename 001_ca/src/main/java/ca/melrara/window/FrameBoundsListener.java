/*
 * Saves the frame's size and position to the user preferences node of the Codex package whenever
 * the frame is resized or moved. Bounds are skipped while the frame is fully maximised, so the
 * stored values stay the last normal bounds. Default values for unstored keys come from MainFrame.
 */
package ca.melrara.window;

import ca.melrara.Codex;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.prefs.Preferences;

final class FrameBoundsListener 
extends ComponentAdapter
{
    private MainFrame frame;

    FrameBoundsListener(MainFrame frame)
    {
        super();
        this.frame = frame;
    }
    /** Listens for window size changes by the user. */
    @Override
    public final void componentResized(ComponentEvent evt) 
    {
        // If the maximised size were stored, restoring the window would reuse the full-screen
        // size.
        if ((frame.getExtendedState() & Frame.MAXIMIZED_BOTH) == Frame.MAXIMIZED_BOTH) return;
        Preferences prefs = Preferences.userNodeForPackage(Codex.class);
        // Stored values are read only for comparison, and each dimension is written only when it
        // differs. For example, stored 800x600 and new 800x700 writes only the height.
        int lastWidth  = prefs.getInt("application.width", MainFrame.DEFAULT_WIDTH);
        int lastHeight = prefs.getInt("application.height", MainFrame.DEFAULT_HEIGHT);
        Component e = evt.getComponent();
        int newWidth  = e.getWidth();
        int newHeight = e.getHeight();
        if (newWidth  != lastWidth)  prefs.putInt("application.width",  newWidth);
        if (newHeight != lastHeight) prefs.putInt("application.height", newHeight);
    }
    /** Listens for window repositioning by the user. */
    @Override
    public final void componentMoved(ComponentEvent evt)
    {
        if ((frame.getExtendedState() & Frame.MAXIMIZED_BOTH) == Frame.MAXIMIZED_BOTH) return;
        Preferences prefs = Preferences.userNodeForPackage(Codex.class);
        // Position defaults to 0,0 when nothing has been stored yet.
        int lastX = prefs.getInt("application.x", 0);
        int lastY = prefs.getInt("application.y", 0);
        Component e = evt.getComponent();
        int newX = e.getX();
        int newY = e.getY();
        if (newX != lastX) prefs.putInt("application.x", newX);
        if (newY != lastY) prefs.putInt("application.y", newY);
    }
}
