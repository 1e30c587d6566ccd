/*
 * Holds an immutable offset and a bias that together give a caret offset and the offset after it.
 * The conversions and comparisons rely on the rule that, at the same offset, leading comes before
 * trailing.
 */
package ca.melrara.caret;

/**
 * Describes an offset and bias for a text location.
 *
 */
public final class TextPosition {

    private final int offset;
    private final Bias bias;

    public TextPosition(int offset, Bias bias) {
        // (-1, TRAILING) and (0, LEADING) both give caret offset -1, so the first is stored as the
        // second to keep one form of that position.
        if (offset == -1 && bias == Bias.TRAILING) {
            this.offset = 0;
            this.bias = Bias.LEADING;
        } else {
            this.offset = offset;
            this.bias = bias;
        }
    }

    /**
     * Trailing puts the caret at the offset and leading one before it, e.g. offset 5 gives 5 when
     * trailing and 4 when leading.
     */
    public final int getCaretOffset() {
        if (bias == Bias.TRAILING) {
            return offset;
        } else {
            return offset - 1;
        }
    }

    public final int getIndex() {
        return getCaretOffset();
    }

    /**
     * Always one more than getCaretOffset, e.g. (5, LEADING) gives 5 and (5, TRAILING) gives 6.
     */
    public final int getNextOffset() {
        if (bias == Bias.LEADING) {
            return offset;
        } else {
            return offset + 1;
        }
    }

    /**
     * Moves the caret one step right, e.g. (5, LEADING) with caret 4 becomes (5, TRAILING) with
     * caret 5.
     */
    public final TextPosition toTrailing() {
        if (bias == Bias.LEADING) {
            return new TextPosition(offset, Bias.TRAILING);
        } else {
            return new TextPosition(offset + 1, Bias.TRAILING);
        }
    }

    public final TextPosition toLeading() {
        if (bias == Bias.TRAILING) {
            return new TextPosition(offset, Bias.LEADING);
        } else if (offset > 0) {
            return new TextPosition(offset - 1, Bias.LEADING);
        } else {
            return null;
        }
    }

    public final int getOffset() {
        return offset;
    }

    public final Bias getBias() {
        return bias;
    }

    public final boolean isLeading() {
        if (bias == Bias.LEADING) {
            return true;
        }
        return false;
    }

    public final boolean isTrailing() {
        if (bias == Bias.TRAILING) {
            return true;
        }
        return false;
    }

    public final boolean sameAs(TextPosition p) {
        if (offset == p.offset && bias == p.bias) {
            return true;
        }
        return false;
    }

    public final boolean isBefore(TextPosition p) {
        // A null argument counts as lying after every position, and isAfter(null) matches by
        // returning false.
        if (p == null) {
            return true;
        }
        if (offset == p.offset) {
            if (bias == Bias.LEADING && p.bias == Bias.TRAILING) {
                return true;
            }
            return false;
        } else if (offset < p.offset) {
            return true;
        }
        return false;
    }

    public final boolean isAfter(TextPosition p) {
        if (p == null) {
            return false;
        }
        return p.isBefore(this);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("[");
        sb.append(offset);
        sb.append(":");
        sb.append(bias.name());
        sb.append("]");
        return sb.toString();
    }

}
