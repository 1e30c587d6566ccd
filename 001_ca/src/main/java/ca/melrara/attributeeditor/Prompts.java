package ca.melrara.attributeeditor;

import ca.melrara.plugin.AppInfo;
import ca.melrara.window.MainFrame;

import java.awt.Component;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;

/**
 * Asks the user for a single name. Each prompt returns null when it is cancelled.
 */
public final class Prompts {
    private static final ResourceBundle bundle = ResourceBundle.getBundle("UIBundle", AppInfo.locale);

    private Prompts() {
    }

    /**
     * @return the name of a new element
     */
    public static String promptForNodeName(MainFrame frame) {
        return ask(frame, "prompt.nodeName");
    }

    /**
     * @return the target of a new processing instruction
     */
    public static String promptForInstruction(MainFrame frame) {
        return ask(frame, "prompt.instruction");
    }

    /**
     * @return the name of the root element of a new XML document
     */
    public static String prompt(MainFrame frame) {
        return ask(frame, "prompt.rootElement");
    }

    static String ask(Component parent, String key) {
        return JOptionPane.showInputDialog(parent, bundle.getString(key), bundle.getString("prompt.title"), JOptionPane.QUESTION_MESSAGE);
    }
}
