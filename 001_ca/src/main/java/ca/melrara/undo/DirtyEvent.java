/*
 * Event telling whether the source now differs from its saved state.
 */
package ca.melrara.undo;

import java.util.EventObject;

public final class DirtyEvent extends EventObject {

	private boolean dirty;

	public DirtyEvent(Object source, boolean dirty) {
		super(source);

		this.dirty = dirty;
	}
	
	public final boolean isDirty() {
		return dirty;
	}
}
