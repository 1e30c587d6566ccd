/*
 * Redoes the last undone edit in the active document of the window that raised the event. It works
 * through the document's DirtyUndoManager, then recomputes the enabled state of this action and of
 * the window's undo action. It then fires the dirty-state change and revalidates the document. The
 * action starts disabled and is re-enabled only when the state is recomputed.
 */
package ca.melrara.actions;

import ca.melrara.editor.ContentEditor;
import ca.melrara.undo.DirtyUndoManager;
import ca.melrara.menu.DocumentMenuItem;
import ca.melrara.ui.ToolButton;
import ca.melrara.ui.ToolboxButton;
import ca.melrara.window.EditorPane;
import ca.melrara.window.MainFrame;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

public final class RedoAction extends AbstractAction {

    private static final String label;
    private static final KeyStroke accelerator;

    static {
        ResourceBundle textBundle = ResourceBundle.getBundle("ActionsBundle", ca.melrara.plugin.AppInfo.locale);

        String args[] = { ca.melrara.plugin.AppInfo.getAppName() };
        MessageFormat format = new MessageFormat("");
        format.applyPattern(textBundle.getString("edit.redo.label"));
        label = format.format(args);

        // get the accelerator from the resource bundle
        String key = null;
        try {
            key = textBundle.getString("edit.redo.accelerator");
        }
        catch(Exception ex) { }

        // The first character widens to an int and is used as a virtual key code combined with the
        // menu shortcut mask. For example, 'Z' gives VK_Z with the menu modifier.
        accelerator = (key == null) ? null :
                KeyStroke.getKeyStroke(key.charAt(0), Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
    }

    public RedoAction() {
        super (label);
        if (accelerator != null) putValue(AbstractAction.ACCELERATOR_KEY, accelerator);
        // Disabled at creation, since nothing can be redone until an edit has been undone.
        setEnabled(false);
    }

    @Override
    public final void actionPerformed(ActionEvent event) {

        // get the window
        Object source = event.getSource();
        // Sources other than these three types are ignored silently.
        if (source instanceof DocumentMenuItem) {
            DocumentMenuItem item = (DocumentMenuItem) source;
            redo(item.getDocument());
        }
        else if (source instanceof ToolButton) {
            ToolButton tool = (ToolButton) source;
            redo(tool.getApp());
        }
        else if (source instanceof ToolboxButton) {
            ToolboxButton tool = (ToolboxButton) source;
            redo(tool.getApp());
        }
    }

    private void redo(MainFrame window) {

        // abort if there is no window
        if (window == null) return;

        // get the active XML document
        EditorPane doc = window.getActiveDocument();
        if (doc == null) return;

        // get the redo manager
        ContentEditor interaction = doc.interaction;
        // This is the same editor held in interaction. The undo manager is read from it, and a
        // null manager aborts the redo.
        DirtyUndoManager undo = doc.interaction.getUndoManager();
        if (undo == null) return;

        try {

            // The canRedo check keeps redo() from running with nothing to redo.
            // CannotRedoException is still caught below.
            if (undo.canRedo()) {

                // apply the state change
                undo.redo();

                // reset the toolbar state
                setEnabled(undo.canRedo() && (interaction.isInputMethodActive() == false));
                // Both buttons stay disabled while an input method is composing text, even when
                // the undo history allows the step.
                window.actions.getUndoAction().setEnabled(undo.canUndo() && (interaction.isInputMethodActive() == false));

                // update the dirty state
                undo.fireDirtyChanged();
                // After the dirty notification, the document is revalidated so that its validation
                // reflects the restored content.
                doc.validateDocument();

            }

        }
        catch (javax.swing.undo.CannotRedoException ex) {
            // A failed redo only beeps. The toolbar states and the dirty flag are left as they
            // were.
            Toolkit.getDefaultToolkit().beep();
        }

    }

}
