package ca.melrara.table.layout;

import ca.melrara.element_handler.ElementHandler;

/**
 * Represents the Header for the table document. This handler ensures that the correct table row groups is used to represent the table header.
 */
public class TableHead extends RowGroup {

    /**
     * Creates a new instance of table head based on a given element handler.
     * @param handler an element handler to initialize this class with.
     */
    public TableHead(ElementHandler handler) {
        super(handler);
        // This check runs only with assertions enabled. All layout behaviour is inherited from
        // RowGroup.
        assert ("thead".equalsIgnoreCase(handler.getAttributeNames()));
    }

}
