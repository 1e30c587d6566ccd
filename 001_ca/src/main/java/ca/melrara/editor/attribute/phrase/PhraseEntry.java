package ca.melrara.editor.attribute.phrase;

import java.util.List;
import java.util.Vector;

/**
 * An object representing a single promotable item in a selections pop-up.
 */
public final class PhraseEntry implements Comparable {

    /**
     * This list always exists, unlike the one in PhraseNode. It may contain a null element.
     */
    private List<PhraseNode> children = new Vector<>();
    private String text = null;

    /**
     * Instantiates a new {@code PhraseEntry} object.
     *
     * @param text  the display text of the PRE object when rendered in a selections pop-up box.
     * @param child A list of values for the current text string.
     */
    public PhraseEntry(String text, PhraseNode child) {
        addChild(child);
        this.text = text;
    }

    /**
     * Instantiates a new {@code PhraseEntry} object.
     *
     * @param child a list of values for the current text
     */
    public PhraseEntry(PhraseNode child) {
        addChild(child);
    }

    /** Instantiates a new {@code PhraseEntry} instance. */
    private PhraseEntry() {
    }

    /**
     * Sets the display text of this PRE object when rendered in a selections pop-up box.
     *
     * @param text the text string representing this PRE object.
     */
    public final void setText(String text) {
        this.text = text;
    }

    /**
     * Returns the display text of this PRE object when rendered in a selections pop-up box.
     *
     * @return returns the displayed text representing this object
     */
    public final String getText() {
        return text;
    }

    /**
     * Returns the first alternative value for the text string.
     *
     * @return the name of the first value
     */
    public final String getFirstName() {
        // Returns null when the entry has no children. Only the first alternative's name is
        // reported.
        return !children.isEmpty() ? children.get(0).getName() : null;
    }

    /**
     * Adds a value to this entry.
     *
     * @param child a value that can be promoted in place of this objects text string.
     */
    public final void addChild(PhraseNode child) {
        children.add(child);
    }

    /**
     * A collection of values provided to promote in place of this objects text string.
     *
     * @return the collection of values.
     */
    public final List<PhraseNode> getChildren() {
        return children;
    }

    /**
     * Returns the display string representing this object.
     *
     * @return the string representing this object in a selections pop-up box.
     */
    @Override
    public final String toString() {
        // Returns the raw text, which stays null until setText() or the two-argument constructor
        // sets it.
        return text;
    }

    /**
     * Returns a deep copy of this object to ensure list recursion does not corrupt anything but the immediate entry.
     *
     * @return the new copy object
     */
    public final PhraseEntry copy() {
        // Children are copied with PhraseNode.copy(), so adding to the copy or its nodes leaves
        // this entry unchanged. PhraseBuilder relies on this when one entry branches into several.
        PhraseEntry entry = new PhraseEntry();
        entry.text = text;
        entry.children = new Vector<>();
        for (PhraseNode pn : children) {
            entry.children.add(pn.copy());
        }
        return entry;
    }

    /**
     * Returns a deep copy of this object by calling {@link #copy()}.
     *
     * @return the new copy object
     */
    @Override
    public final Object clone() {
        return copy();
    }

    /** {@inheritDoc} */
    @Override
    public final int compareTo(Object anotherPhrase) {
        // Ordering compares display text ignoring case, so both entries need non-null text before
        // sorting. Null text throws NullPointerException, and an argument that is not a
        // PhraseEntry throws ClassCastException.
        PhraseEntry t = (PhraseEntry) anotherPhrase;
        return text.compareToIgnoreCase(t.text);
    }
}
