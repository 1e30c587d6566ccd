// Stand-in for unknown outside code (lookup.names.NameLookup) that may supply a file name.
// This stand-in knows no name, so callers fall back to their own default.
package lookup.names;

public final class NameLookup {
    private NameLookup() {
    }

    public static String preferredName() {
        return null;
    }

    public static String fallbackName() {
        return null;
    }
}
