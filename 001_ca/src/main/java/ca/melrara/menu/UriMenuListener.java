/*
 * Menu listener that, each time the menu opens, enables one item only if the frame's active
 * document has a non-null location; closing or cancelling the menu does nothing.
 */
package ca.melrara.menu;

import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import ca.melrara.window.MainFrame;

/**
 * Menu listener that enables the item only while the active document
 * has a URI.
 */
final class UriMenuListener implements MenuListener {
    UriMenuListener(final MainFrame document, final JMenuItem item) {
        this.document = document;
        this.item = item;
    }

    @Override
    public final void menuSelected(final MenuEvent event) { item.setEnabled(document.getActiveDocument().getDocumentLocation() != null); }

    @Override
    public final void menuDeselected(final MenuEvent event) {}

    @Override
    public final void menuCanceled(final MenuEvent event) {}

    private MainFrame document;
    private JMenuItem item;
}
