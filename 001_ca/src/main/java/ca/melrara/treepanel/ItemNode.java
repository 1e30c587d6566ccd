package ca.melrara.treepanel;

import ca.melrara.ui.rename.xmldoc.DragNode;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * ItemNode is a DefaultMutableTreeNode with a DragNode as a UserObject.
 */
public final class ItemNode extends DefaultMutableTreeNode {

	/**
	 * the DragNode held by this node.
	 */
	private final DragNode item;

	/**
	 * @param userObject model object containing data for the node.
	 */
	public ItemNode(DragNode userObject) {
		// Passing false forbids children, so an ItemNode is always a leaf, which is what DragTree
		// requires before starting a drag.
		super(userObject, false);
		item = userObject;
	}

	/** @return the DragNode associated to this ItemNode. */
	public final DragNode getItem() {
		return item;
	}

	/**
	 * Only a String changes anything, and it goes to the DragNode's label; the user object itself
	 * is never replaced.
	 */
	@Override
	public final void setUserObject(Object userObject) {
		if (userObject instanceof String)
			item.updateLabel((String) userObject);
	}

}
