/*
 * Handles the path Browse button of the new-file wizard. It opens a directory chooser near
 * whatever the path field already holds, then writes the chosen directory back into that field,
 * keeping any file name the field ended with. The preferences node supplies the fallback start
 * directory. The wizard's pathField is both read and written, so each write also fires the
 * wizard's path listener and its Create button check.
 */
package ca.melrara.attributeeditor;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.prefs.Preferences;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.DialogPane;
import javafx.stage.DirectoryChooser;

final class BrowseDirectoryHandler implements EventHandler<ActionEvent> {

    private          NewFileWizard dialog;
    private          Preferences   preferences;
    private          DialogPane    pane;

    BrowseDirectoryHandler(NewFileWizard dialog, Preferences preferences, DialogPane pane) {
        this.dialog      = dialog;
        this.preferences = preferences;
        this.pane        = pane;
    }

    @Override
    public final void handle(ActionEvent event) {
        DirectoryChooser  dc     = new DirectoryChooser();
        String currentPath = dialog.pathField.getText();

        // Open at the current path's directory, or at the default directory
        if (currentPath == null || currentPath.isEmpty()) {
            // An empty field starts the chooser in the saved directory preference, or in the
            // user's home directory when no preference is stored.
            dc.setInitialDirectory(new File(preferences.get("save.directory", System.getProperty("user.home"))));
        } else {
            Path path = Paths.get(currentPath);
            if (Files.isDirectory(path)) {
                dc.setInitialDirectory(path.toFile());
            } else {
                // The text is not an existing directory, so it is treated as a file path, existing
                // or not, and the chooser opens at its parent; "/docs/New.x" opens at "/docs".
                Path parent = path.getParent();
                // A bare name such as "New.x" has no parent, so the default directory is used
                // instead.
                if (parent == null) {
                    dc.setInitialDirectory(new File(preferences.get("save.directory", System.getProperty("user.home"))));
                } else {
                    dc.setInitialDirectory(parent.toFile());
                }
            }
        }
        // showDialog returns null when the user cancels, and then the path field is left
        // unchanged.
        File file = dc.showDialog(pane.getScene().getWindow());
        if (file != null) {

            // Combine the chosen directory with the current path
            if ((currentPath == null) || currentPath.isEmpty()) {
                dialog.pathField.setText(file.toPath().toString());
            } else {
                Path oldPath = Paths.get(currentPath);
                Path newPath;
                Path parent = oldPath.getParent();
                if (parent == null) {
                    // currentPath was filename.abc
                    // Result should be <chosen>/filename.abc
                    newPath = file.toPath().resolve(currentPath);
                } else if (Files.isDirectory(oldPath)) {
                    // currentPath was /dir/
                    // Result should be <chosen>/
                    newPath = file.toPath();
                } else {
                    // currentPath was /dir/filename.abc
                    // Result should be <chosen>/filename.abc
                    newPath = file.toPath().resolve(oldPath.getFileName().toString());
                }
                // Setting the text fires the wizard's path listener, which re-evaluates the
                // overwrite checkbox and the Create button.
                dialog.pathField.setText(newPath.toString());
            }
        }
    }
}
