package ca.melrara.editor.attribute.event;

import java.util.EventObject;

/**
 * Event carrying a start and an end position.
 */
public final class RangeEvent extends EventObject {

    /**
     * Start and end are stored as given. Nothing checks that start is at most end, or that either
     * one is non-negative.
     */
    private final int start;
    private final int end;

    /**
     * Constructs a new {@code RangeEvent} object.
     *
     * @param source the object referenced in this event
     * @param start  The starting position
     * @param end    The ending position
     */
    public RangeEvent(Object source, int start, int end) {
        super(source);
        this.start = start;
        this.end = end;
    }

    /**
     * Returns the ending position.
     *
     * @return the end
     */
    public final int getEnd() {
        return end;
    }

    /**
     * Returns the starting position.
     *
     * @return the start
     */
    public final int getStart() {
        return start;
    }
}
