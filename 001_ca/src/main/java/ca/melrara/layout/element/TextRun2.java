package ca.melrara.layout.element;

import ca.melrara.caret.Bias;
import ca.melrara.caret.HighlightRect;
import ca.melrara.caret.TextPosition;
import ca.melrara.plugin.DocumentSession;
import ca.melrara.richtext.layout.item.HiddenRangeItem;
import ca.melrara.richtext.layout.item.PlacedNode;
import ca.melrara.richtext.layout.item.RangeItem;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.font.TextHitInfo;
import java.awt.font.TextLayout;

/**
 * One line piece of a text paragraph: a TextLayout placed on a line, covering the document
 * offsets from its start index. It answers the caret positions, hits and selection regions of
 * that piece. A run without visible width is hidden.
 */
public final class TextRun2 extends LinkedElement {
    private final TextLayout layout;
    // the layout whose ascent and descent size the line; another one for runs without width
    private final TextLayout metrics;
    private final boolean stripFont;
    private int startIndex;
    // the baseline start of the run
    private Point origin = new Point(0, 0);

    public TextRun2(TextParagraph owner, TextLayout layout, int startIndex, boolean stripFont) {
        this(owner, layout, layout, startIndex, stripFont);
    }

    public TextRun2(TextParagraph owner, TextLayout layout, TextLayout metrics, int startIndex, boolean stripFont) {
        super(owner.getNode());
        this.layout = layout;
        this.metrics = metrics;
        this.startIndex = startIndex;
        this.stripFont = stripFont;
    }

    // a run without visible width, such as the text of an empty box
    public final boolean isHidden() {
        return layout.getAdvance() < 1f;
    }

    // sets the first offset and returns the offset after the run
    public final int setOffsetAndEnd(int start) {
        this.startIndex = start;
        return start + layout.getCharacterCount();
    }

    private int getAscent() {
        return (int) Math.ceil(metrics.getAscent());
    }

    private int getDescent() {
        return (int) Math.ceil(metrics.getDescent());
    }

    public final HighlightRect getLayoutBounds() {
        return new HighlightRect(origin.x, origin.y - getAscent(), (int) Math.ceil(layout.getAdvance()),
                getAscent() + getDescent(), true);
    }

    @Override
    protected final void setPosition2(Point p) {
        super.setPosition2(p);
        origin = new Point(p.x, origin.y);
    }

    @Override
    public final void place(int lineBaseY, int lineAscent, int lineDescent, int leading) {
        origin = new Point(origin.x, lineBaseY + lineAscent + leading);
    }

    @Override
    public final void shift(DocumentSession document, int deltaY) {
        if (deltaY != 0) {
            super.shift(document, deltaY);
            origin = new Point(origin.x, origin.y + deltaY);
        }
    }

    // returns the caret item for the hit, relative to the run
    private RangeItem itemFor(TextHitInfo hit) {
        TextPosition position = new TextPosition(startIndex + hit.getCharIndex(),
                hit.isLeadingEdge() ? Bias.LEADING : Bias.TRAILING);
        Point p = new Point(origin.x + (int) layout.getCaretInfo(hit)[0], origin.y);
        if (isHidden()) {
            return new HiddenRangeItem(this, position, p, getAscent(), getDescent());
        }
        return new RangeItem(this, position, p, getAscent(), getDescent());
    }

    private boolean onLine(int y) {
        return y >= origin.y - getAscent() && y <= origin.y + getDescent();
    }

    @Override
    public final PlacedNode hitTest(DocumentSession document, Point p) {
        if (p.x < origin.x || p.x > origin.x + layout.getAdvance() || !onLine(p.y)) {
            return null;
        }
        return itemFor(layout.hitTestChar(p.x - origin.x, p.y - origin.y));
    }

    // returns the hit within the run at the point
    public final TextHitInfo hitOffset(Point p) {
        return layout.hitTestChar(p.x - origin.x, p.y - origin.y);
    }

