/*
 * Measures and draws one piece of text as a TextLayout built with the layout state's current
 * attributes. compose records the cursor as origin, and place later moves it to the line's
 * baseline. shift moves it by a vertical delta. Painting, regions and hit tests read that origin,
 * and startIndex turns layout character indexes into document offsets.
 */
package ca.melrara.layout.element;

import ca.melrara.caret.Bias;
import ca.melrara.caret.HighlightRect;
import ca.melrara.caret.TextPosition;
import ca.melrara.plugin.DocumentSession;
import ca.melrara.richtext.block.Node2;
import ca.melrara.richtext.layout.item.HiddenRangeItem;
import ca.melrara.richtext.layout.item.PlacedNode;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.font.TextHitInfo;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;

// ---------------------------------------------------------------------------
// TextRun —— 单个文本段的 TextLayout 包装
//
// 持有一个 TextLayout，提供测量、绘制、命中测试能力。
// origin 为绘制起点（基线位置），startIndex 用于命中测试时计算文档 offset。
// ---------------------------------------------------------------------------
public final class TextRun extends LinkedElement {

    private final String text;
    /**
     * Document offset of the first character, added to every character index a hit test returns.
     */
    private final int startIndex;
    private TextLayout layout;
    /**
     * Baseline point where the text is drawn; null until compose runs.
     */
    private Point origin = null;

    // ========================================================================
    public TextRun(Node2 node, String text, int startIndex) {
        super(node);
        this.text = text;
        this.startIndex = startIndex;
    }

    // ========================================================================
    // 排版/显示
    // ========================================================================

    @Override
    public final void compose(LayoutState state) {
        // TextLayout rejects empty text, so a run must hold at least one character; the attributes
        // in effect now stay fixed in the layout until compose runs again.
        this.layout = new TextLayout(text, state.getCurrentAttributes(), state.getFontRenderContext());
        this.origin = new Point(state.getCursor().x, state.getCursor().y);
    }

    @Override
    public final void composeAgain(LayoutState state) {
        // Only the origin is updated and the existing layout is reused, so a change of attributes
        // needs compose.
        this.origin = new Point(state.getCursor().x, state.getCursor().y);
    }

    @Override
    public final void paint(DocumentSession document, Graphics2D g) {
        this.layout.draw(g, origin.x, origin.y);
    }

    @Override
    public final void paintRange(DocumentSession document, Graphics2D g, TextPosition start, TextPosition end) {
        // Only the run's start offset is tested, inclusively: start 5 and end 10 paint runs
        // starting at 5, 7 or 10, but not at 4 or 11.
        if (start.getOffset() <= startIndex && end.getOffset() >= startIndex) {
            paint(document, g);
        }
    }

    // ========================================================================
    // 放置
    // ========================================================================

    @Override
    public final void place(int lineBaseY, int lineAscent, int lineDescent, int leading) {
        // x is kept and y moves to the line's baseline: lineBaseY 102, ascent 12 and leading 2
        // give 116.
        this.origin = new Point(this.origin.x, lineBaseY + lineAscent + leading);
    }

    @Override
    public final void shift(DocumentSession document, int deltaY) {
        // A zero delta changes nothing; otherwise position and origin move together so hit tests
        // stay aligned with painting.
        if (deltaY != 0) {
            setPosition2(new Point(this.getX(), this.getY() + deltaY));
            this.origin = new Point(this.origin.x, this.origin.y + deltaY);
        }
    }

    // ========================================================================
    // 测量
    // ========================================================================

    public final int getAscent() {
        return (int) this.layout.getAscent();
    }

    public final int getDescent() {
        return (int) this.layout.getDescent();
    }

    public final int getAdvance() {
        return (int) this.layout.getAdvance();
    }

    // ========================================================================
    // 高亮绘制
    // ========================================================================

    @Override
    public final HighlightRect getRect(DocumentSession document, int offset, int run) {
        return null;
    }

    @Override
    public final HighlightRect getSelectionRect(DocumentSession document, TextPosition startOfSelection, TextPosition endOfSelection, int originX, int originY) {
        return null;
    }

    @Override
    public final Rectangle getRegions(DocumentSession document) {
        Rectangle2D bounds = this.layout.getBounds();
        int top = origin.y - (int)this.layout.getAscent();
        int bottom = origin.y + (int)this.layout.getDescent();
        // Horizontal extent comes from the ink bounds and vertical extent from ascent and descent:
        // origin (10,50), bounds x 1 to 41, ascent 12 and descent 4 give x 11, y 38, width 40,
        // height 16.
        Point topLeft = new Point(origin.x + (int) bounds.getMinX(), top);
        Point bottomRight = new Point(origin.x + (int) bounds.getMaxX(), bottom);
        return new HighlightRect(topLeft.x, topLeft.y, bottomRight.x - topLeft.x, bottomRight.y - topLeft.y, true);
    }

    // ========================================================================
    // 命中测试
    // ========================================================================

    @Override
    public final PlacedNode hitTest(DocumentSession document, Point point) {
        int x = point.x - this.origin.x;
        int y = point.y - this.origin.y;
        if (this.layout == null) {
            return null;
        }
        // A point hits only if its x lies between 0 and the advance from the origin, it is not
        // above the element's top y, and it is less than descent plus leading below the baseline.
        if (x < 0 || x > this.layout.getAdvance() || point.y < this.getY() || y >= this.layout.getDescent() + this.layout.getLeading()) {
            return null;
        }
        TextHitInfo hit = this.layout.hitTestChar(x, this.origin.y);
        // The offset is startIndex plus the hit index, so 40 plus 3 gives 43; the caret x comes
        // from getCaretInfo, and ascent and descent are rounded up.
        return new HiddenRangeItem(this.getNode(),
                new TextPosition(this.startIndex + hit.getCharIndex(), hit.isLeadingEdge() ? Bias.LEADING : Bias.TRAILING),
                new Point(this.origin.x + (int) this.layout.getCaretInfo(hit)[0], this.origin.y), (int) Math.ceil(this.layout.getAscent()),
                (int) Math.ceil(this.layout.getDescent()));
    }
}
