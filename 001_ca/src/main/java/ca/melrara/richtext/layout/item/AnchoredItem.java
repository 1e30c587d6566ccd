/*
 * Gives a placed node one boolean flag; all state is kept by FlaggedItem.
 */
package ca.melrara.richtext.layout.item;

import ca.melrara.richtext.block.Node2;

import java.awt.Point;

public final class AnchoredItem extends FlaggedItem {
    public AnchoredItem(final Node2 node, final Point p, final boolean flag) {
        super(node, p, flag);
    }
}
