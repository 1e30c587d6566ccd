/*
 * Action that selects the range of one node in the caret controller, then detaches a change
 * listener from a menu item so that item stops driving the listener.
 */
package ca.melrara.menu;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;
import javax.swing.event.ChangeListener;

import ca.melrara.caret.CaretController;
import ca.melrara.richtext.block.Node2;

final class RemoveListenerAction extends AbstractAction {

    RemoveListenerAction(final String name, final CaretController target, final Node2 node, final JMenuItem item, final ChangeListener listener) {
        super(name);
        this.target = target;
        this.node = node;
        this.item = item;
        this.listener = listener;
    }

    @Override
    public final void actionPerformed(final ActionEvent event) {
        target.selectNodeRange(node);
        // Removing the listener after the selection means later arm or disarm changes of the item
        // no longer reach that listener.
        item.removeChangeListener(listener);
    }

    private CaretController target;
    private Node2 node;
    private JMenuItem item;
    private ChangeListener listener;
}
