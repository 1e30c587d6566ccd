package ca.melrara.attributeeditor;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;

/**
 * Lets the user pick local files. Mode 1 picks a single file, mode 2 any number of files.
 */
final class LocalFileChooser {
    private LocalFileChooser() {
    }

    /**
     * @return the chosen files, or null when the chooser is cancelled
     */
    static File[] chooseFiles(Component parent, String title, int mode, File directory) {
        JFileChooser chooser = new JFileChooser(directory);
        chooser.setDialogTitle(title);
        chooser.setMultiSelectionEnabled(mode == 2);
        if (chooser.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION)
            return null;
        return mode == 2 ? chooser.getSelectedFiles() : new File[] { chooser.getSelectedFile() };
    }
}
