/*
 * Callback that DirtyUndoManager invokes when its modified state flips.
 */
package ca.melrara.undo;

public interface DirtyListener {
	void onDirtyChanged(DirtyEvent e);
}
