/*
 * Resets the editor's caret state each time an action fires, ignoring the event's contents.
 */
package ca.melrara.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class EditorActionListener implements ActionListener {
    private ContentEditor editor;

    EditorActionListener(ContentEditor editor) {
        this.editor = editor;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        this.editor.resetCaretState();
    }
}
