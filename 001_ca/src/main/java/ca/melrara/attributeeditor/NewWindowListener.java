/*
 * Returns keyboard focus to the title field whenever the new-window checkbox is toggled; runLater
 * defers the request until the current toggle event has been fully handled.
 */
package ca.melrara.attributeeditor;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

final class NewWindowListener implements ChangeListener<Boolean> {

    private NewFileWizard dialog;

    NewWindowListener(NewFileWizard dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void changed(ObservableValue<? extends Boolean> observable, Boolean before, Boolean after) {
        // SPEC: Focus should be on the title field after this event
        Platform.runLater(() -> dialog.nameField.requestFocus());
    }
}
