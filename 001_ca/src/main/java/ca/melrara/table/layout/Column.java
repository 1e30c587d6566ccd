package ca.melrara.table.layout;

/**
 * Holds the layout information of a table column: its index, name, width, offset and whether it is a header.
 */
final class Column {

    /**
     * Source column spec of the column, or null
     */
    private final ColumnSpec source;

    /**
     * This is the name of the column
     */
    private String name = null;

    /**
     * This is the index of the column.
     */
    private int index;

    /**
     * This is the column width
     */
    private int width;

    /**
     * This is the column offset to the table's starting point (x), (the x value from the paragraph that this
     * column is used to manipulate.
     */
    private int offset;

    /**
     * This value determines whether this column is a header. Value is set to false.
     */
    private boolean header = false;

    /**
     * Creates a new instance of Colum based on the specified colunm spec.
     * @param spec the column spec for the column we wish to make.
     */
    public Column(ColumnSpec spec) {
        source = spec;
    }

    /**
     * This method is used to access the name of this column
     * @return the name of this column
     */
    public final String getName() {
        if (name == null) {
            // The name is read once and cached. A later change to colname on the spec is not seen
            // by this Column.
            name = source == null ? "" : source.getAttribute("colname");
            if (name == null) {
                // When there is no spec or no colname, the name is the empty string, never null.
                name = "";
            }
        }
        return name;
    }

    /**
     * This method is used to set the column width
     * @param width the width of the column to set
     */
    public final void setWidth(int width) {
        this.width = width;
    }

    /**
     * This method is used to get the column width
     * @return the column width to return
     */
    public final int getWidth() {
        return width;
    }

    /**
     * This method is used to set the column index
     * @param index the index to set this column to
     */
    public final void setIndex(int index) {
        this.index = index;
        if (source != null) {
            // The index is pushed back to the source spec so the spec reflects the slot it was
            // placed in.
            source.setColumnNumber(index);
        }
    }

    /**
     * This method is used to get the column index
     * @return the column index to return
     */
    public final int getIndex() {
        return index;
    }

    /**
     * This method is used to set the column offset
     * @param offset the column offset to set
     */
    public final void setOffset(int offset) {
        this.offset = offset;
    }

    /**
     * This method is used to get the column offset
     * @return the column offset
     */
    public final int getOffset() {
        return offset;
    }

    /**
     * This method gets the column offset at the end of this column
     * @return the column offset at the end of this column
     */
    public final int getEnd() {
        // For example, offset 33 with width 33 gives an end of 66, which is also the next column's
        // offset.
        return offset + width;
    }

    /**
     * This method marks this column as a header; the argument is not used.
     * 
     * @param setTo not used
     */
    public final void markHeader(boolean setTo) {
        // The flag only ever goes to true; a fresh Column is needed to clear it.
        header = true;
    }

    /**
     * This method is used to access the header of this column, to be changed if necessary
     * 
     * @return true if the column header is true, false otherwise
     */
    public final boolean isHeader() {
        return header;
    }
}
