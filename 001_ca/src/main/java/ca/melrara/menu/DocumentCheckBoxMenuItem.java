/*
 * Check box menu item that carries the MainFrame it acts on, so shared toggle actions can read the
 * target frame back from the event source.
 */
package ca.melrara.menu;

import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;

import ca.melrara.window.MainFrame;

public final class DocumentCheckBoxMenuItem extends JCheckBoxMenuItem {

    public DocumentCheckBoxMenuItem(final MainFrame document, final Action action) {
        super(action);
        this.document = document;
    }

    public DocumentCheckBoxMenuItem(final MainFrame document) {
        this.document = document;
    }

    public final MainFrame getDocument() {
        return document;
    }

    /**
     * Set once by either constructor and returned as given by getDocument.
     */
    private final MainFrame document;
}
