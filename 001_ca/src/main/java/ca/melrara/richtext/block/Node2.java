package ca.melrara.richtext.block;

import ca.melrara.caret.HighlightRect;
import ca.melrara.caret.TextPosition;
import ca.melrara.node_handler.Handler;
import ca.melrara.plugin.DocumentSession;
import ca.melrara.plugin.Pair;
import ca.melrara.plugin.SupportProperties;
import ca.melrara.richtext.layout.item.PlacedNode;
import ca.melrara.richtext.layout.item.RangeItem;
import ca.melrara.style.StyleAttributes;
import ca.melrara.style.StyleSheetCache;
import ca.melrara.tags.TagImageCache;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Vector;

import org.w3c.dom.Element;

/**
 * The root of the document tree: one node per DOM node, reached through its handler. A node keeps
 * its parent link, its text offset, its laid out position and size and a flag that stays set
 * until the next full layout has run.
 */
public abstract class Node2 {
    // the indent of nested content, as in LayoutState
    private static final int INDENT_WIDTH = SupportProperties.instance().getInt("richtexteditor.indent", 20);
    // the handler wrapping this node's DOM node
    protected Handler handler;
    // the parent node, null for the root and for detached nodes
    private ParentNode parent = null;
    // the offset of this node's first character in the document text
    private int offset = 0;
    // the laid out position and size
    private Point position = new Point(0, 0);
    private int width = 0;
    private int height = 0;
    private int availableWidth = 0;
    // true until the node has been laid out, and again after invalidateLayout
    private boolean needsLayout = true;
    // the tag images drawn before and after the node
    private Image image = null;
    private Image secondaryImage = null;

    public Node2(Handler handler) {
        this.handler = handler;
    }

    public Handler getHandler() {
        return handler;
    }

    // returns the DOM node name, e.g. "p" or "#text"
    public String getName() {
        return handler.getNode().getNodeName();
    }

    // returns the name the handler's factory shows for this node
    public String getResolvedName() {
        return handler.getResolvedName();
    }

    // only elements can have mixed content
    public boolean isMixed() {
        return false;
    }

    // returns the value of the attribute, or null when the node has no such attribute
    public String getAttribute(String name) {
        if (handler.getNode() instanceof Element && ((Element) handler.getNode()).hasAttribute(name)) {
            return ((Element) handler.getNode()).getAttribute(name);
        }
        return null;
    }

