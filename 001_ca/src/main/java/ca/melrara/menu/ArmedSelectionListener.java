/*
 * While its menu item is armed, marks the caret selection over the node's text range. Once
 * disarmed, it only repaints the caret. The popup menu uses it for a caret-only selection in
 * logical mode.
 */
package ca.melrara.menu;

import ca.melrara.richtext.block.Node2;
import ca.melrara.caret.CaretController;

import javax.swing.JMenuItem;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Highlights the node's range while the menu item is armed.
 */

final class ArmedSelectionListener implements ChangeListener {
	private JMenuItem item;
	private CaretController caret;
	private Node2 node;

	ArmedSelectionListener(JMenuItem item, CaretController caret, Node2 node) {
		this.item = item;
		this.caret = caret;
		this.node = node;
	}

	@Override
	public final void  stateChanged(ChangeEvent e) {
		if(item.isArmed()) {
			// The end is inclusive: offset 10 with length 5 selects 10 to 14.
			caret.updateSelectionRange(node.getOffset(), node.getOffset() + node.getLength() - 1);
		} else {
			caret.repaintCaret();
		}
	}
}
