/*
 * Lays out its children as separate lines under the node's attributes, merged over those already
 * in effect. Every child is followed by startNewLine, so each child ends its own line, and the
 * attribute scope closes only after the last child.
 */
package ca.melrara.layout.element;

import ca.melrara.richtext.block.Node2;

// ---------------------------------------------------------------------------
// StyledBlock —— 带样式的容器块
//
// 布局时压入节点的样式属性，逐个排版子 Element，每个子 Element 之后换行，
// 最后弹出样式属性。
// ---------------------------------------------------------------------------
public final class StyledBlock extends ElementGroup {

    // ========================================================================
    // Constructor
    // ========================================================================

    public StyledBlock(Node2 node) {
        super(node);
    }

    // ========================================================================
    // Layout
    // ========================================================================

    @Override
    public final void compose(LayoutState state) {
        state.pushAttributes(getNode().getAttributes(state.getDocument()));
        for (BaseElement child : getChildren()) {
            child.compose(state);
            // This also places the elements collected on the child's last line.
            state.startNewLine();
        }
        // Only attributes are pushed, not an indent origin, so children keep the enclosing indent
        // and width.
        state.popAttributes();
    }

    @Override
    public final void composeAgain(LayoutState state) {
        state.pushAttributes(getNode().getAttributes(state.getDocument()));
        for (BaseElement child : getChildren()) {
            child.composeAgain(state);
            state.startNewLine();
        }
        state.popAttributes();
    }

}
