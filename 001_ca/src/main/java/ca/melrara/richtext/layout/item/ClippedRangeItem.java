/*
 * A range item that adds no state of its own and inherits from HiddenRangeItem an isVisible that
 * is always false.
 */
package ca.melrara.richtext.layout.item;

import ca.melrara.caret.TextPosition;
import ca.melrara.richtext.block.Node2;

import java.awt.Point;

public final class ClippedRangeItem extends HiddenRangeItem {
    public ClippedRangeItem(final Node2 node, final TextPosition current, final Point p, final int start, final int end) {
        super(node, current, p, start, end);
    }
}
