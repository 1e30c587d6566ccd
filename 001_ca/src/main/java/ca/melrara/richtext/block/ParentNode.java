package ca.melrara.richtext.block;

import ca.melrara.element_handler.ElementHandler;
import ca.melrara.node_handler.Handler;
import ca.melrara.plugin.DocumentSession;
import ca.melrara.editor.TransferFlowLoader;
import ca.melrara.html.element.ImageBlock;
import ca.melrara.caret.HighlightRect;
import ca.melrara.caret.TextPosition;
import ca.melrara.widget.base.SelectionEvent;
import ca.melrara.widget.base.Widget;
import ca.melrara.schema.element.Attribute;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * abstract node holding an ordered child list that mirrors the element children of its handler;
 * insertChild and removeChild update the handler before the list so both stay in the same order
 */
public abstract class ParentNode extends Node2 {
    // the listener called when the document is modified
    private Widget listener = null;
    // the list of this node's nested child nodes
    private List<Node2> children = new LinkedList<Node2>();
    // the modified state of the node
    private boolean dirty = false;
    // cached child count
    private int cachedCount = -1;

    // constructs a parent node from an element handler
    public ParentNode(ElementHandler handler) {
        super(handler);
    }

    // sets the action listener when the document is modified
    public final void setListener(Widget listener) {
        this.listener = listener;
    }

    // initializes the node layout
    public void layout(DocumentSession session) {
        normalizeChildren(session);
    }

    // brings the child lists of this subtree into the form the session edits
    public void normalizeChildren(DocumentSession session) {
        for (Node2 child : children) {
            if (child instanceof ParentNode) {
                ((ParentNode) child).normalizeChildren(session);
            }
        }
    }

    @Override
    public boolean isLeaf() {
        return false;
    }

    // the length is the sum of the children's lengths
    @Override
    public int getLength() {
        int length = 0;
        for (Node2 child : children) {
            length += child.getLength();
        }
        return length;
    }

    @Override
    public String getTextContent() {
        StringBuilder text = new StringBuilder();
        for (Node2 child : children) {
            text.append(child.getTextContent());
        }
        return text.toString();
    }

    // the root passes the request to the registered listener
    @Override
    public void repaint() {
        if (getParent() != null) {
            super.repaint();
        } else if (listener != null) {
            listener.onEvent(new SelectionEvent(this, 0));
        }
    }

    // returns true if this node's content is mixed (takes text)
    @Override
    public final boolean isMixed() {
        return ((ElementHandler) getHandler()).isMixed();
    }

    // sets the nodes children
    public final void setChildren(List<Node2> children) {
        // the list is kept as given, not copied, so the caller and this node share it; only the
        // tree side changes here, the handler is not told about the new children
        this.children = children;
        for (Node2 child : children) {
            child.setParent(this);
        }
        // any change to the child list resets the content count to -1 so countMatching recounts on
        // its next call
        cachedCount = -1;
    }

    // returns the number of child tree elements
    public final int childCount() {
        return children.size();
    }

    // returns the number of child nodes matching the default namespace
    public final int countMatching() {
        // -1 marks the count as not yet computed; 0 is a valid cached result, so the test is for a
        // negative value rather than zero
        if (cachedCount < 0) {
            cachedCount = 0;
            Iterator i = childIterator();
            while (i.hasNext()) {
                Node2 n = (Node2) i.next();
                // only children the loader reports as content nodes are counted, so this can be
                // lower than childCount()
                if (TransferFlowLoader.isContentNode(n)) {
                    ++cachedCount;
                }
            }
        }
        return cachedCount;
    }

    // returns true if there are child nodes matching the default layout
    public final boolean hasMatching() {
        if (countMatching() > 0) {
            return true;
        }
        return false;
    }

    // removes the indicated child from the node
    public final void removeChild(Node2 n) {
        ((ElementHandler) getHandler()).removeChild(n.getHandler());
        // children.remove leaves the list unchanged when n is not in it, but n still loses its
        // parent and the count is reset
        children.remove(n);
        n.setParent(null);
        cachedCount = -1;
    }

    // removes the child at the indicated index
    public final void removeChildAt(int n) {
        // childAt returns null for an index out of range, so a bad index removes nothing
        Node2 n2 = childAt(n);
        if (n2 != null) {
            removeChild(n2);
        }
    }

