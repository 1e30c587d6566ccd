/*
 * Lays out a content node whose children follow one another after a label in WYSIWYG mode, and
 * otherwise defers to the inherited ContentNode layout. The steps mirror the comma list layout
 * without separators: a name label or leading marker, each child composed or recomposed into a
 * fresh layout box, a trailing marker in XML mode, then sizing from the union of the box's
 * regions. When countMatching returns zero, the node is only marked clean, and its position, size
 * and layout box are left as they were.
 */
package ca.melrara.html.element;

import ca.melrara.element_handler.ElementHandler;
import ca.melrara.layout.element.AlignedImageElement;
import ca.melrara.layout.element.BaseElement;
import ca.melrara.layout.element.LayoutState;
import ca.melrara.layout.element.RootBlock;
import ca.melrara.layout.element.TextMarkerElement;
import ca.melrara.plugin.DocumentSession;
import ca.melrara.richtext.block.ContentNode;
import ca.melrara.richtext.block.Layoutable;
import ca.melrara.richtext.block.Node2;
import ca.melrara.richtext.block.Paragraph;
import ca.melrara.style.StyleAttributes;

import java.awt.Point;
import java.awt.Rectangle;

/**
 * A Handler for sequence elements.
 *
 */
public final class SequenceElement extends ContentNode {

    public SequenceElement(ElementHandler handler) {
        super(handler);
    }



    @Override
    public final void layout(final LayoutState state, final Point point,
                             final int indent) {
        // Only WYSIWYG mode gets the custom layout; other modes keep the parent's default.
        if (state.getDocument().isWysiwyg()) {
            layoutItems(state, point, indent, true);
        } else {
            super.layout(state, point, indent);
        }
    }

    @Override
    public final void relayout(final LayoutState state, final Point point,
                                    final int indent) {
        // An expanded node always falls back to a full layout, so its children are composed rather
        // than recomposed.
        if (isExpanded()) {
            layout(state, point, indent);
            return;
        }

        if (state.getDocument().isWysiwyg()) {
            layoutItems(state, point, indent, false);
        } else {
            super.relayout(state, point, indent);
        }
    }

    /**
     * Layout just the children.
     * @param state The current layout state.
     * @param point The top left corner.
     * @param indent The current left indent.
     * @param compose <strong>true</strong> to do a full compose.
     */
    private void layoutItems(final LayoutState state, final Point point,
                             final int indent, final boolean compose) {

        // Returning before any pushState keeps the layout state untouched for an empty sequence.
        if (countMatching() == 0) {
            clearDirty();
            return;
        }

        DocumentSession session = state.getDocument();
        StyleAttributes style = getStyle(session);
        setPosition(point);
        setAvailableWidth(state.getRightLimit() - point.x);

        // The outer state is popped last, after the height has been read from the cursor.
        state.pushState(style, point, indent);
        state.startNewLine();
        if (style != null) {
            state.moveCursor(0, style.getPaddingTop());
        }

        // A fresh box is built on every pass, discarding elements from earlier passes.
        layoutBox = new ca.melrara.layout.element.SequenceElement(this);
        // hasMarkers is inherited here and decides between marker images and a text label.
        boolean isXml = hasMarkers(session);

        if (isXml) {
            AlignedImageElement child = getLeadingParagraph();
            state.addBlock(child, child.getWidth(), child.getHeight(), 0);
            layoutBox.addChild(child);
        } else {
            StyleAttributes textStyle = getLabelStyle(session);
            // A resolved name of "Steps" gives the label "Steps: ".
            String label = getResolvedName() + ": ";
            TextMarkerElement child = new TextMarkerElement(this, label, 0,
                                                            getOffset());
            child.composeWithStyle(state, textStyle);
            state.addBlock(child, child.getAdvance(), child.getAscent(),
                         child.getDescent());
            layoutBox.addChild(child);
        }

        // The inner state starts at the cursor left by the label or marker, with the remaining
        // width passed in the indent position.
        state.pushState(style, state.getCursor(), state.getRemainingWidth());
        int childCount = childCount();
        for (int i = 0; i < childCount; i++) {
            Node2 childNode = childAt(i);
            BaseElement handler = null;

            // Children that are neither Layoutable nor Paragraph produce no element and are
            // skipped; items are placed back to back with nothing between them.
            if (childNode instanceof Layoutable) {
                handler = ((Layoutable) childNode).toElement(session,
                                                               compose);
            } else if (childNode instanceof Paragraph) {
                handler = new RootBlock((Paragraph) childNode);
            }

            if (handler != null) {
                layoutBox.addChild(handler);
                if (compose) {
                    handler.compose(state);
                } else {
                    handler.composeAgain(state);
                }
            }
        }

        if (isXml) {
            AlignedImageElement child = getTrailingParagraph();
            state.addBlock(child, child.getWidth(), child.getHeight(), 0);
            layoutBox.addChild(child);
        }

        // Closing the line before popping the inner state leaves the cursor below the last item
        // for the height measurement.
        state.startNewLine();
        state.popState();

        Rectangle bounds = null;
        // Width is the union of all regions; regions spanning x 0–50 and x 30–90 give 90.
        for (Rectangle regions : layoutBox.getRegions(session)) {
            if (bounds == null) {
                bounds = new Rectangle(regions);
            } else {
                bounds.add(regions);
            }
        }

        // Bottom padding is added before the height is read, so it counts toward the node's
        // height.
        if (style != null && session.isWysiwyg()) {
            state.moveCursor(0, style.getPaddingBottom());
        }

        setWidth(bounds.width);
        setHeight(state.getCursor().y - point.y);
        state.popState();

        clearDirty();
    }
}
