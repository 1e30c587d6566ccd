package ca.melrara.editor.attribute.event;

import ca.melrara.caret.TextRange;
import ca.melrara.richtext.block.Node2;

import java.util.EventObject;
import java.util.List;

/**
 * Event carrying a selection target, its items and its context range.
 */
public final class SelectionEvent extends EventObject {

    /**
     * All four values are kept by reference as passed. The items list is not copied, so later
     * changes to it show through getItems().
     */
    private final String label;
    private final List<Node2> items;
    private final Node2 target;
    private final TextRange context;

    /**
     * Constructs a new {@code SelectionEvent} object.
     *
     * @param source  the source referenced in this event
     * @param context the context referenced in this event
     * @param target  the target referenced in this event
     * @param label   the label referenced in this event
     * @param items   the items referenced in this event
     */
    public SelectionEvent(Object source, TextRange context, Node2 target, String label, List<Node2> items) {
        // The parameter order is context, target, label, items, which differs from the field
        // order. Callers must follow the parameter order.
        super(source);
        this.label = label;
        this.items = items;
        this.target = target;
        this.context = context;
    }

    /**
     * Returns the label referenced in this event.
     *
     * @return the label
     */
    public final String getLabel() {
        return label;
    }

    /**
     * Returns the items referenced in this event.
     *
     * @return the items
     */
    public final List<Node2> getItems() {
        return items;
    }

    /**
     * Returns the target referenced in this event.
     *
     * @return the target
     */
    public final Node2 getTarget() {
        return target;
    }

    /**
     * Returns the context range referenced in this event.
     *
     * @return the context range
     */
    public final TextRange getContext() {
        return context;
    }
}
