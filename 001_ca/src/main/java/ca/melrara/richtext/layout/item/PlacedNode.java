package ca.melrara.richtext.layout.item;

import ca.melrara.richtext.block.Node2;

import java.awt.Point;

/**
 * Stores a layout node.
 * Used internally in calculation.
 */
public class PlacedNode {

    /**
     * The instance of {@link Node2} that was placed.
     */
    private final Node2 node;

    public final Node2 getNode() {
        return node;
    }

    private final Point position;

    public final Point getPosition() {
        return position;
    }

    /**
     * Initialize placement.
     *
     * @param node the node that was placed
     * @param p    the position it was placed at
     */
    protected PlacedNode(final Node2 node, final Point p) {
        this.node = node;
        // The point is cloned, so later changes to the caller's Point do not move the stored
        // position. A null p throws NullPointerException.
        this.position = (Point) p.clone();
    }
}
