/*
 * When the frame gains focus, it marks the active document active, attaches the editor as its own
 * key listener and focuses it. On loss, it undoes these steps, so key events stop reaching the
 * document while the window is in the background.
 */
package ca.melrara.window;

import java.awt.event.WindowEvent;
import java.awt.event.WindowFocusListener;

final class FrameFocusListener 
implements WindowFocusListener 
{
    private MainFrame frame;

    FrameFocusListener(MainFrame frame) 
    {
        this.frame = frame;
    }

    @Override
    public final void windowGainedFocus(WindowEvent evt) 
    {
        EditorPane document = frame.getActiveDocument();
        document.setActive(true);
        document.interaction.focusGained(null);
        // Adding here and removing on loss must stay paired, because AWT accepts duplicate
        // listeners and each key would then be handled twice.
        frame.editor.addKeyListener(frame.editor);
        frame.editor.requestFocusInWindow();
        frame.getJMenuBar().updateUI();
        frame.statusBar.repaint();
    }

    @Override
    public final void windowLostFocus(WindowEvent evt) 
    {
        EditorPane document = frame.getActiveDocument();
        document.setActive(false);
        document.interaction.focusLost(null);
        frame.editor.removeKeyListener(frame.editor);
        frame.statusBar.repaint();
    }
}
