/*
 * Swing action with the given display name that, when performed, immediately terminates the whole
 * JVM with exit status zero.
 */
package ca.melrara.attributeeditor;

import ca.melrara.window.MainFrame;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class QuitAction extends AbstractAction {

    QuitAction(final MainFrame editorPane, final String name) {
        super(name);
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        System.exit(0);
    }

}
