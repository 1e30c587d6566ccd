package ca.melrara.treepanel;

import javax.swing.tree.DefaultMutableTreeNode;

import org.w3c.dom.Element;

/** Group node that accepts drops, bound to its element in the document. */
final class DropGroupNode extends DefaultMutableTreeNode {

	/**
	 * Drops add content to this element, and findGroupPath matches it with equals.
	 */
	private final Element element;

	public DropGroupNode(String label, final Element element) {
		super(label);
		this.element = element;
	}

	public final Element getElement() {
		return element;
	}
}
