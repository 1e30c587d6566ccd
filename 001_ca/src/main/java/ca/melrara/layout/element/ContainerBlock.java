/*
 * Lays out a group of child elements by handing the shared LayoutState straight to each child,
 * adding no attributes, indents or line breaks of its own, so the children flow on whatever line
 * the state is on. Caret movement and point lookups ignore every child that is not a TextParagraph
 * and combine the answers of the rest. Character hit testing goes only to a ParagraphBlock child.
 * Subclasses cannot change these navigation rules, because those methods are final.
 */
package ca.melrara.layout.element;

import ca.melrara.plugin.DocumentSession;
import ca.melrara.richtext.block.Node2;
import ca.melrara.caret.TextPosition;
import ca.melrara.richtext.layout.item.RangeItem;

import java.awt.Point;
import java.awt.font.TextHitInfo;

// ---------------------------------------------------------------------------
// ContainerBlock —— 容器块基类
//
// 光标导航方法（cursorFor/firstPosition/nextPosition/prevPosition/
// nextPositionAt/prevPositionAt）依次扫描所有 TextParagraph 子元素，
// 返回第一个非 null 结果；lastPosition 返回最后一个非 null 结果；
// nearestPosition 返回离点最近的结果。
// ---------------------------------------------------------------------------
public class ContainerBlock extends ElementGroup {

    // ========================================================================
    public ContainerBlock(Node2 node) {
        super(node);
    }

    // composes the children in order, on the current line
    @Override
    public void compose(LayoutState context) {
        for (BaseElement child : getChildren()) {
            child.compose(context);
        }
    }

    @Override
    public void composeAgain(LayoutState context) {
        // Follows compose's child order and, like it, starts no new line, so a second pass places
        // the children in the same flow.
        for (BaseElement child : getChildren()) {
            child.composeAgain(context);
        }
    }

    // ---- 光标导航（委托给子 TextParagraph） --------------------------------

    @Override
    public final RangeItem cursorFor(TextPosition position) {
        for (BaseElement child : getChildren()) {
            // Children that are not TextParagraph supply no caret positions here and are skipped,
            // so a container with none of them yields null.
            if (!(child instanceof TextParagraph)) continue;
            RangeItem result = child.cursorFor(position);
            if (result != null) return result;
        }
        return null;
    }

    @Override
    public final RangeItem firstPosition() {
        for (BaseElement child : getChildren()) {
            if (!(child instanceof TextParagraph)) continue;
            RangeItem result = child.firstPosition();
            if (result != null) return result;
        }
        return null;
    }

    /**
     * A later null does not clear an earlier answer: children answering x, null, null give x,
     * while x, null, z give z.
     */
    @Override
    public final RangeItem lastPosition() {
        // This scans in the same forward order as firstPosition and keeps the answer from the
        // last child that answers.
        RangeItem last = null;
        for (BaseElement child : getChildren()) {
            if (!(child instanceof TextParagraph)) continue;
            RangeItem result = child.lastPosition();
            if (result != null) last = result;
        }
        return last;
    }

    @Override
    public final RangeItem nextPosition(RangeItem current) {
        for (BaseElement child : getChildren()) {
            if (!(child instanceof TextParagraph)) continue;
            RangeItem result = child.nextPosition(current);
            if (result != null) return result;
        }
        return null;
    }

    @Override
    public final RangeItem prevPosition(RangeItem current) {
        // The scan runs forward just as in nextPosition, so when several children answer, the
        // earliest child wins even for a backward move.
        for (BaseElement child : getChildren()) {
            if (!(child instanceof TextParagraph)) continue;
            RangeItem result = child.prevPosition(current);
            if (result != null) return result;
        }
        return null;
    }

    @Override
    public final RangeItem nearestPosition(DocumentSession document, Point point) {
        // Each child's answer is compared, and the one closest to the point is kept.
        RangeItem nearest = null;
        for (BaseElement child : getChildren()) {
            if (!(child instanceof TextParagraph)) continue;
            RangeItem result = child.nearestPosition(document, point);
            // The comparison is strict, so on a tie the earlier child keeps its answer: distances
            // 5 then 5 keep the first, while 5 then 3 switch to the second.
            if (result != null && (nearest == null || result.getPosition().distance(point) < nearest.getPosition().distance(point))) nearest = result;
        }
        return nearest;
    }

    @Override
    public final RangeItem nextPositionAt(int run) {
        for (BaseElement child : getChildren()) {
            if (!(child instanceof TextParagraph)) continue;
            RangeItem result = child.nextPositionAt(run);
            if (result != null) return result;
        }
        return null;
    }

    @Override
    public final RangeItem prevPositionAt(int run) {
        for (BaseElement child : getChildren()) {
            if (!(child instanceof TextParagraph)) continue;
            RangeItem result = child.prevPositionAt(run);
            if (result != null) return result;
        }
        return null;
    }

    // 返回第一个 ParagraphBlock 子元素的命中结果
    public final TextHitInfo hitTestChar(DocumentSession document, Point point) {
        // Only the first ParagraphBlock child is asked, whether or not the point lies inside it;
        // other TextParagraph kinds are passed over, and with no ParagraphBlock child the result
        // is null.
        for (BaseElement child : getChildren()) {
            if (child instanceof ParagraphBlock) {
                return ((ParagraphBlock) child).hitTestInfo(document, point);
            }
        }
        return null;
    }
}
