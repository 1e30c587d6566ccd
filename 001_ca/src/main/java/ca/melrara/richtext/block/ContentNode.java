package ca.melrara.richtext.block;

import ca.melrara.element_handler.ElementHandler;
import ca.melrara.plugin.DocumentSession;
import ca.melrara.caret.HighlightRect;
import ca.melrara.caret.TextPosition;
import ca.melrara.layout.element.BaseElement;
import ca.melrara.layout.element.LayoutState;
import ca.melrara.layout.element.RootBlock;
import ca.melrara.layout.element.SequenceElement;
import ca.melrara.layout.element.TextParagraph;
import ca.melrara.richtext.layout.item.PlacedNode;
import ca.melrara.richtext.layout.item.RangeItem;
import ca.melrara.style.StyleAttributes;
import ca.melrara.dita.DitaType;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Iterator;
import java.util.Vector;

/**
 * The base class performing the layout for content nodes.
 *
 * Content nodes are elements with mixed content.
 */
public class ContentNode extends Paragraph implements MarkerSource {

    // the sequence of lines and positions for the node
    protected SequenceElement layoutBox = null;

    // create a new ContentNode with the given tag
    public ContentNode(final ElementHandler handler) {
        super(handler);
        // the check runs only when assertions are enabled
        assert(handler.isMixed());
    }

    // returns the regions encompassing the given range
    @Override
    public Vector<HighlightRect> getRangeRegions(
            final DocumentSession session,
            final TextPosition start,
            final TextPosition end,
            final int topMargin,
            final int bottomMargin) {
        // subdivide the range into block elements
        return layoutBox.getRangeRegions(session, start, end, topMargin, bottomMargin);
    }

    // draws the node from the top using the given session
    @Override
    public void layout(LayoutState state, Point offset, int indent) {
        DocumentSession session = state.getDocument();
        if (session != null &&
                !session.isXml() &&
                session.getDocument().isMap() &&
                "title".equalsIgnoreCase(getName())) {
            // titles in a map outside the XML view are pulled left by the current indent, e.g. an
            // x of 60 with an indent of 20 becomes 40
            offset = new Point(offset.x - state.getIndent(), offset.y);
        }
        setPosition(offset);
        setAvailableWidth(state.getRightLimit()-offset.x);
        paintWithBox(state, offset, indent);
    }

    // draws the node from the top using the given session
    @Override
    public void relayout(LayoutState state, Point offset, int indent) {
        DocumentSession session = state.getDocument();
        if (session != null &&
                !session.isXml() &&
                session.getDocument().isMap() &&
                "title".equalsIgnoreCase(getName())) {
            offset = new Point(offset.x - state.getIndent(), offset.y);
        }
        setPosition(offset);
        setAvailableWidth(state.getRightLimit()-offset.x);
        // collapsed nodes are laid out without drawing, which reuses the layout built on an
        // earlier pass
        if (isExpanded()) {
            paintWithBox(state, offset, indent);
        }
        else {
            paintWithoutBox(state, offset, indent);
        }
    }

    // returns the space above the content: the style's top padding, applied in WYSIWYG mode only
    public final int getTopInset(DocumentSession session) {
        StyleAttributes style = getStyle(session);
        return (style != null && session.isWysiwyg()) ? style.getPaddingTop() : 0;
    }

    // draw the node and any child nodes with a bounding box
    protected final void paintWithBox(LayoutState state, Point offset,
                                      final int indent) {
        layoutInto(state, offset, indent, true);
    }

    // draw the node and any child nodes without drawing a box
    protected final void paintWithoutBox(LayoutState state, Point offset,
                                         final int indent) {
        layoutInto(state, offset, indent, false);
    }

    // layouts the elements within the block
    private void layoutInto(LayoutState state, Point offset,
                            final int indent, final boolean draw) {
        // get the node's formatting properties
        final DocumentSession session = state.getDocument();
        StyleAttributes style = getStyle(session);
        // transfer any children to a sequence of single column lines
        if (layoutBox == null ||
                draw) {
            buildLayout(session, true);
        }
        // run the layout algorithm and calculate the resulting height
        state.pushState(style, offset, indent);
        // padding is applied only in WYSIWYG mode; moving the cursor before and after composing
        // makes the height include both paddings, while the width does not
        if (style!=null&& session.isWysiwyg()) state.moveCursor(0, style.getPaddingTop());
        layoutBox.compose(state);
        state.startNewLine();
        // set the layout width
        int wrapWidth = 0;
        Vector<Rectangle> list = layoutBox.getRegions(session);
        for (Rectangle rect : list) {
            wrapWidth = Math.max(wrapWidth, (int) rect.getMaxX() - getX());
        }
        setWidth(wrapWidth);
        if (style!=null&& session.isWysiwyg()) state.moveCursor(0, style.getPaddingBottom());
        // set the layout height
        setHeight(state.getCursor().y - offset.y);
        // restore the previous state
        state.popState();
        // the node counts as clean only once layout and sizing are done
        clearDirty();
    }

    // draws the node from the top using the given session
    @Override
    public void paint(DocumentSession session, Graphics2D g) {
        if (layoutBox != null) layoutBox.paint(session, g);
    }

    // draws the range of the node content
    @Override
    public void paintRange(DocumentSession session,
                           Graphics2D g, TextPosition start,
                           TextPosition end) {
        if (layoutBox != null) layoutBox.paintRange(session, g, start, end);
    }

