package ca.melrara.table.layout;

import ca.melrara.element_handler.ElementHandler;
import ca.melrara.html.element.TableLayout;
import ca.melrara.layout.element.LayoutState;
import ca.melrara.richtext.block.Node2;
import ca.melrara.richtext.block.Paragraph;

import java.awt.Point;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * Represents a table group layout element that contains column specifications and applies layout on the fly.
 * This class also reacts to changes of its separator and column count attributes.
 */
public class TableGroup extends Paragraph implements TableLayout {

    /**
     * This value is set to the total number of columns it contains. It is initialized to 0.
     */
    private int columnCount = 0;

    /**
     * The columns of this table group, in column order. It is initialized to null.
     */
    private Column[] columns = null;

    /**
     * The columns that have names, by name. It is initialized to new HashMap<String, Column>().
     */
    private Map<String, Column> columnsByName = new HashMap<String, Column>();

    /**
     * This value is set to whether or not this table group has a column separator. It is initialized to false.
     */
    private boolean colSep = false;

    /**
     * This value is set to whether or not this table group has a row separator. It is initialized to false.
     */
    private boolean rowSep = false;

    /**
     * This method gets the column offset at the given column
     * 
     * @param column the column
     * 
     * @return the column offset
     */
    public final int getColumnOffset(int column) {
        // Column numbers are 1-based. Zero, negatives and numbers past the end map to the last
        // column. columns must already exist from layoutColumns.
        if (column <= 0 || column > columns.length) {
            column = columns.length;
        }
        return columns[column - 1].getOffset();
    }

    /**
     * This method gets the end of the given column. it does the bounds checking to ensure that the column exists
     * 
     * @param column the column
     * 
     * @return the offset of the end of the given column
     */
    public final int getColumnEnd(int column) {
        // This uses the same clamping as getColumnOffset: an out-of-range number gives the last
        // column's end.
        if (column <= 0 || column > columns.length) {
            column = columns.length;
        }
        return columns[column - 1].getEnd();
    }

    /**
     * This method gets the column index at the given name
     * 
     * @param name the column name
     * 
     * @return the column index in the list, or -1 if there is none
     */
    public final int getColumnIndex(String name) {
        // Null or empty names never match and give -1.
        if (name == null || name.length() == 0) {
            return -1;
        }
        Column column = (Column) columnsByName.get(name);
        if (column == null) {
            return -1;
        }
        // The returned index is 1-based, as set in layoutColumns.
        return column.getIndex();
    }

    /**
     * This will return a column that is within the bounds, if valid. Otherwise, it returns the last column. for example, clampColumn(3) where there are
     * 5 columns will return 3. But clampColumn(0) will return 5.
     * 
     * @param column a parameter representing what value the column will be
     * 
     * @return the column to the column index
     */
    public final int clampColumn(int column) {
        // parseColumnCount never gives fewer than 1 column, so the result is at least 1 once
        // columns exist.
        if (column <= 0 || column > columns.length) {
            column = columns.length;
        }
        return column;
    }

    /**
     * This method is used to check if a certain column is a header such that it only allows the header in the bounds of the size range of the number of columns
     * 
     * @param column the column
     * 
     * @return the true if it is a column header, false otherwise
     */
    public final boolean isHeaderColumn(int column) {
        // An out-of-range column reports the header flag of the last column.
        if (column <= 0 || column > columns.length) {
            column = columns.length;
        }
        return columns[column - 1].isHeader();
    }

    /**
     * This method is used to access the colSep
     * 
     * @return true if this table group's col sep is set to 1 or that this table's has col separators. False in any other case
     */
    public final boolean hasColSep() {
        // The group's own flag or the table-wide flag is enough. getParent must return a Table, or
        // the cast fails.
        if (colSep || ((Table) getParent()).hasColSeparators()) {
            return true;
        }
        return false;
    }

    /**
     * This method is used to access the rowSep
     * 
     * @return true if this table group's row sep is set to 1 or that this table's has row separators. False in any other case
     */
    public final boolean hasRowSep() {
        if (rowSep || ((Table) getParent()).hasRowSeparators()) {
            return true;
        }
        return false;
    }

    /**
     * This method is used to access the column count 
     * 
     * @return the column count of this table group
     */
    @Override
    public final int getColumnCount() {
        // This re-reads the cols attribute, so it can differ from columns.length until the next
        // layout.
        return parseColumnCount();
    }

    /**
     * Creates a new table group element based on the specified handler.
     * @param handler the element handler for the table group
     */
    public TableGroup(ElementHandler handler) {
        super(handler);
        // This check runs only when assertions are enabled.
        assert ("tgroup".equalsIgnoreCase(getName()));
        setColSep(getAttribute("colsep"));
        setRowSep(getAttribute("rowsep"));
    }

    /**
     * This method is used to layout the given row while checking the layout state of the session passed. 
     * In the case that the document is not not in Wysiwyg mode, goes back to superclass to layout.
     * 
     * @param session the parameter
     * @param point the point
     * @param extent the length of the line
     */
    @Override
    public final void layout(LayoutState session, Point point, int extent) {
        if (session.getDocument().isWysiwyg()) {
            if (countMatching() != 0) {
                setPosition(point);
                setWidth(session.getRightLimit() - point.x);
                // Columns are built before the children are laid out, so the children see the
                // current offsets.
                layoutColumns(extent);
                super.layout(session, point, extent);
                // The dirty flag is cleared only when something was laid out.
                this.clearDirty();
            }
        } else {
            super.layout(session, point, extent);
        }
    }

