/*
 * Follows the type radio buttons. It records the new type on the wizard and swaps the path's
 * extension when the two types use different package ids. It then enables or disables the map
 * references button for map or bookmap and queues focus back to the title field.
 */
package ca.melrara.attributeeditor;

import ca.melrara.dita.DitaType;
import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.Toggle;

final class TypeToggleListener implements ChangeListener<Toggle> {

    private NewFileWizard dialog;

    TypeToggleListener(NewFileWizard dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void changed(ObservableValue<? extends Toggle> observable, Toggle before, Toggle after) {
        dialog.type = (DitaType) after.getUserData();
        String beforeExtension = ((DitaType) before.getUserData()).getPackageId();
        String afterExtension  = dialog.type.getPackageId();

        // Replace the file extension in the path when the type changes it
        if (!beforeExtension.equals(afterExtension)) {
            String path = dialog.pathField.getText();
            if (path.endsWith("." + beforeExtension)) {
                // Only the text after the last dot is replaced, so "/docs/Guide.old" becomes
                // "/docs/Guide.new"; the new text fires the path listener, which re-validates
                // Create.
                path = path.substring(0, path.lastIndexOf('.') + 1) + afterExtension;
                dialog.pathField.setText(path);
            }
        }

        // Enable/Disable Browse Map References button
        if (dialog.type == DitaType.MAP) {
            dialog.referencesBrowseButton.setDisable(false);
        } else if (dialog.type == DitaType.BOOKMAP) {
            dialog.referencesBrowseButton.setDisable(true);
        }

        Platform.runLater(() -> dialog.nameField.requestFocus());
    }
}
