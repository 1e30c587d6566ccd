/*
 * Saves a window's document under a name chosen through FileSaver and records whether the user
 * cancelled. The source lookup dispatches to saveAs(MainFrame), which SaveAction overrides and
 * calls back into when there is no writable file. That is why saveAs and actionPerformed are left
 * non-final and a second constructor takes a label and accelerator.
 */
package ca.melrara.actions;

import ca.melrara.validation.FileSaver;
import ca.melrara.menu.DocumentMenuItem;
import ca.melrara.ui.ToolButton;
import ca.melrara.ui.ToolboxButton;
import ca.melrara.window.MainFrame;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

public class SaveAsAction extends AbstractAction {

    private static final String label;
    private static final KeyStroke accelerator;

    static {
        ResourceBundle textBundle = ResourceBundle.getBundle("ActionsBundle", ca.melrara.plugin.AppInfo.locale);
        label = textBundle.getString("file.saveAs.label");

        // get the accelerator from the resource bundle
        String key = null;
        try {
            key = textBundle.getString("file.saveAs.accelerator");
        }
        catch(Exception ignore) { }

        // With a null key there is no shortcut. Otherwise the first character becomes a key code
        // combined with the menu shortcut mask.
        accelerator = (key == null) ? null :
                KeyStroke.getKeyStroke(key.charAt(0), Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
    }

    /**
     * Holds the outcome of the most recent saveAs call and is set on every call, including calls
     * made through SaveAction's super.saveAs.
     */
    private boolean cancelled = false;

    /**
     * Lets a subclass such as SaveAction supply its own label and shortcut while reusing this save
     * logic.
     */
    public SaveAsAction(String label, KeyStroke accelerator) {
        super (label);
        if (accelerator != null) putValue(AbstractAction.ACCELERATOR_KEY, accelerator);
    }

    public SaveAsAction() {
        this(label, accelerator);
    }

    /**
     * Has the user cancelled the save?
     */
    public final boolean isCancelled() {
        // Valid only after saveAs has run. Before that it is false.
        return cancelled;
    }

    @Override
    public void actionPerformed(ActionEvent event) {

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
     * Save the file under a new name.
     */
    public void saveAs(MainFrame window) {

        // save through the file saver, titled with this action's name
        String title = (String) getValue(AbstractAction.NAME);
        // The dialog is titled with this action's current NAME, so a subclass label shows up as
        // the dialog title.
        FileSaver dialog = new FileSaver();
        boolean ok = dialog.saveFile(window, title);
        // Any false result from saveFile counts as cancelled, whether the user backed out or the
        // save did not complete.
        cancelled = !ok;

    }

}
