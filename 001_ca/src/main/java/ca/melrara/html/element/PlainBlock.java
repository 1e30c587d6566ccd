package ca.melrara.html.element;

import ca.melrara.element_handler.ElementHandler;

/**
 * Block element whose behaviour is entirely inherited from WordBreakElement.
 */

public class PlainBlock extends WordBreakElement {
    
    /**
     * Constructor for a PlainBlock element.
     *
     * @param adapter reference to the file type adapter within the parent document
     */

    public PlainBlock(ElementHandler adapter) {
        // Adds nothing of its own; all behaviour comes from WordBreakElement.
        super(adapter);
    }
}
