package ca.melrara.attributeeditor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Closes the reference dialog by disposing it, without reading or applying the entered text.
 */
final class CloseListener implements ActionListener {
    private InsertReferenceDialog dialog;

    CloseListener(InsertReferenceDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void actionPerformed(ActionEvent actionEvent) {
        dialog.dispose();
    }
}
