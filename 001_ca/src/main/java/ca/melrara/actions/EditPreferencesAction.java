/*
 * Finds the editor window behind a menu item, tool button or toolbox button and passes it to
 * DocumentUpdater.update with false. The label's {0} placeholder takes the application name, and
 * the shortcut comes from the ActionsBundle if present. A null event skips the lookup and calls
 * update with a null window. A non-null event whose source yields no window returns without
 * calling update.
 */
package ca.melrara.actions;

import ca.melrara.attributeeditor.DocumentUpdater;
import ca.melrara.menu.DocumentMenuItem;
import ca.melrara.ui.ToolButton;
import ca.melrara.ui.ToolboxButton;
import ca.melrara.window.MainFrame;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

public final class EditPreferencesAction extends AbstractAction {

    private static final String label;
    private static final KeyStroke accelerator;

    static {
        ResourceBundle textBundle = ResourceBundle.getBundle("ActionsBundle", ca.melrara.plugin.AppInfo.locale);

        String args[] = { ca.melrara.plugin.AppInfo.getAppName() };
        MessageFormat format = new MessageFormat("");
        format.applyPattern(textBundle.getString("edit.preferences.label"));
        label = format.format(args);

        // get the accelerator from the resource bundle
        String key = null;
        try {
            key = textBundle.getString("edit.preferences.accelerator");
        }
        catch(Exception ex) { }

        // Both a missing entry (null) and an empty entry give no accelerator. The char widens to
        // an int key code, so a letter such as 'P' maps to its VK_ code with the platform menu
        // modifier.
        accelerator = ((key == null) || (key.length() == 0)) ? null :
                KeyStroke.getKeyStroke(key.charAt(0), Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());

    }

    public EditPreferencesAction() {
        super (label);
        if (accelerator != null) putValue(AbstractAction.ACCELERATOR_KEY, accelerator);
    }

    @Override
    public final void actionPerformed(ActionEvent event) {

        // get the window
        MainFrame window = null;
        if (event != null) {
            Object source = event.getSource();
            // Each supported source type exposes its window through its own getter. An
            // unrecognised source leaves window null.
            if (source instanceof DocumentMenuItem) {
                DocumentMenuItem item = (DocumentMenuItem) source;
                window = item.getDocument();
            }
            else if (source instanceof ToolButton) {
                ToolButton tool = (ToolButton) source;
                window = tool.getApp();
            }
            else if (source instanceof ToolboxButton) {
                ToolboxButton tool = (ToolboxButton) source;
                window = tool.getApp();
            }
            // This check runs only inside the non-null event branch, so it stops unknown sources
            // but not a null event.
            if (window == null) return;
        }

        DocumentUpdater.update(window, false);

    }

}
