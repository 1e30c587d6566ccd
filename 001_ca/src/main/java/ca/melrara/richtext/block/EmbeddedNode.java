package ca.melrara.richtext.block;

import ca.melrara.node_handler.Handler;
import ca.melrara.plugin.DocumentSession;
import ca.melrara.editor.ModelChangeEvent;
import ca.melrara.caret.HighlightRect;
import ca.melrara.caret.TextPosition;
import ca.melrara.layout.element.ContainerBlock;
import ca.melrara.layout.element.LayoutState;
import ca.melrara.style.StyleAttributes;
import ca.melrara.style.StyleSheetCache;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Vector;

/**
 * a block whose content is laid out only in an XML session; in any other session the content is
 * dropped and isDetached() becomes true
 */
public abstract class EmbeddedNode extends Block implements LayoutElement, Decorator {

    public EmbeddedNode(Handler handler) {
        super(handler);
    }

    // returns true if the node has no laid out content
    @Override
    public final boolean isDetached() {
        return (content == null);
    }

    // draws the block using the given state
    @Override
    public final void layout(LayoutState state, Point offset, int indent, ModelChangeEvent event) {
        // the event is not used; drawing here always builds the content with drawing on
        layout(state, offset, indent);
    }

    // draws the block using the given state
    @Override
    public final void layout(LayoutState state, Point offset, int indent) {
        layoutBox(state, offset, indent, true);
    }

    // draws the block element to the render stream
    @Override
    public final void relayout(LayoutState state, Point offset, int indent) {
        // the draw flag follows the expanded state
        layoutBox(state, offset, indent, isExpanded());
    }

    // returns the default paint style for the element
    @Override
    public final StyleAttributes getStyle(DocumentSession session) {
        return StyleSheetCache.getInstance().getStyle(getName());
    }

    // draws the node from the top using the given session
    @Override
    public final void paint(DocumentSession session, Graphics2D g) {
        // content is null before the first layout and after a layout outside the XML view
        if (session.isXml() && content != null) {
            content.paint(session, g);
        }
    }

    // draws the range of the node content
    @Override
    public final void paintRange(DocumentSession session, Graphics2D g, TextPosition start, TextPosition end) {
        if (session.isXml() && content != null) {
            content.paintRange(session, g, start, end);
        }
    }

    // shifts the root node vertically by the given amount
    @Override
    public final void shift(DocumentSession session, int shiftBy) {
        if (session.isXml()) {
            // the origin moves even when there is no content to shift
            super.setOrigin(session, new Point(getX(), getY() + shiftBy));
            if (content != null) {
                content.shift(session, shiftBy);
            }
        }
    }

    // returns the bounding rectangle encompassing all lines
    @Override
    public final Rectangle getBounds(DocumentSession session) {
        // the result is the union of all regions, or null outside the XML view or when there are
        // none
        Rectangle minRect = null;
        if (session.isXml() && content != null) {
            Vector<Rectangle> regions = ((ContainerBlock) content).getRegions(session);
            if (!regions.isEmpty()) {
                minRect = (Rectangle) regions.firstElement();
                for (int i = 1; i < regions.size(); ++i) {
                    Rectangle r = (Rectangle) regions.get(i);
                    minRect.add(r);
                }
            }
        }
        return minRect;
    }

    // returns the list of rectangles encompassing the given range
    public final Vector<HighlightRect> getRangeRegions(DocumentSession session, TextPosition start, TextPosition end, int topMargin, int bottomMargin) {
        if (session.isXml() && content != null) {
            return ((ContainerBlock) content).getRangeRegions(session, start, end, topMargin, bottomMargin);
        }
        return null;
    }

    // returns the list of regions for the block
    @Override
    public final Vector<HighlightRect> getRegionsAt(DocumentSession session, int topMargin, int bottomMargin) {
        if (session.isXml()) {
            return super.getRegionsAt(session, topMargin, bottomMargin);
        }
        // outside the XML view this gives an empty list rather than null
        return new Vector<HighlightRect>();
    }

    // lays out the block content using the given state
    private void layoutBox(LayoutState state, Point offset, int indent, boolean draw) {
        DocumentSession session = state.getDocument();
        // drop the content outside the XML view
        if (!session.isXml()) {
            // clearing the content makes the paint and shift methods skip it
            content = null;
            return;
        }
        setPosition(offset);
        setAvailableWidth(state.getRightLimit()-offset.x);
        // build the content and lay it out with the element's style
        StyleAttributes style = getStyle(session);
        // toElement must build the content before it is composed
        toElement(session, draw);
        state.pushState(style, offset, indent);
        content.compose(state);
        state.startNewLine();
        int wrapWidth = 0;
        Vector<Rectangle> list = ((ContainerBlock) content).getRegions(session);
        for (Rectangle rect : list) {
            // width is the widest right edge measured from x, e.g. a region ending at 300 with
            // getX() of 40 gives 260
            wrapWidth = Math.max(wrapWidth, (int) rect.getMaxX() - getX());
        }
        setWidth(wrapWidth);
        setHeight(state.getCursor().y - offset.y);
        state.popState();
        // the node counts as clean only once layout has finished
        clearDirty();
    }
}
