package ca.melrara.editor.attribute.phrase;

import ca.melrara.node_handler.AbstractHandlerFactory;
import ca.melrara.plugin.DocumentSession;
import ca.melrara.richtext.block.Node2;
import ca.melrara.richtext.block.ParentNode;
import ca.melrara.richtext.block.TextBox;

import java.util.List;
import java.util.Vector;

/**
 * A node object that contains details required to generate a properly formatted phrase in a selections pop-up.
 */
public final class PhraseNode {

    /**
     * Stays null until the first non-null child is added, so getChildren() can return null for a
     * leaf and callers must check for it.
     */
    private List<PhraseNode> children;
    private String name;

    /**
     * Instantiates a new {@code PhraseNode} object.
     *
     * @param name  the name of node.
     * @param child the children relative to current PhraseNode.
     */
    public PhraseNode(String name, PhraseNode child) {
        this.name = name;
        addChild(child);
    }

    /** Instantiates a new {@code PhraseNode} instance. */
    private PhraseNode() {
    }

    /**
     * Adds a child to the list of current children
     *
     * @param child the child to be added
     */
    public final void addChild(PhraseNode child) {
        // The list is created lazily and null children are ignored, so a leaf keeps a null list
        // rather than an empty one.
        if (children == null && child != null) {
            children = new Vector<>();
        }
        if (child != null) {
            children.add(child);
        }
    }

    /**
     * Returns current node name.
     *
     * @return the name
     */
    public final String getName() {
        return name;
    }

    /**
     * Returns the children of this node.
     *
     * @return the children
     */
    public final List<PhraseNode> getChildren() {
        return children;
    }

    /**
     * Renders this node and all child nodes into document nodes.
     *
     * @param session the document session
     * @param provider the attribute provider
     * @return the rendered node.
     */
    public final Node2 render(DocumentSession session, AbstractHandlerFactory provider) {
        Node2 target = provider.createNode(session, name, false);
        boolean placeholder = provider.isMixedElement(session, name);
        if (placeholder) {
            ((ParentNode) target).insertChild(0, provider.createHandlers(session, (Object) TextBox.DEFAULT_TEXT));
        }
        if (children != null && target instanceof ParentNode) {
            ParentNode parent = ((ParentNode) target);
            // Children are appended after any content the node already has, including the leading
            // placeholder, so the index starts at the current child count rather than at zero.
            int i = parent.childCount();
            for (PhraseNode t : children) {
                parent.insertChild(i++, t.render(session, provider));
                // When placeholders are on and the new node starts empty, two children render as
                // placeholder, child, placeholder, child, placeholder.
                if (placeholder) {
                    parent.insertChild(i++, provider.createHandlers(session, (Object) TextBox.DEFAULT_TEXT));
                }
            }
        }
        return target;
    }

    /**
     * Returns a deep copy of this object to ensure list recursion does not corrupt anything but the immediate entry.
     *
     * @return the new copy object
     */
    public final PhraseNode copy() {
        // Each child is copied recursively, so adding children anywhere in the copy never changes
        // this node's tree. A null list stays null.
        PhraseNode clone = new PhraseNode();
        clone.name = name;
        if (children == null) {
            clone.children = null;
        } else {
            clone.children = new Vector<>(children.size());
            for (int i = 0; i < children.size(); i++) {
                clone.children.add(i, children.get(i).copy());
            }
        }
        return clone;
    }

    /**
     * Returns a deep copy of this object by calling {@link #copy()}.
     * @return the new copy object
     */
    @Override
    public final Object clone() {
        return copy();
    }
}
