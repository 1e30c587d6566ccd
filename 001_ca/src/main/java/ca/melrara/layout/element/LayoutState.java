/*
 * Holds the mutable state of one layout pass. Nested blocks open a scope of style, indent origin
 * and usable width with pushState and close it with popState, while inline elements report their
 * size through addBlock. addBlock advances the cursor along the current line and wraps first when
 * the element does not fit the slack. startNewLine then places every element collected on the
 * finished line at a common baseline. Slack is derived from the cursor against the top origin and
 * width, so a scope must be pushed before any cursor or line call.
 */
package ca.melrara.layout.element;

import ca.melrara.menu.MenuBuilder;
import ca.melrara.plugin.DocumentSession;
import ca.melrara.plugin.SupportProperties;
import ca.melrara.richtext.layout.RichTextLayout;
import ca.melrara.style.StyleAttributes;

import java.awt.Point;
import java.awt.font.FontRenderContext;
import java.util.Stack;

// ---------------------------------------------------------------------------
// LayoutState —— 布局过程中的可变状态
//
// 核心属性：
//   - attributeStack: 样式属性栈，block 通过 pushAttributes/popAttributes 嵌套
//   - positions:      缩进起始点栈，每层 block 记录自己的缩进起点
//   - markerIndents:  每层可用宽度栈
//   - cursor:         笔尖当前位置
//   - slack:          当前行剩余可用宽度
//   - lineAscent/Descent: 当前行的基线信息
// ---------------------------------------------------------------------------
public final class LayoutState {

    // ---- 静态配置 ----------------------------------------------------------
    private static final int INDENT_WIDTH    = SupportProperties.instance().getInt("richtexteditor.indent", 20);
    private static final int MARKER_INDENT_WIDTH = SupportProperties.instance().getInt("richtexteditor.markerIndent", 30);

    // ---- 核心字段 ----------------------------------------------------------
    private final RichTextLayout owner;              // 当前布局所属的 layout 视图
    private final DocumentSession document;
    /**
     * Indent origins of the open blocks; the top x is where each new line starts and the reference
     * point for slack.
     */
    private Stack<Point> positions = new Stack<>();
    private Stack<Integer> markerIndents = new Stack<>();
    private Stack<StyleAttributes> attributeStack = new Stack<>();
    private Point cursor;
    private int slack;                            // 当前行剩余宽度
    LinkedElement lastBlock = null;
    /**
     * Head of the current line; elements are reached from here through getNext up to lastBlock, so
     * it only has meaning while lastBlock is not null.
     */
    private LinkedElement lineFirstBlock = null;

    // 当前行的基线信息；用于计算行内 block 的 Y 坐标
    private int lineAscent;
    private int lineDescent;

    // 附加跟踪器
    private MenuBuilder tracker = null;

    // 当前 block 的缩进宽度；默认为预设值
    private int indent = INDENT_WIDTH;
    private int markerIndent = MARKER_INDENT_WIDTH;
    // 当前标签
    private String tag = null;

    // ========================================================================
    public LayoutState(DocumentSession document, RichTextLayout owner) {
        this.document = document;
        this.owner = owner;
    }

    // ---- 只读上下文 --------------------------------------------------------

    public final DocumentSession getDocument()          { return document; }
    public final FontRenderContext getFontRenderContext() { return owner.getFontRenderContext(); }
    public final int getWidth()                         { return owner.getContentX(); }
    public final int getDefaultHeight()                 { return RichTextLayout.getTabSize(); }
    public final int getOriginX()                       { return owner.getPosition().x; }
    public final int getRightLimit()                    { return owner.getRightLimit(); }
    public final int getIndent()                        { return indent; }

    // ---- 缩进操作 ----------------------------------------------------------

    public final void setIndent(int indent)             { this.indent = indent; }
    /**
     * Returns the fixed configured width, not the top of markerIndents that slack is computed
     * from.
     */
    public final int getMarkerIndent()                  { return markerIndent; }

    // ---- 标签操作 ----------------------------------------------------------

    public final String getTag()                        { return tag; }
    public final void setTag(String tag)                { this.tag = tag; }

    // ---- 样式属性操作 ------------------------------------------------------

    public final void pushState(StyleAttributes attributes, Point indentOrigin, int markerIndent) {
        // The cursor is set last because setCursor computes slack from the origin and width just
        // pushed; with the cursor at the origin, the slack equals markerIndent.
        pushAttributes(attributes);
        positions.push(indentOrigin);
        markerIndents.push(markerIndent);
        setCursor(indentOrigin);
    }

