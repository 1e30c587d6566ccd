/*
 * Saves the active document as a template file whose extension is the document type's package id.
 * The starting location is the document's own file when it exists and is writable. Otherwise it is
 * the remembered template folder plus a default name. The user then picks a file with the native
 * FileDialog on Mac or a JFileChooser elsewhere. Outside Mac, an existing target is overwritten
 * only after confirmation. A successful save stores the folder in user preferences and marks the
 * undo manager as saved.
 */
package ca.melrara.actions;

import ca.melrara.Codex;
import ca.melrara.dita.DitaType;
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
import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

public final class SaveTemplateAction extends AbstractAction {

    private static final String label;
    /**
     * Used as the JFileChooser filter description, not as the dialog title.
     */
    private static final String dialogTitle;
    private static final KeyStroke accelerator;
    /**
     * Base name for a new template. The package id is appended to it as the extension.
     */
    private static final String defaultName;

    static {

        // get the text strings
        ResourceBundle textBundle = ResourceBundle.getBundle("ActionsBundle", ca.melrara.plugin.AppInfo.locale);
        label = textBundle.getString("file.saveTemplate.label");
        dialogTitle = textBundle.getString("file.saveTemplate.dialog.label");

        // get the accelerator from the resource bundle
        String key = null;
        try {
            key = textBundle.getString("file.saveTemplate.accelerator");
        }
        catch(Exception ignore) { }

        accelerator = ((key == null) || (key.length() == 0)) ? null :
                KeyStroke.getKeyStroke(key.charAt(0), Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());

        // the default template file name
        ResourceBundle codex = ResourceBundle.getBundle("CodexBundle", ca.melrara.plugin.AppInfo.locale);
        defaultName = codex.getString("template.default");

    }

    /**
     * Set by saveTemplate on each run to gate the save steps. No method outside the class reads
     * it.
     */
    private boolean cancelled = false;

    public SaveTemplateAction() {
        super (label);
        if (accelerator != null) putValue(AbstractAction.ACCELERATOR_KEY, accelerator);
    }

    @Override
    public final void actionPerformed(ActionEvent event) {

        // get the window
        Object source = event.getSource();
        if (source instanceof DocumentMenuItem) {
            DocumentMenuItem item = (DocumentMenuItem) source;
            saveTemplate(item.getDocument());
        }
        else if (source instanceof ToolButton) {
            ToolButton tool = (ToolButton) source;
            saveTemplate(tool.getApp());
        }
        else if (source instanceof ToolboxButton) {
            ToolboxButton tool = (ToolboxButton) source;
            saveTemplate(tool.getApp());
        }

    }

