package ca.melrara.menu;

import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import ca.melrara.plugin.DebugSettings;

/**
 * Listener applied to a menu that shows the item only while debugging
 * is enabled, refreshed every time the menu is displayed.
 */
final class VisibilityMenuListener implements MenuListener {

    VisibilityMenuListener(final JMenuItem menuItem) {
        this.menuItem = menuItem;
    }

    public final void menuSelected(final MenuEvent event) {
        // Checked on every opening, so changing the debug setting takes effect the next time the
        // menu opens.
        menuItem.setVisible(DebugSettings.isDebugEnabled());
    }

    /**
     * Nothing is undone on close; the item stays as last set.
     */
    public final void menuDeselected(final MenuEvent event) {}

    public final void menuCanceled(final MenuEvent event) {}

    private JMenuItem menuItem;

}
