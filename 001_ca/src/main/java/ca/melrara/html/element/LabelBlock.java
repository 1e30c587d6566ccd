package ca.melrara.html.element;

import ca.melrara.caret.TextPosition;
import ca.melrara.element_handler.ElementHandler;
import ca.melrara.layout.element.LayoutState;
import ca.melrara.layout.element.TextMarkerElement;
import ca.melrara.plugin.DocumentSession;
import ca.melrara.richtext.block.ContentNode;
import ca.melrara.style.StyleAttributes;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * Represents list items in ordered and unordered lists.
 */

public final class LabelBlock extends ContentNode {


    /**
     * Text marker prefix attached to this part.
     */
    
    private TextMarkerElement noteMarker = null;
    
    /**
     * Constructor for a LabelBlock.
     *
     * @param handler file type adapter that managed the underlying XML tag
     */

    public LabelBlock(ElementHandler handler) {
        super(handler);
    }
    
    /**
     * Performs layout of the contents for this LabelBlock node.
     *
     * @param state layout state used for definition of existing layout boxes
     * @param origin origin for this paragraph
     * @param indent text indent for initial line of paragraph
     */

    @Override
    public final void layout(LayoutState state, Point origin, int indent) {
        if (state.getDocument().isWysiwyg()) {
            layoutLabel(state, origin, indent, true);
        } else {
            super.layout(state, origin, indent);
        }
    }
    
    /**
     * Performs layout of the contents for this LabelBlock node.
     *
     * @param state layout state used for definition of existing layout boxes
     * @param origin origin for this paragraph
     * @param indent text indent for initial line of paragraph
     */

    @Override
    public final void relayout(LayoutState state, Point origin, int indent) {
        // A dirty item gets a full layout, which recreates its marker from the current tag.
        if (isDirty()) {
            layout(state, origin, indent);
        } else {
            if (state.getDocument().isWysiwyg()) {
                layoutLabel(state, origin, indent, false);
            } else {
                super.relayout(state, origin, indent);
            }
        }
    }
    
    /**
     * Performs layout of the contents for this LabelBlock node.
     *
     * @param state layout state used for definition of existing layout boxes
     * @param origin origin for this paragraph
     * @param indent text indent for initial line of paragraph
     */
    
    private void layoutLabel(LayoutState state, Point origin, int indent, boolean compose) {
        final DocumentSession doc = state.getDocument();
        final StyleAttributes style = getStyle(doc);
        setPosition(origin);
        setAvailableWidth(state.getRightLimit() - origin.x);

        // Update marker information

        if (compose || noteMarker == null) {
            // The marker is rebuilt on every compose and created only once otherwise. The tag is
            // whatever the enclosing list set just before this item. A null tag leaves any
            // existing marker in place.
            final String tag = state.getTag();
            if (tag != null) {
                noteMarker = new TextMarkerElement(this, tag, state.getMarkerIndent(), getOffset());
            }
        }
        
        // The layout tree is rebuilt on every compose, or when none exists yet.
        if (layoutBox == null || compose) {
            buildLayout(doc, true);
        }
        
        // Compose line prefix marker and list entry.

        state.pushState(style, origin, indent);

        if (style != null && doc.isWysiwyg()) {
            state.moveCursor(0, style.getPaddingTop());
        }

        int maxX = 0;
        if (noteMarker != null) {
            if (compose) {
                noteMarker.compose(state);
            } else {
                noteMarker.composeAgain(state);
            }
            // Zero width lets the marker hang in the indent without moving the cursor.
            state.addBlock(noteMarker, 0, noteMarker.getAscent(), noteMarker.getDescent());
        }
        
        final Point next = state.getCursor();
        // Content starts one marker indent to the right, and its width shrinks by the same amount,
        // so the right edge stays put.
        next.translate(state.getMarkerIndent(), 0);
        state.pushState(style, next, state.getRemainingWidth() - state.getMarkerIndent());
            
        layoutBox.compose(state);            
        state.startNewLine();
        // Only the inner content state is popped here; the outer one is popped after the bottom
        // padding.
        state.popState();

        
        for (Rectangle rect : layoutBox.getRegions(doc)) {
            // Width is measured from the item's origin. A region ending at x 300 with an origin x
            // of 40 gives 260.
            maxX = Math.max(maxX, (int)rect.getMaxX() - origin.x);
        }

        setWidth(maxX);
        
        if (style != null && doc.isWysiwyg()) {
            state.moveCursor(0, style.getPaddingBottom());
        }
        // Height includes both paddings, because the bottom padding is applied first.
        setHeight(state.getCursor().y - origin.y);
        state.popState();
        
        clearDirty();
}
    
    /**
     * Draws the contents of this LabelBlock.
     *
     * @param doc document for which display refresh is performed
     * @param gc graphics context used for rendering
     */

    @Override
    public final void paint(DocumentSession doc, Graphics2D gc) {        
        
        if (doc.isWysiwyg()) {
            if (noteMarker != null) {
                noteMarker.paint(doc, gc);
            }
        }
        
        if (layoutBox != null) {
            layoutBox.paint(doc, gc);
        }
    }
    
    /**
     * Draws this LabelBlock clipped to a specified selection range.
     * 
     * @param doc document for which display refresh is performed
     * @param gc graphics context used for rendering
     * @param start start position in underlying document model
     * @param end end position in underlying document model
     */
    
    @Override
    public final void paintRange(DocumentSession doc, Graphics2D gc, TextPosition start, TextPosition end) {
        if (end.getOffset() >= getOffset() && start.getOffset() <= getOffset() + getLength() - 1) {
            if (doc.isWysiwyg()) {
                // The marker is drawn only when the range covers this item's start, including a
                // selection that begins in an earlier item.
                if (noteMarker != null && start.getOffset() <= getOffset()) {
                    noteMarker.paint(doc, gc);
                }
            }
            
            if (layoutBox != null) {
                layoutBox.paintRange(doc, gc, start, end);
            }
        }
    }
    
    /**
     * Shifts the layout geometry of this node and its children by a specified distance.
     *
     * @param doc document for which layout updates are performed
     * @param delta signed distance between old and updated locations in display coordinates
     */
    
    @Override
    public final void shift(DocumentSession doc, int delta) {
        super.shift(doc, delta);
        
        if (noteMarker != null) {
            // The marker is placed by addBlock rather than through layoutBox, so after the
            // superclass moves the rest, it is shifted separately.
            noteMarker.shift(doc, delta);
        }
    }
}
