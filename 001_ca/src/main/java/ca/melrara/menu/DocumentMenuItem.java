/*
 * Plain menu item bound to a MainFrame, letting one shared action, such as ActivateDocumentAction
 * or a recent-file entry, find its target frame from the event source.
 */
package ca.melrara.menu;

import javax.swing.Action;
import javax.swing.JMenuItem;

import ca.melrara.window.MainFrame;

public final class DocumentMenuItem extends JMenuItem {

    public DocumentMenuItem(final MainFrame document, final Action action) {
        super(action);
        this.document = document;
    }

    public DocumentMenuItem(final MainFrame document, final String name) {
        super(name);
        this.document = document;
    }

    public final MainFrame getDocument() {
        return document;
    }

    /**
     * Set once by either constructor and never changed.
     */
    private final MainFrame document;
}