    // shifts the content node vertically
    @Override
    public void shift(DocumentSession session, final int shiftBy) {
        super.setOrigin(session, new Point(getX(), getY() + shiftBy));
        if (layoutBox != null) layoutBox.shift(session, shiftBy);
    }

    // returns a range item at the given coordinate
    @Override
    public PlacedNode hitTest(DocumentSession session, Point p) {
        Rectangle bb = getBounds(session);
        // with no layout or a point above or below the bounds there is no hit
        if (layoutBox == null ||
                p.y < bb.y ||
                p.y > bb.getMaxY()) {
            // not within this node
            return null;
        }
        // check the first or last position
        PlacedNode t = layoutBox.hitTest(session, p);
        // a miss left of the bounds snaps to the start of the line, any other miss to its end
        if (t == null) {
            if (p.x < bb.x) {
                t = getStartMarker(session, p.y);
            }
            else {
                t = getEndMarker(session, p.y);
            }
        }
        return t;
    }

    // returns the leftmost marker at the given y coordinate
    @Override
    public final RangeItem getStartMarker(DocumentSession session, final int y) {
        Rectangle bb = getBounds(session);
        if (y < bb.getMinY() ||
                y > bb.getMaxY()) {
            // not within this node
            return null;
        }
        // insert to the left of the drop line
        if (layoutBox == null) {
            return null;
        }
        // the position is taken from the layout line at y
        return layoutBox.nextPositionAt(y);
    }

    // returns the rightmost lower bound of the line at the given Y coordinate
    @Override
    public final RangeItem getEndMarker(DocumentSession session, final int y) {
        Rectangle bb = getBounds(session);
        if (y < bb.getMinY() ||
                y > bb.getMaxY()) {
            // not within this node
            return null;
        }
        if (layoutBox == null) {
            return null;
        }
        // insert to the right of the drop line
        return layoutBox.prevPositionAt(y);
    }

    // returns a range item at the given coordinate
    public final RangeItem hitTestRange(DocumentSession session, Point p) {
        // the search runs in three passes and stops at the first that finds anything: the nearest
        // position, then the line ends at the point's y, then each line's first and last positions
        Rectangle bb = getBounds(session);
        if (layoutBox == null ||
                p.y < bb.getMinY() ||
                p.y > bb.getMaxY()) {
            // not within this node
            return null;
        }
        // find the position close to the mouse cursor
        RangeItem item = layoutBox.nearestPosition(session, p);
        if (item != null) {
            return item;
        }
        item = null;
        // try the line positions at the y coordinate
        Iterator<BaseElement> i = layoutBox.getChildren().iterator();
        while (i.hasNext()) {
            BaseElement e = (BaseElement)i.next();
            // try leading marker
            RangeItem t1 = e.nextPositionAt(p.y);
            if (t1!=null) {
                // check the leading position vs the current guess
                if (item == null ||
                        t1.getPosition().distance(p) <
                                item.getPosition().distance(p)) {
                    item = t1;
                }
                // try trailing marker
                RangeItem t2 = e.prevPositionAt(p.y);
                if (t2 != null &&
                        t2.getPosition().distance(p) <
                                item.getPosition().distance(p)) {
                    item = t2;
                }
            }
        }
        if (item != null) {
            return item;
        }
        // try horizontal positions
        i = layoutBox.getChildren().iterator();
        while (i.hasNext()) {
            BaseElement e = (BaseElement)i.next();
            // try leading marker
            RangeItem t1 = e.firstPosition();
            if (t1!=null) {
                // check the leading position vs the current guess
                if (item == null ||
                        t1.getPosition().distance(p) <
                                item.getPosition().distance(p)) {
                    item = t1;
                }
                // try trailing marker
                RangeItem t2 = e.lastPosition();
                if (t2 != null &&
                        t2.getPosition().distance(p) <
                                item.getPosition().distance(p)) {
                    item = t2;
                }
            }
        }
        return item;
    }

    // builds the layout tree for a table cell
    protected final void buildLayout(
            final DocumentSession session,
            final boolean isTopLevel) {
        // each call replaces the previous layout with a new sequence
        layoutBox = new SequenceElement(this);
        // add the leader at the beginning
        if (isAllowed(session)) layoutBox.addChild(getLeadingParagraph());
        // add child nodes next and record any text offset changes
        for (int i=0; i < childCount(); i++) {
            BaseElement next = null;
            Node2 child = childAt(i);
            // the branches are tried in this order, so a child that is Layoutable builds its own
            // element even if it is also a paragraph
            if (child instanceof Layoutable) {
                next = ((Layoutable)child).toElement(session, true);
            }
            else if (child instanceof Paragraph) {
                next = new RootBlock((Paragraph)child);
            }
            else if (child instanceof EmbeddedNode) {
                next = ((EmbeddedNode)child).toElement(session, true);
            }
            if (next != null) {
                layoutBox.addChild(next);
            }
        }
        // placeholder text is shown only in WYSIWYG mode, for a document type other than XML, on a
        // blank node, and drawn ghosted
        if (session.isWysiwyg() && session.getDocument() != DitaType.XML) {
            if (isBlank()) {
                PlaceholderLookup lookup = PlaceholderLookup.getInstance();
                String emptyText = lookup.placeholderFor(this);
                if (emptyText != null) {
                    // use placeholder text for this empty element
                    TextParagraph elem = new TextParagraph(this, emptyText, true);
                    elem.setGhosted(true);
                    layoutBox.addChild(elem);
                }
            }
        }
        // add an empty trailing line
        if (isAllowed(session)) layoutBox.addChild(
                getTrailingParagraph());
    }
}
