/*
 * Action that hands one MainFrame, fixed at construction, to DocumentActions.showDocument; the
 * event itself is not read.
 */
package ca.melrara.menu;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import ca.melrara.attributeeditor.DocumentActions;
import ca.melrara.window.MainFrame;

final class ShowDocumentAction extends AbstractAction {

    ShowDocumentAction(final String name, final MainFrame document) {
        super(name);
        this.document = document;
    }

    @Override
    public final void actionPerformed(final ActionEvent event) { DocumentActions.showDocument(document); }

    /**
     * Document to be shown.
     */
    private MainFrame document;
}
