/*
 * Lets the user pick local files for the reference dialog. It starts the chooser in the directory
 * saved from the last pick, writes the chosen files' URIs into the text field separated by ", ",
 * and saves the first file's parent directory for next time. If the chooser returns null or
 * nothing, neither the field nor the saved preference changes.
 */
package ca.melrara.attributeeditor;

import ca.melrara.Codex;
import ca.melrara.validation.ValidatedTextField;
import ca.melrara.window.MainFrame;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.prefs.Preferences;

final class ReferenceBrowseListener implements ActionListener {
    private MainFrame frame;
    private ValidatedTextField urlField;

    ReferenceBrowseListener(InsertReferenceDialog insertReferenceDialog, MainFrame frame, ValidatedTextField urlField) {
        this.frame = frame;
        this.urlField = urlField;
    }

    @Override
    public final void actionPerformed(ActionEvent evt) {
        Preferences pref = Preferences.userNodeForPackage(Codex.class);
        String directory = pref.get("references.directory", null);
        File file = directory == null ? null : new File(directory);
        // A saved directory that no longer exists or cannot be read is dropped, so the chooser
        // opens with no starting directory.
        if (file != null && (!file.exists() || !file.canRead()))
            directory = null;

        File[] chosenFiles = LocalFileChooser.chooseFiles(frame, InsertReferenceDialog.chooserTitle, 2, directory == null ? null : new File(directory));
        if (chosenFiles != null && chosenFiles.length > 0) {
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < chosenFiles.length; i++) {
                // Each file is turned into an ASCII URI string. For example, two files give
                // "file:/a/x.xml, file:/a/y.xml".
                stringBuilder.append(chosenFiles[i].toURI().toASCIIString());
                if (i < chosenFiles.length - 1)
                    stringBuilder.append(", ");
            }
            urlField.setText(stringBuilder.toString());
            // Only the first file's parent directory is saved, even when files come from more than
            // one directory.
            pref.put("references.directory", chosenFiles[0].getParent());
        }
    }
}
