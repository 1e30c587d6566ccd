package ca.melrara.html.element;

import ca.melrara.element_handler.ElementHandler;

/**
 * Represents a block consisting of a three-column grid.
 */

public final class ThreeColumnPropertyGrid extends TableBlock {
    
    /**
     * Constructor for a ThreeColumnPropertyGrid element.
     *
     * @param adapter reference to the file type adapter within the parent document
     */

    public ThreeColumnPropertyGrid(ElementHandler adapter) {
        super(adapter);
    }
    
    /**
     * Property grids always have three columns.
     *
     * @return 3
     */
    
    @Override
    protected final int computeColumnCount() {
        // Fixed at three, however many cells the rows actually hold.
        return 3;
    }
}
