package ca.melrara.caret;

import java.util.EventObject;

/**
 * Describes a change in the text selection.
 *
 */
@SuppressWarnings("serial")
public final class HighlightEvent extends EventObject {

    /**
     * The range is stored as passed, and getRange returns that same object.
     */
    private TextRange range;

    public HighlightEvent(Object source, TextRange range) {
        super(source);
        this.range = range;
    }

    /**
     * Returns the new text range.
     *
     * @return the new TextRange
     */
    public final TextRange getRange() {
        return range;
    }

}
