/*
 * Action that opens the location of the frame's active document through openUri, and does nothing
 * when that location is null.
 */
package ca.melrara.menu;

import java.awt.event.ActionEvent;
import java.net.URI;

import javax.swing.AbstractAction;

import ca.melrara.window.MainFrame;

final class OpenUriAction extends AbstractAction {

    OpenUriAction(final String name, final MainFrame document) {
        super(name);
        this.document = document;
    }

    @Override
    public final void actionPerformed(final ActionEvent event) {
        final URI uri;
        // The location is read when the action fires, so it follows whichever document is active
        // at that moment.
        if ((uri = document.getActiveDocument().getDocumentLocation()) != null)
            document.openUri(uri);
    }

    /**
     * Document with the URI source.
     */
    private MainFrame document;
}
