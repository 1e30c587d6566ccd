/*
 * Reacts to the overwrite checkbox: it queues focus back to the title field and re-runs the Create
 * button check, which rejects an existing file while this box is enabled but unticked.
 */
package ca.melrara.attributeeditor;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

final class OverwriteListener implements ChangeListener<Boolean> {

    private NewFileWizard dialog;

    OverwriteListener(NewFileWizard dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void changed(ObservableValue<? extends Boolean> observable, Boolean before, Boolean after) {
        // SPEC: Focus should be on the title field after this event
        Platform.runLater(() -> dialog.nameField.requestFocus());

        NewFileWizard.updateCreateButton(dialog);
    }
}
