/*
 * Button action that disposes its AboutDialog, closing the window so the blocking modal setVisible
 * call can return.
 */
package ca.melrara.attributeeditor;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class CloseAboutAction extends AbstractAction {
    private AboutDialog owner;

    CloseAboutAction(AboutDialog owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent evt) {
        owner.dispose();
    }
}
