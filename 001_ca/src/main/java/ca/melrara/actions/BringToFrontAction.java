/*
 * Builds a menu action whose label and optional shortcut are read once from the ActionsBundle
 * resources when the class loads, so every instance shares them. When triggered, it raises each
 * window in the list that Codex.getWindows() returns. The event source is checked only as a guard;
 * which windows are raised does not depend on the item that fired.
 */
package ca.melrara.actions;

import ca.melrara.menu.DocumentMenuItem;
import ca.melrara.window.MainFrame;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

/**
 * Brings all open windows to the front.
 */
public final class BringToFrontAction extends AbstractAction {

    private static final String label;
    private static final KeyStroke accelerator;

    static {
        ResourceBundle textBundle = ResourceBundle.getBundle("ActionsBundle", ca.melrara.plugin.AppInfo.locale);

        // The {0} placeholder in the label pattern is filled with the application name.
        String[] args = { ca.melrara.plugin.AppInfo.getAppName() };
        MessageFormat format = new MessageFormat("");
        format.applyPattern(textBundle.getString("window.toFront.label"));
        label = format.format(args);

        // get the accelerator from the resource bundle
        String key = null;
        // getString throws when the key is absent, and the empty catch leaves key null. A bundle
        // without an accelerator entry therefore yields an action with no shortcut.
        try {
            key = textBundle.getString("window.toFront.accelerator");
        }
        catch(Exception ex) { }

        // set the platform accelerator
        accelerator = ((key == null) || (key.length() == 0)) ? null :
            KeyStroke.getKeyStroke(key.charAt(0), Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());

    }

    public BringToFrontAction() {
        super (label);
        // ACCELERATOR_KEY is set only when a keystroke was built, so the menu item shows no
        // shortcut otherwise.
        if (accelerator != null) putValue(AbstractAction.ACCELERATOR_KEY, accelerator);
    }

    @Override
    public final void actionPerformed(ActionEvent event) {

        // get the window
        DocumentMenuItem item = (DocumentMenuItem) event.getSource();
        if (item == null) return;

        // bring the windows to the front
        Vector<MainFrame> windows = ca.melrara.Codex.getWindows();
        // Windows are raised one by one in the order the Vector holds them.
        for (MainFrame window : windows) window.toFront();

    }

}
