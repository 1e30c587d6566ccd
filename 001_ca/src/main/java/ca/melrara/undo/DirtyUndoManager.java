/*
 * Tracks whether the undo history differs from the last save by keeping the edit that was next to
 * undo at markSaved and comparing it with the current one after each addEdit, undo and redo.
 * Listeners are told only through fireDirtyChanged, which notifies them when isModified differs
 * from the last reported state; addEdit, undo and redo do not call it.
 */
package ca.melrara.undo;

import ca.melrara.edit.ComposedTextEdit;

import java.util.LinkedList;
import java.util.List;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

public final class DirtyUndoManager extends UndoManager {

	private UndoableEdit savedEdit = null;
	private UndoableEdit lastEdit = null;
	private List<DirtyListener> listeners = new LinkedList<DirtyListener>();
	private boolean dirty = false;
	
	public DirtyUndoManager() {
		super();
	}

	@Override
	public final boolean addEdit(final UndoableEdit edit) {
		boolean result = super.addEdit(edit);
		
		if (result) {
			// An edit taken into the one recorded at the save changes it, so no undo position
			// stands for the saved state any more.
			if (savedEdit != null && savedEdit == editToBeUndone() && edit != savedEdit) {
				savedEdit = new AbstractUndoableEdit();
			}
			lastEdit = editToBeUndone();
		}
		return result;
	}

	@Override
	public final void undo() {
		super.undo();
		lastEdit = editToBeUndone();
	}

	@Override
	public final void redo() {
		super.redo();
		lastEdit = editToBeUndone();
	}

	public final void markSaved() {
		savedEdit = lastEdit;
		fireDirtyChanged();
	}

	public final boolean isModified() {
		// Unmodified when there is no edit and nothing was saved, or when the current edit is the
		// saved one.
		if (lastEdit == null && savedEdit == null) {
			return false;
		} else if (lastEdit != null && lastEdit.equals(savedEdit)) {
			return false;
		} else {
			return true;
		}
	}
	
	public final void addListener(final DirtyListener l) {
		listeners.add(l);
	}
	
	public final void fireDirtyChanged() {
		boolean modified = isModified();
		if (modified != dirty) {
			final DirtyUndoManager _this = this;
			DirtyEvent e = new DirtyEvent(_this, modified);
			
			for (DirtyListener dl : listeners) {
				dl.onDirtyChanged(e);
			}
			dirty = modified;
		}
	}
	
	public final void discardRedos() {
		// Composed text edits on top are undone first, then every redoable edit is dropped and the
		// new dirty state is reported.
		while (editToBeUndone() instanceof ComposedTextEdit) {
			undo();
		}
		if (editToBeRedone() != null) {
			trimEdits(edits.indexOf(editToBeRedone()), edits.size() - 1);
		}
		fireDirtyChanged();
	}
}
