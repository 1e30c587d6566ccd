package ca.melrara.caret;

import java.awt.Rectangle;

/**
 * Similar to a rectangle but includes a flag indicating whether this selection span is a continuation.
 *
 */
public final class HighlightRect extends Rectangle {

    private boolean continuation = false;

    /**
     * The continuation flag is copied too, so a copy merges the same way as the original.
     */
    public HighlightRect(HighlightRect p) {
        this(p, p.continuation);
    }

    public HighlightRect(int x, int y, int width, int height, boolean cont) {
        super(x, y, width, height);
        continuation = cont;
    }

    public HighlightRect(Rectangle p, boolean cont) {
        super(p);
        continuation = cont;
    }

    public final boolean isContinuation() {
        return continuation;
    }
}
