/*
 * Lays out a paragraph by copying its stored attributed text, laying the state's current
 * attributes over all of it, and breaking it into lines with a single LineBreakMeasurer.
 */
package ca.melrara.layout.element;

import ca.melrara.richtext.block.Block;
import ca.melrara.style.StyleAttributes;

import java.awt.font.LineBreakMeasurer;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;

// ---------------------------------------------------------------------------
// ParagraphBlock —— 段落 Element
//
// 继承 TextParagraph，将当前样式属性应用到属性字符串后排版。
// ---------------------------------------------------------------------------
public final class ParagraphBlock extends TextParagraph {

    /** 属性字符串快照 */
    private AttributedString text2 = null;

    // ========================================================================
    public ParagraphBlock(Block block, AttributedString attrString) {
        super(block);
        // Kept unchanged: compose builds a fresh AttributedString from its iterator on every pass,
        // so styling from one pass does not carry into the next.
        this.text2 = attrString;
    }

    // ========================================================================
    // 布局算法
    // ========================================================================

    @Override
    public final void compose(LayoutState state) {
        // 创建属性字符串副本
        attributed = new AttributedString(text2.getIterator());
        iterators = new AttributedCharacterIterator[1];
        iterators[0] = attributed.getIterator();

        // 将当前状态的属性应用到文本
        StyleAttributes blockAttrs = new StyleAttributes(state.getCurrentAttributes());
        // addAttributes replaces existing values for the same keys, so the block's attributes win
        // over per-character ones across the whole text.
        attributed.addAttributes(blockAttrs, iterators[0].getBeginIndex(), iterators[0].getEndIndex());

        // 创建 LineBreakMeasurer
        measurers = new LineBreakMeasurer[1];
        measurers[0] = new LineBreakMeasurer(iterators[0], state.getFontRenderContext());

        // 布局各行
        layoutLines(state);
    }

}