    // returns the attribute as a number, or the default when it is absent or not a number
    public int getIntAttribute(String name, int defaultValue) {
        String value = getAttribute(name);
        if (value == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    // sets the attribute to the value's text, or removes it for a null value, then applies it
    public void setAttribute(String name, Object value) {
        if (handler.getNode() instanceof Element) {
            Element e = (Element) handler.getNode();
            if (value == null) {
                e.removeAttribute(name);
            } else {
                e.setAttribute(name, value.toString());
            }
        }
        applyAttribute(name, value);
    }

    // called after an attribute changed; overrides read the new value and call super
    public void applyAttribute(String name, Object value) {
        invalidateLayout();
    }

    // returns the style sheet's style for this node's name, or null when there is none
    public StyleAttributes getStyle(DocumentSession session) {
        return StyleSheetCache.getInstance().getStyle(getName());
    }

    // returns the text attributes applied while this node's parts are composed: the default style
    // merged with the style of the name and of its output class
    public StyleAttributes getAttributes(DocumentSession session) {
        return StyleSheetCache.getInstance().getMergedStyle(getName(), getAttribute("outputclass"));
    }

    // returns the style of the name label drawn for this node ("name.label" in the style sheet),
    // or null for the default style
    public StyleAttributes getLabelStyle(DocumentSession session) {
        return StyleSheetCache.getInstance().getStyle(getName() + ".label");
    }

    // returns the indent this node gives the lines of its content
    public int getIndent(DocumentSession session) {
        return INDENT_WIDTH;
    }

    public ParentNode getParent() {
        return parent;
    }

    public final void setParent(ParentNode parent) {
        setParentBox(parent);
    }

    // stores the parent link; overrides call super
    protected void setParentBox(ParentNode parent) {
        this.parent = parent;
    }

    // returns the topmost ancestor, or this node's parent chain end
    public ParentNode getRoot() {
        ParentNode root = (this instanceof ParentNode) ? (ParentNode) this : parent;
        while (root != null && root.getParent() != null) {
            root = root.getParent();
        }
        return root;
    }

    // returns true while the node's children are not laid out (a row before its layout is built),
    // so the caret skips it; text boxes and other chunks never are
    public boolean isLeaf() {
        return false;
    }

    // returns true if the caret treats the node as one unit: a leaf that is not text
    public boolean isAtomic() {
        return isLeaf() && !(this instanceof TextBox);
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    // returns the number of text positions this node covers
    public int getLength() {
        return 0;
    }

    public String getText() {
        return getTextContent();
    }

    // returns the text of this node and its descendants
    public String getTextContent() {
        return "";
    }

    // returns the leaf node holding the position, or null; the range is half open
    public Node2 cursorFor(TextPosition position) {
        if (position.getOffset() >= getOffset() && position.getOffset() < getOffset() + getLength()) {
            return this;
        }
        return null;
    }

    // returns a copy of the node made by the handler's factory
    public Node2 cloneFor(DocumentSession session) {
        return handler.getFactory().createNode(session, getName());
    }

    // returns the nearest ContentNode ancestor, or null
    public ContentNode getFlowAncestor() {
        ParentNode p = getParent();
        while (p != null && !(p instanceof ContentNode)) {
            p = p.getParent();
        }
        return (ContentNode) p;
    }

    public int getX() {
        return position.x;
    }

    public int getY() {
        return position.y;
    }

    public void setPosition(Point p) {
        position = new Point(p);
    }

    // moves the node to the given point
    public void setOrigin(DocumentSession session, Point p) {
        setPosition(p);
    }

    public int getWidth(DocumentSession session) {
        return width;
    }

    public int getHeight(DocumentSession session) {
        return height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getAvailableWidth() {
        return availableWidth;
    }

    public void setAvailableWidth(int availableWidth) {
        this.availableWidth = availableWidth;
    }

    public Rectangle getBounds(DocumentSession session) {
        return new Rectangle(getX(), getY(), getWidth(session), getHeight(session));
    }

    public int getRightEdge() {
        return getX() + width;
    }

    // returns the coordinate of the node's beginning
    public Point locate(DocumentSession session) {
        return new Point(getX(), getY());
    }

    // returns the first caret point of the node
    public Point findFirstPoint(DocumentSession session) {
        return locate(session);
    }

    // returns the last caret point of the node
    public Point findLastPoint(DocumentSession session) {
        return new Point(getRightEdge(), getY() + height);
    }

    // returns the band of the node's lines, from minX to maxX across the view
    public Vector<HighlightRect> getRegionsAt(DocumentSession session, int minX, int maxX) {
        Vector<HighlightRect> regions = new Vector<HighlightRect>();
        regions.add(new HighlightRect(minX, getY(), maxX - minX, getHeight(session), true));
        return regions;
    }

    // marks the node as needing a full layout
    public void invalidateLayout() {
        needsLayout = true;
    }

    // marks the layout as done
    public void clearDirty() {
        needsLayout = false;
    }

    // returns true while the node needs a full layout rather than a relayout
    public boolean isExpanded() {
        return needsLayout;
    }

    public boolean isLaidOut() {
        return !needsLayout;
    }

    // moves the node down by the given amount
    public void shift(DocumentSession session, int dy) {
        setOrigin(session, new Point(getX(), getY() + dy));
    }

    // returns true if the start and end marker parts are shown
    public boolean hasMarkers(DocumentSession session) {
        return !session.isWysiwyg();
    }

    // returns true if empty text boxes are kept around child elements for the caret: only where
    // the content takes text (as the factory's createNode decides), never in element-only content
    public boolean needsMarkers() {
        return isMixed();
    }

    // loads the tag images drawn before and after the node
    protected void loadImages() {
        Pair<Image, Image> pair = TagImageCache.getInstance().getImage(getName());
        setImage(pair.left);
        setSecondaryImage(pair.right);
    }

    protected final void setImage(Image image) {
        this.image = image;
    }

    protected final void setSecondaryImage(Image image) {
        this.secondaryImage = image;
    }

    // the tag image drawn before the node, loaded on first use
    public Image startMarkerSource() {
        if (image == null) {
            loadImages();
        }
        return image;
    }

    // the tag image drawn after the node, loaded on first use
    public Image endMarkerSource() {
        if (secondaryImage == null) {
            loadImages();
        }
        return secondaryImage;
    }

    public RangeItem getStartMarker(DocumentSession session, int y) {
        return null;
    }

    public RangeItem getEndMarker(DocumentSession session, int y) {
        return null;
    }

    // returns true if the session shows the node's markers
    public boolean isAllowed(DocumentSession session) {
        return !session.isWysiwyg();
    }

    public boolean isBlank() {
        return false;
    }

    public PlacedNode hitTest(DocumentSession session, Point p) {
        return null;
    }

    // returns the caret item at the position, or null
    public RangeItem findOffsetBox(DocumentSession session, TextPosition position) {
        return null;
    }

    public void paint(DocumentSession session, Graphics2D g) {
    }

    public void paintRange(DocumentSession session, Graphics2D g, TextPosition start, TextPosition end) {
    }

    // asks the view holding this node to repaint
    public void repaint() {
        if (parent != null) {
            parent.repaint();
        }
    }
}
