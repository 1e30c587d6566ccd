/*
 * Lets a Paragraph node take part in element layout. compose decides whether a new line is needed,
 * then opens an indented scope on LayoutState with pushState. The Paragraph lays itself out at the
 * resulting cursor and width, and popState closes the scope. Region queries, hit testing, painting
 * and shifting are forwarded to the same Paragraph, which the constructor requires the node to be.
 */
package ca.melrara.layout.element;

import ca.melrara.caret.HighlightRect;
import ca.melrara.caret.TextPosition;
import ca.melrara.editor.TransferFlowLoader;
import ca.melrara.plugin.DocumentSession;
import ca.melrara.plugin.SupportProperties;
import ca.melrara.richtext.block.ContentNode;
import ca.melrara.richtext.block.Node2;
import ca.melrara.richtext.block.Paragraph;
import ca.melrara.richtext.block.ParentNode;
import ca.melrara.richtext.block.TextBox;
import ca.melrara.richtext.layout.item.PlacedNode;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Vector;

// ---------------------------------------------------------------------------
// RootBlock —— Paragraph block 的包装器
//
// RootBlock wraps a Paragraph node and delegates its operations to it.
// ---------------------------------------------------------------------------
public final class RootBlock
        extends BaseElement
        implements RegionProvider {

    /**
     * Same property and default as LayoutState's indent, but applied here only outside WYSIWYG
     * mode.
     */
    private static final int INDENT_WIDTH =
            SupportProperties.instance().getInt("richtexteditor.indent", 20);

    public RootBlock(Paragraph paragraph) {
        super(paragraph);
    }

    // ========================================================================
    // 区域查询
    // ========================================================================

    @Override
    public final Vector<HighlightRect> getRangeRegions(DocumentSession document, TextPosition start, TextPosition end, int left, int top) {
        return ((Paragraph) getNode()).getRangeRegions(document, start, end, left, top);
    }

    // ========================================================================
    // RegionProvider 区域查询实现
    // ========================================================================

    @Override
    public final Vector<Rectangle> getRegions(DocumentSession document) {
        // The whole paragraph is reported as a single rectangle, its bounds.
        Vector<Rectangle> result = new Vector<>(1);
        result.add(((Paragraph) getNode()).getBounds(document));
        return result;
    }

    @Override
    public final Vector<HighlightRect> getRegionsAt(DocumentSession document, int offset, int run) {
        return ((Paragraph) getNode()).getRegionsAt(document, offset, run);
    }

    // ========================================================================
    // 布局
    // ========================================================================

    @Override
    public final void compose(LayoutState state) {
        // 前一个节点是 TextBox 且 endsLine() 为真时，不开始新行
        Node2 node = getNode();
        boolean needNewLine = true;
        // Line continuation is checked only in WYSIWYG mode for content nodes; in every other case
        // a new line starts. The first child has no previous content, so it also starts a new
        // line.
        if (state.getDocument().isWysiwyg() && node instanceof ContentNode) {
            ParentNode parent = node.getParent();
            int idx = parent.indexOfChild(node);
            Node2 prev = (idx == 0) ? null : TransferFlowLoader.previousContent(parent, idx - 1);
            if (prev instanceof TextBox) {
                if (((TextBox) prev).endsLine()) {
                    needNewLine = false;
                } else {
                    needNewLine = true;
                }
            }
        }
        if (needNewLine) {
            state.startNewLine();
        }

        // 缩进处理
        Point indentOrigin = state.getCursor();
        // indentOrigin is the state's own cursor Point, so translate moves the cursor too before
        // pushState takes it as the new origin.
        int indent = state.getDocument().isWysiwyg() ? 0 : INDENT_WIDTH;
        if (indent != 0) {
            indentOrigin.translate(indent, 0);
        }

        // The inner width is the remaining slack minus the indent: slack 500 with indent 20 gives
        // 480, which pushState also sets as the slack at the shifted origin.
        state.pushState(null, indentOrigin, state.getRemainingWidth() - indent);
        ((Paragraph) getNode()).layout(state, state.getCursor(), state.getRemainingWidth());
        // Popping returns the cursor x to the outer origin while keeping the y that the paragraph
        // layout reached.
        state.popState();
    }

    @Override
    public final void composeAgain(LayoutState state) {
        // Unlike compose, this always starts a new line, even after a TextBox that ends a line.
        state.startNewLine();

        // 缩进处理
        Point indentOrigin = state.getCursor();
        int indent = state.getDocument().isWysiwyg() ? 0 : INDENT_WIDTH;
        if (indent != 0) {
            indentOrigin.translate(indent, 0);
        }

        // Opens the same indented scope as compose, but asks the Paragraph to relayout instead of
        // layout.
        state.pushState(null, indentOrigin, state.getRemainingWidth() - indent);
        ((Paragraph) getNode()).relayout(state, state.getCursor(), state.getRemainingWidth());
        state.popState();
    }

    @Override
    public final void place(int lineBaseY, int lineAscent, int lineDescent, int leading) {
        // 无操作
    }

    // ========================================================================
    // 命中测试
    // ========================================================================

    @Override
    public final PlacedNode hitTest(DocumentSession document, Point point) {
        return ((Paragraph) getNode()).hitTest(document, point);
    }

    // ========================================================================
    // 绘制
    // ========================================================================

    @Override
    public final void paint(DocumentSession document, Graphics2D g) {
        ((Paragraph) getNode()).paint(document, g);
    }

    @Override
    public final void paintRange(
            DocumentSession document, Graphics2D g,
            TextPosition start, TextPosition end) {
        ((Paragraph) getNode()).paintRange(document, g, start, end);
    }

    // ========================================================================
    // shift
    // ========================================================================

    @Override
    public final void shift(DocumentSession document, int deltaY) {
        ((Paragraph) getNode()).shift(document, deltaY);
    }
}
