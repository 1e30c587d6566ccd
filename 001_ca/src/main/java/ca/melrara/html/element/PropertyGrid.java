package ca.melrara.html.element;

import ca.melrara.element_handler.ElementHandler;
import ca.melrara.layout.element.LayoutState;
import ca.melrara.menu.MenuBuilder;
import ca.melrara.plugin.DocumentSession;
import ca.melrara.richtext.block.Node2;

import java.awt.Point;
import java.util.List;
import java.util.Vector;

/**
 * Base class for a element containing a grid of properties and associated descriptions.
 */

public class PropertyGrid extends TableBox {
    
    /**
     * Returns the well-known name for a specified property column.
     *
     * @param column table column (0 <= column < 3)
     * @return property name for the specified column
     */
    
    protected String propertyName(int column) {
        // Columns 0 to 2 map to type, value and description. layoutCells relies on these three
        // names being non-null.
        switch (column) {
            case 0:
                return "proptype";
                
            case 1:
                return "propvalue";
                
            case 2:
                return "propdesc";
                
            default:
                return null;
        }
    }
    
    /**
     * Constructor for a PropertyGrid element.
     *
     * @param adapter reference to the file type adapter within the parent document
     */

    public PropertyGrid(ElementHandler adapter) {
        super(adapter);
    }
    
    /**
     * Performs layout for a row of property cells.
     * Unlike ordinary table rows, property rows are not required to contain all cells
     * of the grid.
     *
     * @param state current state in the document layout computation
     * @param origin origin for this row
     * @param regen true to perform initial composition, false to redraw
     * @return x coordinate of the right edge of this row
     */
    
    @Override
    protected final int layoutCells(LayoutState state, Point origin, boolean regen) {
        // getParent() must return a TableBlock here, or the cast throws ClassCastException.
        final TableBlock tableBlock = (TableBlock) getParent();
        int x = origin.x;
        
        List<Node2> cells = getPropertyCells();
        // Cells are matched to columns in order. A cell whose name does not fit a column is kept
        // for the next one. For example, [proptype, propdesc] places propdesc in column 2 and
        // leaves column 1 empty.
        Node2 nextCell = cells.size() > 0 ? cells.get(0) : null;
        
        // Compose cells belonging to the row.

        if (nextCell != null && propertyName(0).equals(nextCell.getName())) {
            layoutCell(state, origin, regen, tableBlock, nextCell, 0, x);
            nextCell = cells.size() > 1 ? cells.get(1) : null;
        }
        
        // x moves past every column whether or not it got a cell. Widths 100, 150 and 200 from
        // origin x 10 return 460.
        x += tableBlock.getColumnWidth(0);
        
        if (nextCell != null && propertyName(1).equals(nextCell.getName())) {
            layoutCell(state, origin, regen, tableBlock, nextCell, 1, x);
            nextCell = cells.size() > cells.indexOf(nextCell) + 1 ? cells.get(cells.indexOf(nextCell) + 1) : null;
        }
        
        x += tableBlock.getColumnWidth(1);
        
        if (nextCell != null && propertyName(2).equals(nextCell.getName())) {
            layoutCell(state, origin, regen, tableBlock, nextCell, 2, x);
        }
        
        x += tableBlock.getColumnWidth(2);
        return x;
    }
    
    /**
     * Returns a list containing instances of the three property cells.
     *
     * @return property cell list
     */
    
    public final List<Node2> getPropertyCells() {
        // Only TableCell children are collected; other children are skipped and do not shift cell
        // positions.
        final List<Node2> cells = new Vector<>();
        for (int i = 0; i < childCount(); i++) {
            final Node2 child;
            if ((child = childAt(i)) instanceof TableCell) {
                cells.add(child);
            }
        }
        
        return cells;
    }
    
    /**
     * Performs layout computation for the contents of a table cell.
     *
     * @param state current state in the document layout computation
     * @param origin origin for this row
     * @param compose true to perform initial composition, false to redraw
     * @param tableBlock parent table block
     * @param cell table cell to be composed
     * @param column column number for this cell (0 <= colmn < 3)
     * @param left left edge of this cell
     */
    
    private static void layoutCell(LayoutState state, Point origin, boolean compose,
       TableBlock tableBlock, Node2 cell, int column, int left) {
        
        final DocumentSession doc = state.getDocument();
        final MenuBuilder builder = state.getTracker();
        final int width = tableBlock.getColumnWidth(column);
        // A zero-width column, or a child that is not a TableCell, gets no layout.
        if (width > 0 && cell instanceof TableCell) {
            final TableCell tc = (TableCell)cell;
            tc.setMinWidth(tableBlock.getMinWidth(column));
            tc.setIndex(column);
            // Every cell starts at the row's top edge, so all cells in a row share the same y.
            state.setCursor(new Point(left, origin.y));
            if (compose) {
                tc.layout(state, state.getCursor(), width);
            } else {
                tc.relayout(state, state.getCursor(), width);
            }
            // Grid size keeps the largest preferred cell height seen so far.
            builder.setGridSize(Math.max(tc.getHeight(doc), builder.getGridSize()));
            
            // If the cell measures more than its column width, pass the cell's width back to the table block.
            
            if (cell.getWidth(doc) > width) {
               tableBlock.setColumnWidth(column, cell.getWidth(doc));
            }
        }
    }
}
