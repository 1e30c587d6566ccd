/*
 * Keeps the path field in step with the title. Each title edit turns both the old and the new
 * title into camel-case file names with the type's package id as extension. The path's file name
 * is replaced only while it still matches the name built from the old title, so a path the user
 * typed by hand is left alone.
 */
package ca.melrara.attributeeditor;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

final class NameTextListener implements ChangeListener<String> {

    private NewFileWizard dialog;

    NameTextListener(NewFileWizard dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void changed(ObservableValue<? extends String> observable, String before, String after) {
        String oldTitle = NewFileWizard.toCamelCase(before) + '.' + dialog.type.getPackageId();
        String newTitle = NewFileWizard.toCamelCase(after) + '.' + dialog.type.getPackageId();

        if (dialog.pathField.getText().isEmpty()) {
            dialog.pathField.setText(newTitle);
        } else {
            Path path;

            path = Paths.get(dialog.pathField.getText());
            // A path that is an existing directory, like the initial save directory, gets the new
            // name appended; typing "m" with "/docs" gives "/docs/M." plus the package id.
            if (Files.isDirectory(path)) {
                Path child = path.resolve(newTitle);
                dialog.pathField.setText(child.toString());
            } else if (path.endsWith(oldTitle)) {
                path = path.getParent();
                if (path == null) {
                    dialog.pathField.setText(newTitle);
                } else {
                    Path child = path.resolve(newTitle);
                    dialog.pathField.setText(child.toString());
                }
            }
        }

    }
}
