/*
 * Button action that runs the owning AboutDialog's checkForUpdates: confirmation prompt, license
 * check, then the background update check.
 */
package ca.melrara.attributeeditor;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class ConfirmAction extends AbstractAction {
    private AboutDialog owner;

    ConfirmAction(AboutDialog owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent evt) {
        owner.checkForUpdates();
    }
}
