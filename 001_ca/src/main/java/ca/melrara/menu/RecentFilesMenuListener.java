/*
 * Rebuilds the recent-files submenu each time it opens: it clears the menu, fetches the recent
 * files that still exist, and adds one DocumentMenuItem per URI, each with an OpenRecentAction for
 * the same frame. An empty list leaves the menu disabled.
 */
package ca.melrara.menu;

import java.net.URI;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import ca.melrara.actions.OpenRecentAction;
import ca.melrara.plugin.RecentFiles;
import ca.melrara.window.MainFrame;

/**
 * List builder applied to recent files on the menu.
 */
final class RecentFilesMenuListener implements MenuListener {

    RecentFilesMenuListener(final JMenu menu, final MainFrame document) {
        this.menu = menu;
        this.document = document;
    }

    @Override
    public final void menuSelected(final MenuEvent event) {
        // Clearing first keeps items from piling up, since this runs on every selection.
        menu.removeAll();
        List<URI> recent;
        if ((recent = RecentFiles.instance().existingFiles()).isEmpty()) menu.setEnabled(false);
        else {
            menu.setEnabled(true);
            // Only the first item's action is given true for this flag; every later one gets
            // false.
            boolean separator = true;
            for (URI uri : recent) {
                final JMenuItem item = new DocumentMenuItem(document, new OpenRecentAction(uri, separator));
                separator = false;
                // The tooltip shows the full URI string.
                item.setToolTipText(uri.toString());
                menu.add(item);
            }
        }
    }

    @Override
    public final void menuDeselected(final MenuEvent event) {}

    @Override
    public final void menuCanceled(final MenuEvent event) {}

    private MainFrame document;
    private JMenu menu;
}