    // inserts a child node at the given index
    public final void insertChild(int n, Node2 child) {
        // n must be between 0 and childCount(); a null sibling inserts the element first,
        // otherwise it goes after the child at n - 1, e.g. inserting at 2 passes the handler of
        // the child at index 1
        Handler sibling = null;
        if (n > 0) {
            sibling = childAt(n - 1).getHandler();
        }
        ((ElementHandler) getHandler()).addAfter(sibling, child.getHandler());
        children.add(n, child);
        child.setParent(this);
        // an insert shifts the offsets of later content, so the layout is invalidated here as well
        // as the count
        invalidateLayout();
        cachedCount = -1;
    }

    // returns the node at the given index
    public final Node2 childAt(int i) {
        // an index out of range gives null rather than an exception; removeChildAt depends on this
        if (i >= 0 &&
                i < children.size()) {
            return children.get(i);
        }
        return null;
    }

    // returns the first child node responding to tree formatting
    public final Node2 firstChild() {
        return TransferFlowLoader.nextContent(this, 0);
    }

    // returns the last child node responding to tree formatting
    public final Node2 lastChild() {
        // on an empty node the search starts at index -1
        return TransferFlowLoader.previousContent(this, childCount() - 1);
    }

    // returns true if no child responding to tree formatting follows the given node
    public final boolean isLastContent(Node2 n) {
        // a node that is not a child gives indexOfChild -1, so the search starts at index 0
        int index = indexOfChild(n) + 1;
        if (null == TransferFlowLoader.nextContent(this, index)) {
            return true;
        }
        return false;
    }

    // returns true if no child responding to tree formatting precedes the given node
    public final boolean isFirstContent(Node2 n) {
        // a node that is not a child gives an index of -1 - 1 = -2
        int index = indexOfChild(n) - 1;
        if (null == TransferFlowLoader.previousContent(this, index)) {
            return true;
        }
        return false;
    }

    // returns the index of the given child node
    public final int indexOfChild(Node2 child) {
        return children.indexOf(child);
    }

    // returns true if the node does not have useful content
    public boolean isBlank() {
        // an empty node is blank
        if (children.isEmpty()) {
            return true;
        }
        // check all child nodes for useful content
        ListIterator i = childIterator();
        // children that are neither parent nodes nor text boxes are skipped, so they never make
        // this node non-blank; null, empty and TextBox.DEFAULT_TEXT text all count as blank
        while (i.hasNext()) {
            Node2 n = (Node2) i.next();
            if (n instanceof ParentNode) {
                if (((ParentNode) n).isBlank()) {
                    continue;
                } else {
                    return false;
                }
            }
            if (n instanceof TextBox) {
                String t = ((TextBox)n).getTextContent();
                if (t == null || t.length() == 0 || TextBox.DEFAULT_TEXT.equals(t)) {
                    continue;
                } else {
                    return false;
                }
            }
        }
        // no children with useful content
        return true;
    }

    // marks the node as edited in the given event and notifies its parent
    public final void markDirty(SelectionEvent e) {
        // this node has been modified
        dirty = true;
        // mark parent nodes as dirty
        ParentNode parent = getParent();
        if (parent != null) {
            parent.markDirty(e);
        }
        // notify the registered listener
        else if (listener != null) {
            listener.onEvent(e);
        }
    }

    // returns true if the node is dirty
    public final boolean isDirty() {
        return dirty;
    }

    // resets the dirty flag of this node
    @Override
    public final void clearDirty() {
        // only this node's flag is cleared here; the flags of its children are left as they are
        dirty = false;
        super.clearDirty();
    }

    // returns true if the node contains textual content
    public final boolean hasContent() {
        ListIterator iterator = childIterator();
        while (iterator.hasNext()) {
            Node2 n = (Node2) iterator.next();
            // any text box counts, even an empty one, unlike isBlank which looks at the text
            if (n instanceof TextBox) {
                return true;
            }
            if (n instanceof ParentNode) {
                // possible text content
                if (((ParentNode) n).hasContent()) {
                    // found text content
                    return true;
                }
            }
        }
        // no text content detected
        return false;
    }

    // returns an iterator over this node's child elements
    public final ListIterator<Node2> childIterator() {
        // the iterator works on the backing list directly; changes made through it skip the
        // handler and leave the cached count as it is
        return children.listIterator();
    }

