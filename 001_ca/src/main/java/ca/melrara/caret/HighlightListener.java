package ca.melrara.caret;

/**
 * Allows a client to receive notifications of changes in text selection ranges.
 */
public interface HighlightListener {
    /**
     * Indicates a change in the text selection start and/or end point.
     *
     * @param event the event describing the new range
     */
    void rangeChanged(HighlightEvent event);
}
