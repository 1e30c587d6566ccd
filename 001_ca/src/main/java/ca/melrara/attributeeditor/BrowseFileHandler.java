/*
 * Handles the map references Browse button. It opens a multi-select file chooser limited to the
 * wizard's configured extension patterns, stores the selection in the wizard's selectedFiles list
 * and shows it in the read-only references field. The previous selection decides where the chooser
 * opens, and the same list is copied into the wizard's result when Create is pressed.
 */
package ca.melrara.attributeeditor;

import java.io.File;
import java.util.prefs.Preferences;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.DialogPane;
import javafx.stage.FileChooser;
import javafx.stage.FileChooser.ExtensionFilter;

final class BrowseFileHandler implements EventHandler<ActionEvent> {

    private          NewFileWizard dialog;
    private          Preferences   preferences;
    private          DialogPane    pane;

    BrowseFileHandler(NewFileWizard dialog, Preferences preferences, DialogPane pane) {
        this.dialog      = dialog;
        this.preferences = preferences;
        this.pane        = pane;
    }

    @Override
    public final void handle(ActionEvent event) {
        FileChooser fc   = new FileChooser();
        // One filter holds every pattern read by the wizard's static initializer, so all listed
        // extensions are offered together under a single label.
        fc.getExtensionFilters().addAll(
                new ExtensionFilter(NewFileWizard.openDialogLabel, NewFileWizard.extensionPatterns)
        );

        // Set the current path. We check the directory of the first file from the previous selection.
        // If there are no selections or the file has no parent directory, then use the default directory.
        File file = null;
        if ((dialog.selectedFiles != null) && !dialog.selectedFiles.isEmpty()) {
            file = dialog.selectedFiles.get(0);
        }
        if (file == null) {
            fc.setInitialDirectory(new File(preferences.get("save.directory", System.getProperty("user.home"))));
        } else {
            if (file.isDirectory()) {
                fc.setInitialDirectory(file);
            } else {
                file = file.getParentFile();
                if (file == null) {
                    fc.setInitialDirectory(new File(preferences.get("save.directory", System.getProperty("user.home"))));
                } else {
                    fc.setInitialDirectory(file);
                }
            }
        }

        // Cancelling returns null, which replaces any earlier selection, so the references field
        // is cleared below and the result later carries null files.
        dialog.selectedFiles = fc.showOpenMultipleDialog(pane.getScene().getWindow());
        if ((dialog.selectedFiles != null) && !dialog.selectedFiles.isEmpty()) {

            StringBuilder builder = new StringBuilder();
            // Paths are joined with single spaces, leaving a trailing space; "/a/x" and "/a/y"
            // give "/a/x /a/y ".
            for (File myFile: dialog.selectedFiles) {
                builder.append(myFile.toString());
                builder.append(' ');
            }
            dialog.referencesField.setText(builder.toString());
        } else {
            dialog.referencesField.setText("");
        }
    }
}
