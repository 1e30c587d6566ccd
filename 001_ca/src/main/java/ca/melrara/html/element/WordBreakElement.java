package ca.melrara.html.element;

import ca.melrara.element_handler.ElementHandler;
import ca.melrara.richtext.block.ContentNode;

/**
 * A Handler for word break elements.
 *
 */
public class WordBreakElement extends ContentNode {

    /** A zero width space. */
    public static final String LINE_FILLER = Character.toString('\u200B');

    /**
     * Constructor.
     * @param handler The handler for this element.
     */
    public WordBreakElement(final ElementHandler handler) {
        // This class adds no layout of its own; the zero width space gives a break point with no
        // visible width.
        super(handler);
    }


}
