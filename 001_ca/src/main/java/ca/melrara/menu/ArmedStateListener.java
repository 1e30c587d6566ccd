package ca.melrara.menu;

import javax.swing.JMenuItem;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import ca.melrara.caret.CaretController;
import ca.melrara.richtext.block.Node2;

/**
 * A change listener for a menu item. While the item is armed, the node
 * is shown as hovered in the caret controller; otherwise the caret is
 * repainted.
 */
final class ArmedStateListener implements ChangeListener {

    ArmedStateListener(final JMenuItem item, final CaretController target, final Node2 node) {
        this.item = item;
        this.target = target;
        this.node = node;
    }

    @Override
    public final void stateChanged(final ChangeEvent event) {
        // Runs on every change of the item, not just arming; the node is passed as both hover
        // ends, so only that single node is shown as hovered.
        if (item.isArmed()) target.updateHover(node, node);
        else target.repaintCaret();
    }

    private JMenuItem item;
    private CaretController target;
    private Node2 node;
}
