package ca.melrara.edit;

import ca.melrara.caret.TextRange;

import javax.swing.undo.UndoableEdit;

/**
 * Implements an undoable change of the document's selection range.
 * Executing the edit selects the target range, undoing it selects the
 * range the edit was created with. Consecutive edits of this type are
 * merged, keeping the most recent target range.
 */
public final class RefreshEdit extends BaseEdit
{
	/*==========================================
	 *                 Fields
	 *==========================================*/

	private TextRange			model;

	/*==========================================
	 *              Constructors
	 *==========================================*/

	/**
	 * Creates a new RefreshEdit for the specified arguments.
	 * @param range	the range to select when the edit is undone
	 * @param model	the range to select when the edit is applied
	 */
	public RefreshEdit( TextRange range, TextRange model )
	{
		super( range );
		this.model = model;
	}

	/*==========================================
	 *               Operations
	 *==========================================*/

	@Override
	public final boolean execute()
	{
		model.getOwner().restoreSnapshot(model);
		return executed = true;
	}

	/*
	 * (non-Javadoc)
	 * @see ca.melrara.edit.BaseEdit#undo()
	 */
	@Override
	public final void undo()
	{
		// Selects the range this edit was created with, not the target range.
		state.getOwner().restoreSnapshot(state);
	}

	/*
	 * (non-Javadoc)
	 * @see ca.melrara.edit.BaseEdit#redo()
	 */
	@Override
	public final void redo()
	{
		execute();
	}

	/*
	 * (non-Javadoc)
	 * @see ca.melrara.edit.BaseEdit#addEdit(javax.swing.undo.UndoableEdit)
	 */
	@Override
	public final boolean addEdit( UndoableEdit edit )
	{
		if( (edit instanceof RefreshEdit) == false )
		{
			return false;
		}
		// Only the target range is taken over. The undo range in state stays the one from the
		// first edit of the run, so one undo goes back to the selection before the whole run.
		model = ((RefreshEdit) edit).model;
		// The absorbed edit is marked dead so it cannot be undone or redone on its own.
		edit.die();
		return true;
	}
}
