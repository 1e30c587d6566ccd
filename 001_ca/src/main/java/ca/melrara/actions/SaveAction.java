package ca.melrara.actions;

import ca.melrara.dita.DocumentFile;
import ca.melrara.undo.DirtyUndoManager;
import ca.melrara.menu.DocumentMenuItem;
import ca.melrara.ui.ToolButton;
import ca.melrara.ui.ToolboxButton;
import ca.melrara.window.EditorPane;
import ca.melrara.window.MainFrame;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ResourceBundle;

import javax.swing.KeyStroke;

/**
 * Writes to the current file when there is a writable one; otherwise behaves exactly like Save As.
 */
public final class SaveAction extends SaveAsAction {

    private static final String label;
    private static final KeyStroke accelerator;

    static {
        ResourceBundle textBundle = ResourceBundle.getBundle("ActionsBundle", ca.melrara.plugin.AppInfo.locale);
        label = textBundle.getString("file.save.label");

        // get the accelerator from the resource bundle
        String key = null;
        try {
            key = textBundle.getString("file.save.accelerator");
        }
        catch(Exception ex) { }

        accelerator = (key == null) ? null :
                KeyStroke.getKeyStroke(key.charAt(0), Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());

    }

    public SaveAction() {
        super (label, accelerator);
        // Starts disabled until something else enables it.
        setEnabled(false);
    }

    /**
     * Save the file, whether or not the file has a name
     */
    @Override
    public final void actionPerformed(ActionEvent event) {

        // get the window
        Object source = event.getSource();
        if (source instanceof DocumentMenuItem) {
            DocumentMenuItem item = (DocumentMenuItem) source;
            saveAs(item.getDocument());
        }
        else if (source instanceof ToolButton) {
            ToolButton tool = (ToolButton) source;
            saveAs(tool.getApp());
        }
        else if (source instanceof ToolboxButton) {
            ToolboxButton tool = (ToolboxButton) source;
            saveAs(tool.getApp());
        }
    }

    /**
     * Don't bring up a Save As dialog if we have a valid file name
     */
    @Override
    public final void saveAs(MainFrame window) {

        // abort if there is no window
        if (window == null) return;

        // get the file name
        EditorPane doc = window.getActiveDocument();
        DocumentFile document = doc.getDocument();
        File file = document.getFile();
        if (file != null) {
            // A file without a proper name is cut to its bare file name, which resolves against
            // the working directory, so canWrite below tests that path.
            if (!document.hasName()) file = new File(file.getName());
        }

        // File.canWrite is false for a file that does not exist yet, so a new or read-only file
        // always goes through the Save As dialog.
        if ((file == null) || (!file.canWrite()) || (window == null)) {

            // no writable file, so fall back to Save As
            super.saveAs(window);
        }
        else {

            if (!window.openFile(file)) return;

            // reset the dirty flag in the undo manager
            DirtyUndoManager undo = doc.interaction.getUndoManager();
            // The saved state is marked only on this branch; the Save As branch does not touch the
            // undo manager here.
            undo.markSaved();

        }

    }

}
