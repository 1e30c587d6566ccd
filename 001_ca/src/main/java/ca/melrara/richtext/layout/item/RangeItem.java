package ca.melrara.richtext.layout.item;

import ca.melrara.caret.TextPosition;
import ca.melrara.layout.element.TextRun2;
import ca.melrara.richtext.block.Node2;

import java.awt.Point;

/**
 * Stores span, used internally to place caret.
 */
public class RangeItem extends PlacedNode {
    /**
     * The position of the span in the document.
     */
    private final TextPosition metrics;

    /**
     * Start of range.
     */
    private final int start;

    public final int getStart() {
        return start;
    }

    /**
     * End of range.
     */
    private final int end;

    public final int getEnd() {
        return end;
    }

    /**
     * True here. HiddenRangeItem and its subclasses return false.
     */
    public boolean isVisible() {
        return true;
    }

    /**
     * @return the position of the span in the document
     */
    public final TextPosition getMetrics() {
        return metrics;
    }

    /**
     * Initialize range.
     *
     * @param run     the TextRun2 that was placed
     * @param current the position in the editor
     * @param p       where the node was physically placed
     * @param start   start of range
     * @param end     end of range
     */
    public RangeItem(final TextRun2 run, final TextPosition current,
                     final Point p, final int start, final int end) {
        // The node is taken from the run. start and end are stored as given, with no check of
        // their order.
        super(run.getNode(), p);

        this.metrics = current;
        this.start = start;
        this.end = end;
    }

    /**
     * Initialize range.
     *
     * @param node    the node that was placed
     * @param current the position in the editor
     * @param p       where the node was physically placed
     * @param start   start of range
     * @param end     end of range
     */
    public RangeItem(final Node2 node, final TextPosition current,
                     final Point p, final int start, final int end) {
        super(node, p);

        this.metrics = current;
        this.start = start;
        this.end = end;
    }
}
