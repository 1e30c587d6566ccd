/*
 * Runs the popup's select-content item. It selects the node's inclusive offset range, then
 * detaches the item's armed-state listener.
 */
package ca.melrara.menu;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;
import javax.swing.event.ChangeListener;

import ca.melrara.richtext.block.Node2;
import ca.melrara.caret.CaretController;

final class SelectContentAction extends AbstractAction {
	private CaretController caret;
	private Node2 node;
	private JMenuItem item;
	private ChangeListener listener;

	SelectContentAction(String name, CaretController caret, Node2 node, JMenuItem item, ChangeListener listener) {
		super(name);
		this.caret = caret;
		this.node = node;
		this.item = item;
		this.listener = listener;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		caret.selectRange(node.getOffset(), node.getOffset() + node.getLength() - 1);
		// After the real selection is made, the item's later disarm must no longer reach the
		// listener's repaintCaret call.
		item.removeChangeListener(listener);
	}
}
