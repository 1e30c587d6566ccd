/*
 * A RangeItem with the same node, position, metrics and bounds that reports itself as not visible.
 */
package ca.melrara.richtext.layout.item;

import ca.melrara.caret.TextPosition;
import ca.melrara.layout.element.TextRun2;
import ca.melrara.richtext.block.Node2;

import java.awt.Point;

/**
 * Superclass for ClippedRangeItem
 */
public class HiddenRangeItem extends RangeItem {

    /**
     * RangeItem keeps the run's node from run.getNode(), not the run.
     */
    public HiddenRangeItem(TextRun2 run, TextPosition current, Point p, int start, int end) {
        super(run, current, p, start, end);
    }

    public HiddenRangeItem(Node2 node, TextPosition current, Point p, int start, int end) {
        super(node, current, p, start, end);
    }

    /**
     * Final, so subclasses stay hidden, whereas RangeItem itself returns true.
     */
    @Override
    public final boolean isVisible() {
        return false;
    }
}