    // layouts the node's children and returns the resulting offset
    public final int layoutChildren(int offset) {
        // set the offset of child tree nodes
        ListIterator i = childIterator();
        while (i.hasNext()) {
            Node2 child = (Node2) i.next();
            // add next the the layout text offset if this is a content node
            if (child instanceof Block) {
                Block block = (Block)child;
                block.setOffset(offset);
                offset += block.getLength();
            }
            // recursively layout child nodes
            else if (child instanceof ParentNode) {
                ParentNode p = (ParentNode)child;
                p.setOffset(offset);
                offset = p.layoutChildren(offset);
            }
        }
        return offset;
    }

    // returns the regions encompassing the given range
    public Vector<HighlightRect> getRangeRegions(DocumentSession session, TextPosition start, TextPosition end, int topMargin, int bottomMargin) {
        // disregard if start and end are not in this node
        if (end.getOffset() < getOffset() ||
                start.getOffset() > getOffset() + getLength()) {
            return null;
        }
        // get the entire region spanned by this node
        if (start.getOffset() < getOffset() &&
                end.getOffset() >= getOffset() + getLength()) {
            return getRegionsAt(session, topMargin, bottomMargin);
        }
        Vector regions = new Vector<HighlightRect>();
        // find the set first and last index of contents covered
        ListIterator i = childIterator();
        while (i.hasNext()) {
            Node2 child = (Node2) i.next();
            // check if the child node is past the end position
            if (child.getOffset() > end.getOffset()) {
                break;
            }
            // check if the child node is before the start position
            else if (child.getOffset() + child.getLength() >= start.getOffset()) {
                // child is an inner parent element
                if (child instanceof ParentNode) {
                    Vector childRegions = ((ParentNode)child).getRangeRegions(session, start, end, topMargin, bottomMargin);
                    if ((childRegions!=null) && (!childRegions.isEmpty())) {
                        regions.addAll(childRegions);
                    }
                }
                // child is an embedded element representing a block object
                else if (child instanceof EmbeddedNode) {
                    Vector childRegions = ((EmbeddedNode)child).getRangeRegions(session, start, end, topMargin, bottomMargin);
                    if ((childRegions!=null) && (!childRegions.isEmpty())) {
                        regions.addAll(childRegions);
                    }
                }
                // disregard inline markup
            }
        }
        return regions;
    }

    // sets this node's size from the given right edge and bottom offset
    public final void placeChildren(DocumentSession session, int x, int y) {
        // width is measured from this node's x, e.g. a right edge of 400 with getX() of 40 gives
        // 360
        setWidth(x - getX());
        setHeight(getHeight(session) + y);
    }

    // returns true if this node can receive the given insertion as a child
    public final boolean isValidWithName(Node2 checkedNode, String tagName, boolean asChild) {
        // get the handler for the parent node
        ElementHandler parentHandler = (ElementHandler) getHandler();
        // get the handler for the checked node
        Handler checkedNodeHandler = checkedNode.getHandler();
        // create a list of all element names and add this one to it
        Vector<String> names = new Vector<String>();
        // find the position of the checked node among the children
        NodeList n = parentHandler.getNode().getChildNodes();
        for (int i = 0; i < n.getLength(); ++i) {
            Node f = n.item(i);
            if (f.getNodeType() == Node.ELEMENT_NODE) {
                names.add(((Element) f).getTagName());
            }
            if (f.equals(checkedNodeHandler.getNode())) {
                names.add(tagName);
                if (!asChild) {
                    break;
                }
            }
        }
        return parentHandler.hasChildNamesMatching(names);
    }

    // returns true if the given element name is valid in front of the existing children
    public final boolean isValidPrepend(String tagName) {
        ElementHandler parentHandler = (ElementHandler) getHandler();
        // create a list of all element names and add this one to it
        Vector names = new Vector(parentHandler.getChildNames());
        names.add(0, tagName);
        return parentHandler.hasChildNamesMatching(names);
    }

    // returns true if the existing child nodes can merge with the given nodes
    public final boolean isValidSequence(List<String> names, boolean append) {
        // an empty name list is always rejected without asking the handler
        if (names.isEmpty()) {
            return false;
        }
        return ((ElementHandler) getHandler()).isValidSequence(names, append);
    }

    // returns true if the existing child nodes can merge with the given nodes
    public final boolean isValidSequenceFor(Node2 insertAt, List<String> names, boolean atEnd) {
        // get the handler for this node
        ElementHandler parentHandler = (ElementHandler) getHandler();
        // get the handler for the checked node
        Handler checkedNodeHandler = insertAt.getHandler();
        return parentHandler.isValidInsertionAt(checkedNodeHandler, names, atEnd);
    }

