package ca.melrara.menu;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import ca.melrara.window.MainFrame;

/**
 * On selection, refreshes the selected state and names of the document
 * items that follow the menu's last separator.
 */
final class UpdateItemsMenuListener implements MenuListener {

    UpdateItemsMenuListener(final JMenu menu) {
        this.menu = menu;
    }

    @Override
    public final void menuSelected(final MenuEvent event) {
        int index;
        // Finds the last separator: JMenu.getItem returns null for a separator. For items A, B,
        // separator, W1, W2, index ends at 2.
        for (int i = (index = -1) + 1; i < menu.getItemCount(); i++) {
            final JMenuItem item;
            if ((item = menu.getItem(i)) == null) index = i;
        }
        JMenuItem item;
        // Scans only past that index, so W1 and W2 are refreshed. With no separator, index stays -1
        // and every item is refreshed.
        for (int i = (index + 1); i < menu.getItemCount(); i++)
            if ((item = menu.getItem(i)) instanceof DocumentCheckBoxMenuItem) {
                final DocumentCheckBoxMenuItem check;
                final MainFrame document = (check = ((DocumentCheckBoxMenuItem) item)).getDocument();
                // Setting the "SwingSelectedKey" value makes the check mark follow whether the
                // document is active. The name is refreshed so retitled windows show their current
                // title.
                final Action action;
                (action = check.getAction()).putValue("SwingSelectedKey", document.isActive());
                action.putValue(Action.NAME, MenuBuilder.windowTitle(document));
            }
    }

    @Override
    public final void menuDeselected(final MenuEvent event) {}

    @Override
    public final void menuCanceled(final MenuEvent event) {}

    private JMenu menu;
}
