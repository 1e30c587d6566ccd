/*
 * Base for the editor's undoable edits: subclasses implement execute, which redo calls, and set
 * executed on success. Undo and redo are offered only after a successful execute and only until
 * die is called.
 */
package ca.melrara.edit;

import ca.melrara.caret.CaretController;
import ca.melrara.caret.TextRange;

import javax.swing.undo.AbstractUndoableEdit;

public abstract class BaseEdit extends AbstractUndoableEdit
{
    protected final TextRange state;
    /**
     * The selection's owner, which the subclasses here call removeNode and restoreSnapshot on.
     */
    protected final CaretController document;
    private boolean alive = true;
    protected boolean executed = false;

    public BaseEdit(TextRange state)
    {
        assert (state != null);
        this.state = state;
        this.document = state.getOwner();
    }

    public abstract boolean execute();

    @Override
    public void redo()
    {
        execute();
    }

    @Override
    public boolean canUndo()
    {
        return alive && executed;
    }

    @Override
    public boolean canRedo()
    {
        return alive && executed;
    }

    @Override
    public void die()
    {
        alive = false;
    }
}
