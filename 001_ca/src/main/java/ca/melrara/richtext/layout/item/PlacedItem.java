package ca.melrara.richtext.layout.item;

import ca.melrara.richtext.block.Node2;

import java.awt.Point;

/**
 * A node placed at a position.
 *
 * @see PlacedNode
 */
public class PlacedItem extends PlacedNode {
    /**
     * Places an item.
     *
     * @param node the node that was placed
     * @param p    where the node was placed
     */
    PlacedItem(final Node2 node, final Point p) {
        // Package-private, so only classes in this package can call it.
        super(node, p);
    }
}