    public final void popState() {
        popAttributes();
        if (!positions.isEmpty()) {
            positions.pop();
            // 回到外层缩进起点，保留当前行的 Y 坐标
            if (!positions.isEmpty()) {
                // Only x returns to the outer origin, so the outer block continues below the inner
                // block's last line.
                setCursor(new Point(positions.peek().x, cursor.y));
            }
        }
        if (!markerIndents.isEmpty()) {
            markerIndents.pop();
        }
    }

    public final void pushAttributes(StyleAttributes attributes) {
        StyleAttributes top = getCurrentAttributes();
        // Copying the top first lets nested blocks inherit outer attributes, with the new ones
        // winning on shared keys; the first push starts from an empty set.
        StyleAttributes newTop = (top == null) ? new StyleAttributes() : new StyleAttributes(top);
        if (attributes != null) {
            newTop.putAll(attributes);
        }
        attributeStack.push(newTop);
    }

    public final void popAttributes() {
        if (!attributeStack.isEmpty()) {
            attributeStack.pop();
        }
    }

    public final StyleAttributes getCurrentAttributes() {
        return attributeStack.isEmpty() ? null : attributeStack.peek();
    }

    public final int getCurrentMarkerIndent() {
        return markerIndents.isEmpty() ? 0 : markerIndents.peek();
    }

    // ---- 游标操作 ----------------------------------------------------------

    public final void setCursor(Point pos) {
        cursor = pos;
        // Slack is the width left on the line: top width minus the cursor's distance from the top
        // origin. For example, width 300, origin x 20 and cursor x 120 give 200. This needs a
        // pushed origin.
        slack = getCurrentMarkerIndent() - (pos.x - (positions.isEmpty() ? null : positions.peek()).x);
    }

    public final void moveCursor(int dx, int dy) {
        setCursor(new Point(cursor.x + dx, cursor.y + dy));
    }

    public final Point getCursor() {
        return cursor;
    }

    public final int getRemainingWidth() {
        return slack;
    }

    // ---- 行操作 ------------------------------------------------------------

    public final void startNewLine() {
        // Leading applies only in WYSIWYG mode and only when attributes have been pushed;
        // otherwise lines are packed with no gap.
        StyleAttributes attrs = document.isWysiwyg() ? getCurrentAttributes() : null;
        int leading = (attrs == null) ? 0 : attrs.getLeading();

        // place all blocks added since last startNewLine
        int lineBaseY = cursor.y + leading;
        // Walks from lineFirstBlock through getNext until lastBlock is reached; when nothing was
        // added since the last line start, nothing is placed.
        for (LinkedElement elem = (lastBlock == null) ? null : lineFirstBlock; elem != null;
                elem = (elem == lastBlock) ? null : elem.getNext()) {
            elem.place(lineBaseY, lineAscent, lineDescent, leading);
        }

        this.lastBlock = null;
        // This needs a pushed origin, as peek on an empty Stack throws. The first call starts at
        // the origin's y. Later calls step down by ascent plus descent plus twice the leading: y
        // 100, ascent 12, descent 4 and leading 2 give 120, with lineBaseY 102.
        this.cursor = new Point(positions.peek().x,
                (this.cursor == null) ? positions.peek().y : this.cursor.y + lineAscent + lineDescent + leading + leading);
        this.slack = markerIndents.peek();
        this.lineAscent = 0;
        this.lineDescent = 0;
    }

    public final void addBlock(LinkedElement block, int width, int xOffset, int height) {
        // An element wider than the slack wraps first, then goes on the new line even if it is
        // still wider than the full width.
        if (width > slack) {
            startNewLine();
        }
        block.setPosition2(cursor);
        block.setPrevious(lastBlock);
        if (lastBlock == null) {
            lineFirstBlock = block;
        }
        lastBlock = block;
        lineAscent = Math.max(lineAscent, xOffset);
        lineDescent = Math.max(lineDescent, height);
        setCursor(new Point(cursor.x + width, cursor.y));
    }

    // ---- 跟踪器操作 --------------------------------------------------------

    public final MenuBuilder getTracker()               { return tracker; }
    public final void setTracker(MenuBuilder tracker) { this.tracker = tracker; }
}
