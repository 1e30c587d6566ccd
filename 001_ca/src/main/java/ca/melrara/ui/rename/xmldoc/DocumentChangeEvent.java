/*
 * Event that DragDocument sends to its DocumentChangeListeners. The two factories decide how node
 * and child are filled: for NODE_ADDED, node is the parent and child is the appended element; for
 * LABEL_CHANGED, node is the renamed element and child is null.
 */
package ca.melrara.ui.rename.xmldoc;

import java.util.EventObject;

import org.w3c.dom.Element;

public final class DocumentChangeEvent extends EventObject {
    private final ChangeType type;
    private final Element node;
    private final Element child;

    /**
     * Private, so every event is built through a factory whose source parameter is typed as a
     * DragDocument.
     */
    private DocumentChangeEvent(final Object source,
                                final ChangeType type,
                                final Element node,
                                final Element child) {
        super(source);
        this.type = type;
        this.node = node;
        this.child = child;
    }

    public final ChangeType getType() {
        return type;
    }

    public final Element getNode() {
        return node;
    }

    public final Element getChild() {
        return child;
    }

    public static DocumentChangeEvent forNodeAdded(final DragDocument source,
                                                   final Element parent,
                                                   final Element child) {
        return new DocumentChangeEvent(source,
                                       ChangeType.NODE_ADDED,
                                       parent,
                                       child);
    }

    public static DocumentChangeEvent forLabelChanged(final DragDocument source,
                                                      final Element renamed) {
        return new DocumentChangeEvent(source,
                                       ChangeType.LABEL_CHANGED,
                                       renamed,
                                       null);
    }
}
