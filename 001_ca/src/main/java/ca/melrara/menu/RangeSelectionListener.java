/*
 * While its popup item is armed, shows a hover over the span from a parent block's first child to
 * its last. When disarmed, it repaints the caret. The popup uses it for a partly selected single
 * parent block.
 */
package ca.melrara.menu;

import ca.melrara.richtext.block.Node2;
import ca.melrara.caret.CaretController;

import javax.swing.JMenuItem;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Listen to the armed state of the item and show range selection.
 */

final class RangeSelectionListener implements ChangeListener {
	private JMenuItem item;
	private CaretController caret;
	private Node2 startNode;
	private Node2 endNode;

	RangeSelectionListener(JMenuItem item, CaretController caret, Node2 firstChild, Node2 lastChild) {
		this.item = item;
		this.caret = caret;
		this.startNode = firstChild;
		this.endNode = lastChild;
	}

	@Override
	public final void  stateChanged(ChangeEvent e) {
		if(item.isArmed()) {
			// Unlike the offset-based listener, this passes the nodes themselves.
			caret.updateHover(startNode, endNode);
		} else {
			caret.repaintCaret();
		}
	}
}
