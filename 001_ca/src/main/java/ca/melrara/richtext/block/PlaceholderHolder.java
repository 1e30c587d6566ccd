package ca.melrara.richtext.block;

/**
 * Constructs a singleton instance of the placeholder lookup class in a
 * thread safe manner on demand
 */
final class PlaceholderHolder {
    // opens the singleton instance when the holder is invoked
    static final PlaceholderLookup INSTANCE =
            new PlaceholderLookup((byte) 0);
}
