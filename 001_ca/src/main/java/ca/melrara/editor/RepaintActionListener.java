/*
 * Each fired action refreshes the editor with argument 1 and then repaints its view, so the
 * repaint follows the refresh.
 */
package ca.melrara.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RepaintActionListener implements ActionListener {
    private ContentEditor editor;

    RepaintActionListener(ContentEditor editor) {
        this.editor = editor;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        this.editor.refresh(1);
        this.editor.view.repaint();
    }
}
