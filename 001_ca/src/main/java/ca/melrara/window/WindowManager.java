/*
 * Keeps the list of open MainFrame windows and the one marked active. openWindow builds a frame,
 * sizes and places it from user preferences stored under the Codex package node, adds it to the
 * list and refreshes every window's window menu. closeWindow removes and disposes a frame and
 * refreshes the others, and ends the process when the last one closes. List changes lock on the
 * vector itself, while the setters for the active window use the manager's own monitor.
 */
package ca.melrara.window;

import ca.melrara.Codex;
import ca.melrara.menu.MenuBuilder;
import ca.melrara.plugin.AppInfo;
import ca.melrara.plugin.SupportProperties;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.net.URI;
import java.util.Vector;
import java.util.prefs.Preferences;

public final class WindowManager {
    /**
     * Fallback size and cascade step, read once when the class loads; the size applies only when
     * the preferences hold no saved value.
     */
    private final static int defaultWidth = SupportProperties.instance().getInt("application.width", 400),
            defaultHeight = SupportProperties.instance().getInt("application.height", 250),
            windowOffset = SupportProperties.instance().getInt("application.window.offset", 20);

    private final Vector<MainFrame> windows;
    private MainFrame activeWindow;

    public WindowManager() {
        windows = new Vector<>();
        activeWindow = null;
    }

    /**
     * Returns true when a window already shows this URI, and focuses that window. Null never
     * matches.
     */
    public final boolean focusIfOpen(URI uri) {
        if (uri == null)
            return false;
        for (MainFrame w: windows) {
            if (uri.equals(w.getActiveDocument().getDocumentLocation())) {
                w.requestFocus();
                return true;
            }
        }
        return false;
    }

    public final MainFrame openWindow(URI uri) {
        final MainFrame window = new MainFrame(this, uri);
        final Dimension s;
        final Preferences prefs = Preferences.userNodeForPackage(Codex.class);
        // The centred position is half of the screen size minus the window size, e.g. a 1920-wide
        // screen and a 400-wide window give x 760.
        final int width = prefs.getInt("application.width", defaultWidth),
                height = prefs.getInt("application.height", defaultHeight),
                originalX = ((s = Toolkit.getDefaultToolkit().getScreenSize()).width - width) / 2,
                originalY = (s.height - height) / 2;

        int x = prefs.getInt("application.x", originalX),
            y = prefs.getInt("application.y", originalY);
        boolean maximized = prefs.getBoolean("application.maximized", true);

        // Cascading applies only to non-maximized windows while others are open; it starts from
        // the window whose editor has focus, else from the saved or centred point.
        if (!maximized && !windows.isEmpty()) {
            for (MainFrame w: windows) {
                if (w.getEditor().hasFocus()) {
                    x = w.getX();
                    y = w.getY();
                    break;
                }
            }

            // Shifts right only if the window still fits, else steps left, else keeps x; e.g. x
            // 1500, width 400, offset 20 on a 1920 screen gives 1920, not below 1920, so x becomes
            // 1480.
            if (x + width + windowOffset < s.width)
                x = x + windowOffset;
            else if (x - windowOffset >= 0)
                x = x - windowOffset;

            // Same rule applied vertically.
            if (y + height + windowOffset < s.height)
                y = y + windowOffset;
            else if (y - windowOffset >= 0)
                y = y - windowOffset;
        }

        MenuBuilder.buildMenuBar(window);

        window.setSize(new Dimension(width, height));
        // Both maximize bits are ORed into the current state rather than replacing it.
        if (maximized)
            window.setExtendedState(window.getExtendedState() | java.awt.Frame.MAXIMIZED_HORIZ | java.awt.Frame.MAXIMIZED_VERT);
        window.setLocation(x, y);
        window.setVisible(true);

        // Adding and refreshing under one lock lets each menu, the new window's included, see the
        // full list.
        synchronized (windows) {
            windows.add(window);
            for (MainFrame w : windows)
                MenuBuilder.refreshWindowMenu(w);
        }

        return window;
    }

    public final void closeWindow(MainFrame window) {
        synchronized (windows) {
            // Closing the sole remaining window exits with status 0 before it is removed or
            // disposed.
            if (windows.size() == 1)
                System.exit(0);
            windows.remove(window);
            window.dispose();

            // Only the active window's menu bar gets updateUI after its menu refresh.
            for (MainFrame w : windows) {
                MenuBuilder.refreshWindowMenu(w);
                if (w.isActive())
                    w.getJMenuBar().updateUI();
            }

        }
    }

    /**
     * Returns the live vector, not a copy; the lock covers only this return, not any iteration by
     * callers.
     */
    public final Vector<MainFrame> getWindows() {
        synchronized (windows) {
            return windows;
        }
    }

    public final synchronized void setActiveWindow(MainFrame activeWindow) {
        this.activeWindow = activeWindow;
    }

    public final synchronized void syncActiveWindow(MainFrame expectedActiveWindow) {
        // Only reads the active window under the lock; the argument is not used.
        MainFrame currentlyActiveWindow = activeWindow;
    }

    /**
     * Reads the field without taking the monitor that setActiveWindow uses.
     */
    public final MainFrame getActiveWindow() {
        return activeWindow;
    }
}