    // returns true if the given names match the nodes at the given position
    public final boolean isValidAt(int n, List<String> names, boolean isText) {
        ElementHandler parentHandler = (ElementHandler) getHandler();
        // find the target node in the children
        return parentHandler.isValidInsertion(childAt(n).getHandler(), names);
    }

    // returns the node underneath the position
    @Override
    public final Node2 cursorFor(TextPosition position) {
        // the range is half open, so the offset getOffset() + getLength() is outside this node,
        // unlike the inclusive check in getRangeRegions
        if (position.getOffset() < getOffset() ||
                position.getOffset() >= getOffset() + getLength()) {
            return null;
        }
        // check the child nodes
        for (int i = 0; i < childCount(); i++) {
            Node2 child = childAt(i);
            Node2 contained = child.cursorFor(position);
            if (contained != null) {
                return contained;
            }
        }
        // not a child
        return null;
    }

    // returns the attribute values
    public final Map<String, Attribute> getAttributeValues() {
        ElementHandler parentHandler = (ElementHandler) getHandler();
        return parentHandler.getAttributeHandlers();
    }

    // returns the element's attributes as a sorted name to value map
    public final Map<String, String> getAttributes2() {
        ElementHandler parentHandler = (ElementHandler) getHandler();
        // a TreeMap keeps the attributes sorted by name, whatever order the DOM gives
        Map<String, String> atts = new TreeMap<String, String>();
        NamedNodeMap args = parentHandler.getNode().getAttributes();
        // the DOM returns null attributes for non-element nodes, which gives an empty map
        for (int i = 0; args!=null && i < args.getLength(); ++i) {
            Node n = args.item(i);
            if (n instanceof Attr) {
                Attr val = (Attr)n;
                atts.put(val.getName(), val.getValue());
            }
        }
        return atts;
    }

    // returns true if the given names fit at the given child node, or at the end when it is null
    public final boolean isValidWithNode(List<String> names, Node2 beforeNode) {
        ElementHandler parentHandler = (ElementHandler) getHandler();
        // a null node means the names are checked as an append at the end
        if (beforeNode == null) {
            // check the allowed elements
            return parentHandler.isValidSequence(names, true);
        }
        Handler checkedNodeHandler = beforeNode.getHandler();
        return parentHandler.isValidInsertionAt(checkedNodeHandler, names, true);
    }

    // returns the list  of names this node can receive as children
    public final List<List<String>> getChildNameGroupsAt(Node2 atNode) {
        // get valid element names within this node
        List<String> childNames = new Vector<String>();
        // matchedIndex counts positions in childNames, not in the children, e.g. children [p, text
        // box, ul] with atNode ul give childNames [p, ul] and matchedIndex 1; it stays -1 when
        // atNode is null or not found
        int matchedIndex = -1;
        for (int i = 0; i < childCount(); ++i) {
            Node2 n = childAt(i);
            if (!(n instanceof EmbeddedNode) &&
                    !(n instanceof ImageBlock) &&
                    !(n instanceof TextBox)) {
                childNames.add(n.getName());
            }
            if (n.equals(atNode)) {
                matchedIndex = childNames.size() - 1;
            }
        }
        return ((ElementHandler) getHandler()).getChildNameGroupsAt(childNames, matchedIndex);
    }

    // returns the list  of names this node can receive as children
    public final List<List<String>> getChildNameGroups() {
        return getChildNameGroupsAt(null);
    }

    // returns the coordinate of this node's beginning
    @Override
    public Point locate(DocumentSession session) {
        // fall back to the default location
        if (countMatching() == 0) {
            return super.locate(session);
        }
        Node2 first = TransferFlowLoader.nextContent(this, 0);
        Rectangle bounds = first.getBounds(session);
        return new Point(bounds.x, (int) bounds.getMinY());
    }

    // returns true if the node can be used by the given session
    @Override
    public boolean isAllowed(DocumentSession session) {
        // allowed by the base check, or when a hybrid session has an empty node, or when a WYSIWYG
        // session has a node with no style, no content children and content that is not mixed
        if (super.isAllowed(session)) {
            return true;
        }
        if (session.isHybrid() && childCount() == 0) {
            return true;
        }
        if (session.isWysiwyg()) {
            if (getStyle(session) == null &&
                    !hasMatching() &&
                    !isMixed()) {
                return true;
            }
        }
        return false;
    }
}
