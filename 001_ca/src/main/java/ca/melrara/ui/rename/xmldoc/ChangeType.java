/*
 * Kinds of DocumentChangeEvent; copyValues returns a fresh array that callers may modify.
 */
package ca.melrara.ui.rename.xmldoc;

public enum ChangeType {
    LABEL_CHANGED,
    NODE_ADDED;

    public static ChangeType[] copyValues() {
        return values().clone();
    }
}
