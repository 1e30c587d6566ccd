/*
 * On every path edit, enables the overwrite checkbox only when the text names an existing regular
 * file. It then re-validates the Create button, whose check reads that enabled state and so must
 * run after it.
 */
package ca.melrara.attributeeditor;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

final class PathTextListener implements ChangeListener<String>  {

    private NewFileWizard dialog;

    PathTextListener(NewFileWizard dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void changed(ObservableValue<? extends String> observable, String before, String after) {
        boolean disable = (after == null) || (after.length() == 0);
        if (!disable) {
            Path path = Paths.get(after);
            disable = !(Files.isRegularFile(path) && Files.exists(path));
        }
        dialog.overwriteCheckBox.setDisable(disable);

        NewFileWizard.updateCreateButton(dialog);

    }
}
