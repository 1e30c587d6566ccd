/*
 * On a double click over an already selected item node of an editable tree, shows the rename
 * dialog with the node's current label and stores a changed label back through
 * ItemNode.setUserObject, which forwards it to the node's DragNode.
 */
package ca.melrara.treepanel;

import ca.melrara.ui.rename.RenameDialog;

import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

/**
 * Renames an item node of the tree on a double click.
 */
final class DoubleClickRenameListener extends MouseAdapter {

	private Window window;
	private DragTree tree = null;

	/** @param tree JTree that requires rename support. */
	DoubleClickRenameListener (final DragTree tree, final Window window) {
		this.tree = tree;
		this.window = window;
	}

	@Override
	public final void mouseClicked (MouseEvent mouseEvent) {
		if (mouseEvent.getClickCount() != 2)
			return;

		final JTree tree = this.tree;
		// The tree only becomes editable through DragTree.enableDropping, so trees without a
		// drop-enabled group ignore double clicks.
		if (tree.isEditable()) {
			final TreePath treePath = tree.getPathForLocation(mouseEvent.getX(), mouseEvent.getY());
			if (treePath != null && tree.isPathSelected(treePath)) {
				if (treePath.getLastPathComponent() instanceof ItemNode) {
					final ItemNode treeNode = (ItemNode) treePath.getLastPathComponent();
					final String text = treeNode.getUserObject().toString();
					final String newText;
					// Leaves the node untouched when the dialog returns null or the same text.
					if ((newText = RenameDialog.showRenameDialog(window, text)) != null && newText.equals(text) == false)
						treeNode.setUserObject(newText);
				}
			}
		}
	}

}
