/*
 * Button action that disposes the TextViewerDialog it was built with, closing the modal text
 * viewer window.
 */
package ca.melrara.attributeeditor;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class CloseTextAction extends AbstractAction {
    private TextViewerDialog owner;

    CloseTextAction(TextViewerDialog owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent evt) {
        owner.dispose();
    }
}
