/*
 * Menu action that, when fired from a DocumentMenuItem holding a frame, opens the license file
 * dialog for that frame with the argument 2.
 */
package ca.melrara.menu;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import ca.melrara.attributeeditor.LicenseFileDialog;
import ca.melrara.window.MainFrame;

final class ActivateDocumentAction extends AbstractAction {

    ActivateDocumentAction(final String name) {
        super(name);
    }

    @Override
    public final void actionPerformed(final ActionEvent event) {
        DocumentMenuItem item;
        MainFrame document;
        // The cast assumes the source is a DocumentMenuItem; a null source or a null frame skips
        // the dialog.
        if (((item = (DocumentMenuItem)event.getSource()) != null)
            && ((document = item.getDocument()) != null))
            LicenseFileDialog.show(document, 2);
    }
}
