package ca.melrara.attributeeditor;

import java.awt.Component;

/**
 * Asks the user for the name of a new attribute.
 */
final class NamePrompt {
    private NamePrompt() {
    }

    /**
     * @return the name entered, or null when the prompt is cancelled
     */
    static String prompt(Component parent) {
        return Prompts.ask(parent, "prompt.attributeName");
    }
}
