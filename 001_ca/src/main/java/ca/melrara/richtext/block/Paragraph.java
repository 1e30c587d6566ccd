package ca.melrara.richtext.block;

import ca.melrara.caret.TextPosition;
import ca.melrara.editor.ModelChangeEvent;
import ca.melrara.element_handler.ElementHandler;
import ca.melrara.layout.element.AlignedImageElement;
import ca.melrara.layout.element.LayoutState;
import ca.melrara.plugin.DocumentSession;
import ca.melrara.richtext.layout.item.PlacedNode;
import ca.melrara.richtext.layout.item.RangeItem;

import java.awt.Graphics2D;
import java.awt.Point;
import java.util.ListIterator;

/**
 * A node laid out as a block: its children that are layout elements are stacked down from its
 * origin, each on lines of its own. Used as is for elements without a node class of their own.
 */
public class Paragraph extends GroupBox implements LayoutElement, Decorator {
    // the tag images before and after the node, built on first use
    private AlignedImageElement leadingPart = null;
    private AlignedImageElement trailingPart = null;

    public Paragraph(ElementHandler handler) {
        super(handler);
    }

    public AlignedImageElement getLeadingParagraph() {
        if (leadingPart == null) {
            leadingPart = new AlignedImageElement(this, startMarkerSource(), true);
        }
        return leadingPart;
    }

    public AlignedImageElement getTrailingParagraph() {
        if (trailingPart == null) {
            trailingPart = new AlignedImageElement(this, endMarkerSource(), false);
        }
        return trailingPart;
    }

    // moves the trailing part down after the content above it changed height
    public void shiftTrailing(DocumentSession session, int dy) {
        if (trailingPart != null) {
            trailingPart.shift(session, dy);
        }
    }

    public int getTrailingWidth(DocumentSession session) {
        return getTrailingParagraph().getWidth();
    }

    @Override
    public void layout(LayoutState state, Point origin, int width) {
        setPosition(origin);
        setAvailableWidth(state.getRightLimit() - origin.x);
        layoutContent(state, origin, width);
    }

    @Override
    public void relayout(LayoutState state, Point origin, int width) {
        setPosition(origin);
        setAvailableWidth(state.getRightLimit() - origin.x);
        layoutContentReverse(state, origin, width);
    }

    @Override
    public void layout(LayoutState state, Point origin, int width, ModelChangeEvent event) {
        layout(state, origin, width);
    }

    // lays every child out from the given point and sets this node's size to their extent
    protected void layoutContent(LayoutState state, Point origin, int width) {
        layoutChildren(state, origin, width, true);
    }

    // as layoutContent, but children that need no full layout are only laid out again
    protected void layoutContentReverse(LayoutState state, Point origin, int width) {
        layoutChildren(state, origin, width, false);
    }

    private void layoutChildren(LayoutState state, Point origin, int width, boolean full) {
        DocumentSession session = state.getDocument();
        state.pushState(getStyle(session), origin, width);
        int right = origin.x;
        ListIterator<Node2> i = childIterator();
        while (i.hasNext()) {
            Node2 child = i.next();
            if (child instanceof LayoutElement) {
                if (full || child.isExpanded()) {
                    ((LayoutElement) child).layout(state, state.getCursor(), state.getRemainingWidth());
                } else {
                    ((LayoutElement) child).relayout(state, state.getCursor(), state.getRemainingWidth());
                }
                right = Math.max(right, child.getRightEdge());
            }
        }
        state.startNewLine();
        setWidth(right - origin.x);
        setHeight(state.getCursor().y - origin.y);
        state.popState();
        clearDirty();
    }

    // a block keeps its own children as they are; the elements among them normalize theirs, and
    // an empty block that takes text gets the empty text box that holds a caret, as a group does
    @Override
    public void normalizeChildren(DocumentSession session) {
        if (!hasMatching() && needsMarkers()) {
            insertChild(0, getHandler().getFactory().createHandlers(session, TextBox.DEFAULT_TEXT));
        }
        ListIterator<Node2> i = childIterator();
        while (i.hasNext()) {
            Node2 child = i.next();
            if (child instanceof ParentNode) {
                ((ParentNode) child).normalizeChildren(session);
            }
        }
    }

    @Override
    public void paint(DocumentSession session, Graphics2D g) {
        ListIterator<Node2> i = childIterator();
        while (i.hasNext()) {
            Node2 child = i.next();
            if (child instanceof Decorator) {
                ((Decorator) child).paint(session, g);
            }
        }
    }

    @Override
    public void paintRange(DocumentSession session, Graphics2D g, TextPosition start, TextPosition end) {
        ListIterator<Node2> i = childIterator();
        while (i.hasNext()) {
            Node2 child = i.next();
            if (child instanceof Decorator) {
                ((Decorator) child).paintRange(session, g, start, end);
            }
        }
    }

    @Override
    public void shift(DocumentSession session, int dy) {
        // the group box moves this node and its children
        super.shift(session, dy);
        if (leadingPart != null) {
            leadingPart.shift(session, dy);
        }
        if (trailingPart != null) {
            trailingPart.shift(session, dy);
        }
    }

    @Override
    public PlacedNode hitTest(DocumentSession session, Point p) {
        ListIterator<Node2> i = childIterator();
        while (i.hasNext()) {
            PlacedNode hit = i.next().hitTest(session, p);
            if (hit != null) {
                return hit;
            }
        }
        return null;
    }

    @Override
    public RangeItem findOffsetBox(DocumentSession session, TextPosition position) {
        ListIterator<Node2> i = childIterator();
        while (i.hasNext()) {
            RangeItem item = i.next().findOffsetBox(session, position);
            if (item != null) {
                return item;
            }
        }
        return null;
    }
}
