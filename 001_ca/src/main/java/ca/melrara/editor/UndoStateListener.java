package ca.melrara.editor;

import ca.melrara.actions.ActionRegistry;
import ca.melrara.window.EditorPane;

import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;

final class UndoStateListener implements UndoableEditListener {
    private EditorPane window;
    private ContentEditor editor;

    UndoStateListener(ContentEditor editor, EditorPane window) {
        this.editor = editor;
        this.window = window;
    }

    // Keeps the undo/redo actions in step with the editor's undo history.
    @Override
    public final void undoableEditHappened(UndoableEditEvent event) {
        ActionRegistry actions;
        (actions = this.window.getOwner().actions).getUndoAction().setEnabled(this.editor.undoManager.canUndo() && !this.editor.isInputMethodActive());
        actions.getRedoAction().setEnabled(this.editor.undoManager.canRedo() && !this.editor.isInputMethodActive());
        // Runs only after both actions are updated, so they reflect the history as it stood before
        // fireDirtyChanged.
        this.editor.undoManager.fireDirtyChanged();
        this.window.validateDocument();
    }
}
