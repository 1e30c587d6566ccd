/*
 * Loads each DragDocument by name once and hands out the same instance afterwards, so listeners
 * and edits are shared.
 */
package ca.melrara.ui.rename.xmldoc;

import java.util.HashMap;
import java.util.Map;

public final class DocumentRegistry {
    private static final Map<String, DragDocument> cache = new HashMap<>();

    public static DragDocument getDocument(final String name) {
        DragDocument document = cache.get(name);
        if (document == null) {
            // Not yet loaded, or load failure on previous attempt
            document = DragDocument.load(name);
            // Only successful loads are cached, so a null result is retried on the next call; a
            // null or empty name always yields null.
            if (document != null) {
                cache.put(name,
                          document);
            }
        }
        return document;
    }
}
