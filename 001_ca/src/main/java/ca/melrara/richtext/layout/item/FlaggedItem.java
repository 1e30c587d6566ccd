/*
 * Adds one immutable boolean to a placed node, while PlacedNode keeps the node and its own copy of
 * the point.
 */
package ca.melrara.richtext.layout.item;

import ca.melrara.richtext.block.Node2;

import java.awt.Point;

public class FlaggedItem extends PlacedItem {
    private final boolean flagged;

    public final boolean isFlagged() {
        return flagged;
    }

    public FlaggedItem(final Node2 node, final Point p, final boolean flag) {
        super(node, p);

        this.flagged = flag;
    }
}
