/*
 * Opens the macOS Character Palette by running the system command "open -a CharacterPalette" in a
 * separate process. The label and optional shortcut are read once from the ActionsBundle when the
 * class loads. The event itself is not examined, and each trigger starts a new process without
 * waiting for it.
 */
package ca.melrara.actions;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

public final class SpecialCharactersAction extends AbstractAction {

    private static final String label;
    private static final KeyStroke accelerator;

    /**
     * Application name passed to "open -a" to launch the palette by name.
     */
    private static final String macPalette = "CharacterPalette";

    static {

        // get the text strings
        ResourceBundle textBundle = ResourceBundle.getBundle("ActionsBundle", ca.melrara.plugin.AppInfo.locale);
        label = textBundle.getString("edit.specialCharacters.label");
        textBundle.getString("edit.specialCharacters.application");

        // get the accelerator from the resource bundle
        String key = null;
        try {
            key = textBundle.getString("edit.specialCharacters.accelerator");
        }
        catch(Exception ignore) { }

        accelerator = ((key == null) || (key.length() == 0)) ? null :
                KeyStroke.getKeyStroke(key.charAt(0), Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());

    }

    public SpecialCharactersAction() {
        super (label);
        if (accelerator != null) putValue(AbstractAction.ACCELERATOR_KEY, accelerator);
    }

    /**
     * Launch the Mac character entry palette
     */
    @Override
    public final void actionPerformed(ActionEvent event) {

        try {

            // "open -a" launches the named application. This command exists only on macOS.
            ProcessBuilder process = new ProcessBuilder("open", "-a", macPalette);
            process.environment().putAll(System.getenv());
            // start() returns at once, without waiting for the palette to open or checking its
            // exit status.
            process.start();

        }
        catch(IOException ex) {
        }

    }

}
