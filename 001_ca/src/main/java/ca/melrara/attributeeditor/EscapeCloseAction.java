/*
 * Closes the attribute editor by posting WINDOW_CLOSING rather than disposing it, so the window's
 * closing listeners and default close operation decide the outcome.
 */
package ca.melrara.attributeeditor;

import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;

/**
 * Dispatches a closing event to the attribute editor.
 */
final class EscapeCloseAction extends AbstractAction {
    private AttributeEditor window;

    EscapeCloseAction(AttributeEditor window) {
        this.window = window;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING));
    }
}