    private void saveTemplate(MainFrame window) {

        // abort if there is no window
        if (window == null) return;

        // get the file name
        EditorPane doc = window.getActiveDocument();
        DocumentFile document = doc.getDocument();
        File file = document.getFile();
        if (file != null) {
            // An unnamed document keeps only the last part of its path, so the file resolves
            // against the working directory.
            if (!document.hasName()) file = new File(file.getName());
        }

        // use the default template file name if there is no writable file
        DitaType template = document.getType();
        // The fallback also applies when the file exists but cannot be written. For example, with
        // no stored folder, default name N and package id P, the target becomes the relative file
        // N.P.
        if ((file == null) || (!file.exists()) || (!file.canWrite())) {
            Preferences prefs = Preferences.userNodeForPackage(Codex.class);
            // This preference is written after each save below, so the next template dialog opens
            // in the folder last used.
            String template_dir = prefs.get("template.directory", null);
            String name = defaultName + '.' + template.getPackageId();
            file = (template_dir == null) ? new File(name) : new File(template_dir, name);
        }

        // templates cannot be saved from the applet
        if (ca.melrara.Codex.getApplet()!= null) {
            String msg = "Unable to save templates from the Codex applet";
            JOptionPane.showMessageDialog(ca.melrara.Codex.getApplet(), msg, "File Error", JOptionPane.ERROR_MESSAGE);
            return;
        }

        // ask the user for the template file
        boolean ok = false;
        if (ca.melrara.plugin.AppInfo.isMac) {

            // get the file name from the user
            java.awt.FileDialog chooser = new java.awt.FileDialog(window, null, java.awt.FileDialog.SAVE);
            chooser.setTitle(label);
            if (file!= null) {
                chooser.setDirectory(file.getParent());
                chooser.setFile(file.getName());
            }
            // The filter shows only names ending in the document type's package id.
            chooser.setFilenameFilter(new TemplateFilenameFilter(this, template));
            chooser.setModalityType(java.awt.Dialog.ModalityType.APPLICATION_MODAL);
            chooser.setVisible(true);
            String fileName = chooser.getFile();
            // A null name from the dialog means it was closed without choosing, so file becomes
            // null and the save is treated as cancelled.
            file = (fileName == null) ? null : new File(chooser.getDirectory(), fileName);
        }
        else {

            // ask the file chooser for a file name
            javax.swing.JFileChooser chooser = new javax.swing.JFileChooser(file);
            chooser.setDialogTitle(label);
            javax.swing.filechooser.FileFilter filter =
                    new javax.swing.filechooser.FileNameExtensionFilter(dialogTitle, template.getPackageId());
            chooser.setFileFilter(filter);
            int returnVal = chooser.showSaveDialog(window);
            // Any return value other than APPROVE_OPTION, including cancel and error, clears file.
            file = (returnVal != javax.swing.JFileChooser.APPROVE_OPTION) ? null : chooser.getSelectedFile();
        }
        cancelled = (file == null);

        // check the name and locate the folder
        if (!cancelled) {

            // get the file name
            String name = file.getName();
            // Any dot counts as an extension. "notes" becomes "notes.P", but "notes.txt" is kept
            // as typed.
            boolean has_extension = name.lastIndexOf('.') >= 0;
            if (!has_extension) {
                name = name + '.' + template.getPackageId();
                file = new File(file.getParentFile(), name);
            }

            // ask about overwriting an existing file
            if ((!ca.melrara.plugin.AppInfo.isMac) && (file.exists())) {

                // ask for permission to overwrite the existing file
                ResourceBundle uiBundle = ResourceBundle.getBundle("UIBundle", ca.melrara.plugin.AppInfo.locale);
                String[] options = {
                        uiBundle.getString("prompt.overwrite.button.ok"),
                        uiBundle.getString("prompt.overwrite.button.cancel")
                };
                MessageFormat format = new MessageFormat("");
                format.applyPattern(uiBundle.getString("prompt.overwrite.message"));
                String message = format.format(new String[] { file.getName() });
                format = new MessageFormat("");
                format.applyPattern(uiBundle.getString("prompt.overwrite.title"));
                // The title pattern's {0} receives this action's label.
                String title = format.format(new String[] { (String) getValue(AbstractAction.NAME) });
                int choice = JOptionPane.showOptionDialog(window, message, title,
                        JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[0]);
                // showOptionDialog returns the index of the chosen option. Index 0, the OK text,
                // equals OK_OPTION. Choosing the second option, or closing the dialog
                // (CLOSED_OPTION, -1), cancels.
                cancelled = (choice != JOptionPane.OK_OPTION);

                // save the file
                if (!cancelled) {
                    ok = window.openFile(file);
                    Preferences prefs = Preferences.userNodeForPackage(Codex.class);
                    // The folder is remembered even when openFile reports failure.
                    prefs.put("template.directory", file.getParent());
                }

            }
            else {

                // save the file
                ok = window.openFile(file);
                Preferences prefs = Preferences.userNodeForPackage(Codex.class);
                prefs.put("template.directory", file.getParent());
            }

        }

        // The document is marked clean only when openFile returned true. A cancel or failure
        // leaves the dirty state as it was.
        if (ok) {

            // reset the dirty flag in the undo manager
            DirtyUndoManager undo = doc.interaction.getUndoManager();
            undo.markSaved();
        }

    }

}
