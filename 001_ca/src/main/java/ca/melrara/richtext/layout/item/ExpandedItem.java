/*
 * A placed node whose expanded state is stored as FlaggedItem's flag and read through isFlagged.
 */
package ca.melrara.richtext.layout.item;

import ca.melrara.richtext.block.Node2;

import java.awt.Point;

public final class ExpandedItem extends FlaggedItem {
    public ExpandedItem(final Node2 node, final Point p, final boolean expanded) {
        super(node, p, expanded);
    }
}
