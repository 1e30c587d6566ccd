/*
 * Action that selects the span from a source node to a destination node in the caret controller,
 * then removes a given change listener from a menu item. It follows RemoveListenerAction but
 * selects between two nodes instead of one node's range.
 */
package ca.melrara.menu;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;
import javax.swing.event.ChangeListener;

import ca.melrara.caret.CaretController;
import ca.melrara.richtext.block.Node2;

final class ViewportAction extends AbstractAction {

    ViewportAction(String name, final CaretController target, final Node2 source, final Node2 destination, final JMenuItem menuItem, final ChangeListener listener) {
        super(name);
        this.target = target;
        this.source = source;
        this.destination = destination;
        this.menuItem = menuItem;
        this.listener = listener;
    }

    @Override
    public final void actionPerformed(final ActionEvent event) {
        target.selectBetween(source, destination);
        // The listener is removed only after the selection, so that item's later state changes no
        // longer reach it.
        menuItem.removeChangeListener(listener);
    }

    /**
     * Both nodes are fixed at construction and passed to selectBetween in that order.
     */
    private Node2 source, destination;
    private CaretController target;
    private ChangeListener listener;
    private JMenuItem menuItem;
}
