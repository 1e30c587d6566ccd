package ca.melrara.html.element;

import ca.melrara.element_handler.ElementHandler;

/**
 * Represents a block containing a three-column grid of properties and associated descriptions.
 * Its cells use the header element names.
 */

public final class HeadedPropertyGrid extends PropertyGrid {

    /**
     * Same column order as PropertyGrid, but with header element names. A column outside 0 to 2
     * gives null, and layoutCells never asks for one.
     */
    @Override
    protected final String propertyName(int column) {
        switch (column) {
            case 0:
                return "proptypehd";
                
            case 1:
                return "propvaluehd";
                
            case 2:
                return "propdeschd";
                
            default:
                return null;
        }
    }
    
    /**
     * Constructor for a HeadedPropertyGrid element.
     *
     * @param adapter reference to the file type adapter within the parent document
     */

    public HeadedPropertyGrid(ElementHandler adapter) {
        super(adapter);
    }
}