    @Override
    public final RangeItem cursorFor(TextPosition position) {
        int index = position.getOffset() - startIndex;
        if (index < 0 || index >= layout.getCharacterCount()) {
            return null;
        }
        return itemFor(position.isLeading() ? TextHitInfo.leading(index) : TextHitInfo.trailing(index));
    }

    @Override
    public final RangeItem firstPosition() {
        if (layout.getCharacterCount() == 0) {
            return null;
        }
        return itemFor(TextHitInfo.leading(0));
    }

    @Override
    public final RangeItem lastPosition() {
        if (layout.getCharacterCount() == 0) {
            return null;
        }
        return itemFor(TextHitInfo.trailing(layout.getCharacterCount() - 1));
    }

    @Override
    public final RangeItem nextPositionAt(int y) {
        return onLine(y) ? firstPosition() : null;
    }

    @Override
    public final RangeItem prevPositionAt(int y) {
        return onLine(y) ? lastPosition() : null;
    }

    @Override
    public final RangeItem nearestPosition(DocumentSession s, Point p) {
        if (!onLine(p.y)) {
            return null;
        }
        return getCaretAtX(Math.max(origin.x, Math.min(p.x, origin.x + (int) layout.getAdvance())));
    }

    // returns the caret at the x coordinate, or null when x is outside the run
    public final RangeItem getCaretAtX(int x) {
        if (x < origin.x || x > origin.x + layout.getAdvance()) {
            return null;
        }
        return itemFor(layout.hitTestChar(x - origin.x, 0));
    }

    // returns the x coordinate of the caret at the document offset, clamped to the run
    private int caretX(TextPosition position) {
        int index = position.getOffset() - startIndex;
        if (index < 0) {
            return origin.x;
        }
        if (index >= layout.getCharacterCount()) {
            return origin.x + (int) layout.getAdvance();
        }
        TextHitInfo hit = position.isLeading() ? TextHitInfo.leading(index) : TextHitInfo.trailing(index);
        return origin.x + (int) layout.getCaretInfo(hit)[0];
    }

    private boolean overlaps(TextPosition start, TextPosition end) {
        return end.getOffset() >= startIndex && start.getOffset() < startIndex + layout.getCharacterCount();
    }

    @Override
    public final HighlightRect getSelectionRect(DocumentSession d, TextPosition start, TextPosition end, int left, int right) {
        if (!overlaps(start, end)) {
            return null;
        }
        HighlightRect bounds = getLayoutBounds();
        int x1 = caretX(start);
        int x2 = caretX(end);
        // a selection going on past the run stretches to the line ends
        if (end.getOffset() >= startIndex + layout.getCharacterCount() && isLast()) {
            x2 = Math.max(x2, right);
        }
        if (start.getOffset() < startIndex && isFirst()) {
            x1 = Math.min(x1, left);
        }
        return new HighlightRect(x1, bounds.y, x2 - x1, bounds.height, true);
    }

    @Override
    public final HighlightRect getRect(DocumentSession d, int left, int right) {
        HighlightRect region = getLayoutBounds();
        if (isLast()) {
            region.add(right, region.y);
        }
        if (isFirst()) {
            region.add(left, region.y);
        }
        return region;
    }

    @Override
    public final Rectangle getRegions(DocumentSession d) {
        return getLayoutBounds();
    }

    @Override
    public final void paint(DocumentSession document, Graphics2D g) {
        // text without a colour of its own is black, whatever a border painted before it set
        g.setColor(Color.BLACK);
        layout.draw(g, origin.x, origin.y);
    }

    // draws the part of the run inside the range
    @Override
    public final void paintRange(DocumentSession document, Graphics2D g, TextPosition start, TextPosition end) {
        if (!overlaps(start, end)) {
            return;
        }
        Shape clip = g.getClip();
        HighlightRect bounds = getLayoutBounds();
        int x1 = caretX(start);
        g.clipRect(x1, bounds.y, caretX(end) - x1, bounds.height);
        g.setColor(Color.BLACK);
        layout.draw(g, origin.x, origin.y);
        g.setClip(clip);
    }
}
