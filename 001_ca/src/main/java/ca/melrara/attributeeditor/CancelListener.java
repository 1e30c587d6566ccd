/*
 * Handles Cancel by disposing the attribute editor directly, so no OptionsEvent is built and the
 * listener never hears of the edit.
 */
package ca.melrara.attributeeditor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Closes the attribute editor without applying anything.
 */
final class CancelListener implements ActionListener {
    private AttributeEditor dialog;

    CancelListener(AttributeEditor dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        dialog.dispose();
    }
}