    /**
     * This method is used to layout the given row when the validate method is called.
     * In the case that the document is not not in Wysiwyg mode, goes back to superclass to layout.
     * 
     * @param session the parameter
     * @param point the point to start relative to
     * @param extent the length of the line
     */
    @Override
    public final void relayout(LayoutState session, Point point, int extent) {

        // if a layout is needed, do the full layout instead
        if (this.isExpanded()) {
            this.layout(session, point, extent);
            return;
        }
        if (session.getDocument().isWysiwyg()) {
            if (countMatching() != 0) {
                setPosition(point);
                setWidth(session.getRightLimit() - point.x);
                // Columns are rebuilt only when the extent differs from the width set just above
                // from the baseline.
                if (extent != getWidth(session.getDocument())) {
                    layoutColumns(extent);
                }
                super.relayout(session, point, extent);
            }
        } else {
            super.relayout(session, point, extent);
        }
    }

    /**
     * Returns the number of columns for the given layout.
     * 
     * @return the column count
     */
    private int parseColumnCount() {
        int cols;
        try {
            String colString = this.getAttribute("cols");
            // A missing, empty, non-numeric or below-1 value all give 1 column. For example, "0"
            // and "abc" both give 1.
            if (colString == null || colString.isEmpty()) {
                cols = 1;
            } else {
                cols = Integer.parseInt(colString);
            }
        } catch (NumberFormatException e) {
            cols = 1;
        }
        if (cols < 1) {
            cols = 1;
        }
        return cols;
    }

    /**
     * This method searches through the children of this table group for column specifications and adds them to a list of columns
     * 
     * @param extent the length of the line
     */
    private void layoutColumns(int extent) {
        int cols = parseColumnCount();
        // first make a list of all the column specs
        List<ColumnSpec> cspecs = new ArrayList<ColumnSpec>(cols);
        int k;
        for (k = 0; k < childCount(); k++) {
            Node2 node = childAt(k);
            if (node instanceof ColumnSpec) {
                cspecs.add((ColumnSpec) node);
            }
        }
        // now for each column spec and each defined column create a column
        // object
        columnCount = cols;
        columns = new Column[columnCount];
        k = 0;
        int j = 0;
        while (j < cspecs.size()) {
            ColumnSpec spec = (ColumnSpec) cspecs.get(j);
            // a column number on the spec moves it forward to that column
            String raw = spec.getAttribute("colnum");
            if (raw != null && raw.length() > 0) {
                try {
                    int column = Integer.parseInt(raw);
                    // colnum is 1-based and can only move the position forward. A colnum at or
                    // behind the current slot is ignored, and an unparsable one is also ignored,
                    // so the spec takes the next slot. For example, specs with colnum 1 and 3 fill
                    // columns 0 and 2.
                    column--;
                    if (column > k) {
                        k = column;
                    }
                } catch (NumberFormatException nfe) {
                }
            }
            // Specs that land past columnCount are dropped.
            if (k < columnCount) {
                columns[k] = new Column(spec);
            }
            j++;
            k++;
        }
        // finish out any remaining columns for which there were no column
        // specs
        for (j = 0; j < columns.length; j++) {
            if (columns[j] == null) {
                // Columns without a spec have an empty name and no source spec.
                columns[j] = new Column(null);
            }
        }
        Table group = (Table) getParent();
        String header = group.getAttribute("rowheader");
        if (header != null && "firstcol".equalsIgnoreCase(header)) {
            // A new Column is created on every layout, so removing rowheader clears the header
            // mark on the next layout.
            columns[0].markHeader(true);
        }
        // now index the columns by name (if they have names)
        columnsByName.clear();
        for (j = 0; j < columns.length; j++) {
            String name = columns[j].getName();
            if (!name.isEmpty()) {
                // If two columns share a name, the later one replaces the earlier in the map.
                columnsByName.put(name, columns[j]);
            }
            columns[j].setIndex(j + 1); // column indices are 1-based
        }
        // finally give each column an equal width and its offset
        int width = extent / columnCount;
        int x = this.getX();
        for (j = 0; j < columns.length; j++) {
            columns[j].setWidth(width);
            columns[j].setOffset(x);
            x += columns[j].getWidth();
        }
    }

    /**
     * Handles tag attribute changes for presentation.
     * 
     * @param name the tag attribute name
     * @param value the new value of the attribute
     */
    @Override
    public final void applyAttribute(String name, Object value) {
        super.applyAttribute(name, value);
        switch (name) {
            case "colsep": // column separator
                setColSep((String) value);
                break;
            case "rowsep": // row separator
                setRowSep((String) value);
                break;
            case "cols": // num of columns
                // A changed cols value takes effect only through the next layout.
                this.invalidateLayout();
                break;
            default:
        }

    }

    /**
     * This method is used to set the rowSeparator of the table group. Is true iff "1" is passed. Otherwise, false
     * 
     * @param value the value to set
     */
    private void setRowSep(String value) {
        // Only the exact string "1" sets the flag; null, "true" or " 1" leave it false.
        rowSep = !(value == null || !"1".equals(value));
    }

    /**
     * This method is used to set the colSeparator of the table group. Is true iff "1" is passed. Otherwise, false
     * 
     * @param value the value to set
     */
    private void setColSep(String value) {
        colSep = !(value == null || !"1".equals(value));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final int countGroups() {
        for (ListIterator li = childIterator(); li.hasNext();) {
            Node2 node = (Node2) li.next();
            // This returns the entry count of the first tbody child, which must be a RowGroup. It
            // returns 0 when there is none.
            if ("tbody".equals(node.getName())) return ((RowGroup) node).getEntryCount();
        }
        return 0;
    }
}
