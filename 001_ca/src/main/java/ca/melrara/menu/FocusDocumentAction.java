/*
 * Menu action that requests focus for one MainFrame fixed at construction, bringing that window
 * forward.
 */
package ca.melrara.menu;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import ca.melrara.window.MainFrame;

final class FocusDocumentAction extends AbstractAction {

    FocusDocumentAction(final String name, final MainFrame document) {
        super(name);
        this.document = document;
    }

    @Override
    public final void actionPerformed(final ActionEvent event) { document.requestFocus(); }

    /**
     * Document to be brought to the foreground.
     */
    private MainFrame document;
}
