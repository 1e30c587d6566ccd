/*
 * Re-sends the editor's last stored drag event to its dragOver handler each time an action fires.
 */
package ca.melrara.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DragOverActionListener implements ActionListener {
    private ContentEditor editor;

    DragOverActionListener(ContentEditor editor) {
        this.editor = editor;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        // Skips the call while no drag event has been stored yet.
        if (this.editor.lastDragEvent != null) {
            this.editor.dragOver(this.editor.lastDragEvent);
        }
    }
}
