package ca.melrara.topic.layout;

import ca.melrara.richtext.block.TableCell;
import ca.melrara.richtext.block.ParentNode;
import ca.melrara.richtext.block.Node2;
import ca.melrara.layout.element.LayoutState;
import ca.melrara.caret.TextPosition;
import ca.melrara.plugin.DocumentSession;
import ca.melrara.style.StyleAttributes;
import ca.melrara.menu.MenuBuilder;
import ca.melrara.element_handler.ElementHandler;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ListIterator;

/**
 * A cell inside a TableRow. In wysiwyg mode it uses its own layout and grid painting; otherwise it
 * defers to TableCell.
 */
public final class FolderItem extends TableCell {

    /**
     * Stays -1 until setIndex is called. It is used to match cells in the same column and to look
     * up the column width.
     */
    private int index = -1;
    
   /*-- public methods ----------------------------------------------------------------------------------------------*/

    public FolderItem(ElementHandler handler) {
        super(handler);
    }

    public final void setExtent(int extend) {
        setHeight(extend);
    }

    public final void setIndex(int index) {
        this.index = index;
    }

    /**
     * Gets the column where this cell is contained.
     *
     * @return The index of the column containing this cell.
     */
    @Override
    public final int getColumnIndex() {
        return index;
    }

    @Override
    public final void layout(LayoutState state, Point position, int width) {

        if(state.getDocument().isWysiwyg()) {
            layoutFolder(state, position, width, true);
        }
        else {
            super.layout(state, position, width);
        }
    }

    @Override
    public final void relayout(LayoutState state, Point position, int width) {

        if(state.getDocument().isWysiwyg()) {
            layoutFolder(state, position, width, false);
        }
        else {
            super.relayout(state, position, width);
        }
    }

    private void layoutFolder(LayoutState state, Point position, int width, boolean layout) {

        DocumentSession document = state.getDocument();
        StyleAttributes attributes = getStyle(document);
        int oldWidth = getWidth(document);
        int oldHeight = getHeight(document);
        // Top and bottom padding come from the style when one exists. Left and right padding
        // always come from the fields.
        int paddingTop = attributes == null ? this.paddingTop : attributes.getPaddingTop();
        int paddingBottom = attributes == null ? this.paddingBottom : attributes.getPaddingBottom();
        int maxWidth;

        setPosition(position);

        // Content width is the given width less horizontal padding and both borders. For example,
        // 100 - 4 - 4 - 2 gives 90.
        maxWidth = width - paddingLeft2 - paddingRight - (int)(2 * borderThickness);

        // A deferred cell is fully laid out even on a relayout.
        if(layout || isExpanded()) {
            layoutContent(state, new Point(position.x + paddingLeft2, position.y + paddingTop), maxWidth);
        }
        else {
            layoutContentReverse(state, new Point(position.x + paddingLeft2, position.y + paddingTop), maxWidth);
        }
        // Content that fits within maxWidth plus right padding leaves the cell at the given width.
        // Wider content grows the cell: 120 + 4 + 4 + 2 gives 130.
        setWidth(getWidth(document) <= maxWidth + paddingRight ? width : getWidth(document) + paddingLeft2 + paddingRight + (int)(2 * borderThickness));
        setHeight(getHeight(document) + paddingTop + paddingBottom + (int)(2 * borderThickness));
        MenuBuilder tracker;

        // With no tracker, the cell was laid out on its own, so changes spread upward. A width
        // change past the maximum relays out the whole table, and a height change relays out the
        // row. Both casts assume a TableRow parent inside a Table.
        if((tracker = state.getTracker()) == null) {
            if(getWidth(document) != oldWidth && (oldWidth > getMinWidth() || getWidth(document) > getMinWidth())) {
                Table table = (Table)getParent().getParent();

                table.layout(state, new Point(table.getX(), table.getY()), table.getWidth(document));
            }
            else if(getHeight(document) != oldHeight) {
                TableRow tableRow = (TableRow)getParent();

                tableRow.relayout(state, new Point(tableRow.getX(), tableRow.getY()), tableRow.getWidth(document));
            }
        }
        else if(getHeight(document) > tracker.getGridSize()) {
            tracker.setGridSize(getHeight(document));
        }
        clearDirty();
    }

    /**
     * Draws this node to the specified graphics context.
     *
     * @param document The currently active document.
     * @param graphics The graphics context to render content to.
     */
    @Override
    public final void paint(DocumentSession document, Graphics2D graphics) {

        if(document.isWysiwyg()) { // paint editors grid pattern
            TableRow tableRow = (TableRow)getParent();
            Table table = (Table)tableRow.getParent();
            // Uses the column width rather than the cell width, so grid lines line up across rows.
            Rectangle rectangle = new Rectangle(getX(), getY(), table.getColumnWidth(index), getHeight(document));

            graphics.setPaint(borderColour);
            graphics.setStroke(borderStroke);
            graphics.draw(rectangle);
        }
        super.paint(document, graphics);
    }

    /**
     * Draws the range of nodes between the specified start and end offsets to the given graphics context.
     *
     * @param  document The currently active document.
     * @param  graphics The graphics context to render content to.
     * @param  begin The caret position that is the start of the range of objects to draw.
     * @param  end The caret position that is the end of the range of objects to draw.
     */
    @Override
    public final void paintRange(DocumentSession document, Graphics2D graphics, TextPosition begin, TextPosition end) {

        // Drawn only when the whole range lies inside this cell's text.
        if(begin.getOffset() >= getOffset() && end.getOffset() <= getOffset() + getLength()) {
            if(document.isWysiwyg()) { // paint editors grid pattern
                graphics.drawRect(getX(), getY(), getWidth(document), getHeight(document));
            }
            super.paintRange(document, graphics, begin, end);
        }
    }

    /**
     * Gets the previous element in a table sub-hierarchy by examining the sibling cells in the same column. To achieve
     * this, a search is made in the predecessor rows and column groups for a cell in the same column.
     *
     * @param document The currently open document.
     *
     * @param position A view relative point that specifies horizontal position for the caret.
     *
     * @return A candidate cell or null.
     */
    @Override
    public final TableCell findPreviousCell(DocumentSession document, Point position) {

        TableRow row = (TableRow)super.getContentTable();
        Table table = (Table)row.getParent();
        int rowIndex = table.indexOfChild(row);
        int i; // row up predecessors looking for a candidate object

        // Walks upward through rows and column groups. The first cell with the same column index
        // wins, which may be a LeafItem from a column group.
        for(i = rowIndex - 1; i >= 0; i--) {
            Node2 node;

            if((node = table.childAt(i)) instanceof TableRow) {
                TableRow sibling = (TableRow)node;
                ListIterator iterator = sibling.childIterator();

                while(iterator.hasNext()) {
                    if((node = (Node2)iterator.next()) instanceof FolderItem) {
                        FolderItem folderItem = (FolderItem)node;

                        if(folderItem.getColumnIndex() == index) { // a candidate as same column
                            return folderItem;
                        }
                    }
                }
            }
            else if(node instanceof ColumnGroup) { // try and locate a cell of a column group in the same column
                ColumnGroup columnGroup = (ColumnGroup)node;
                ListIterator iterator = columnGroup.childIterator();

                while(iterator.hasNext()) {
                    if((node = (Node2)iterator.next()) instanceof LeafItem) {
                        LeafItem leafItem = (LeafItem)node;

                        if(leafItem.getColumnIndex() == index) { // a candidate as same column
                            return leafItem;
                        }
                    }
                }
            }
        }
        return null; // beyond the first table row
    }

    /**
     * Gets the next element in a table sub-hierarchy by examining the sibling cells in the same column. To achieve
     * this, a search must be made to continue across each other row until a match is found.
     *
     * @param document The currently open document.
     *
     * @param position A view relative point that specifies horizontal position for the caret.
     *
     * @return A candidate cell or null.
     */
    @Override
    public final TableCell findNextCell(DocumentSession document, Point position) {

        TableRow row = (TableRow)super.getContentTable();
        Table table = (Table)row.getParent();
        int rowIndex = table.indexOfChild(row);
        int i; // row down successors looking for a candidate object

        // Only TableRows are searched going down. Column groups below this row are skipped.
        for(i = rowIndex + 1; i < table.childCount(); i++) {
            Node2 node;

            if((node = table.childAt(i)) instanceof TableRow) {
                TableRow sibling = (TableRow)node;
                ListIterator iterator = sibling.childIterator();

                while(iterator.hasNext()) {
                    if((node = (Node2)iterator.next()) instanceof FolderItem) {
                        FolderItem folderItem = (FolderItem)node;

                        if(folderItem.getColumnIndex() == index) { // a candidate as same column
                            return folderItem;
                        }
                    }
                }
            }
        }
        return null; // beyond the last table row
    }

    /**
     * Gets the parent node of the table element.
     *
     * @return The identified ancestor node.
     */
    private Table getParentGroup() {
        // The cast assumes the content table is a TableRow whose parent is a Table.
        return (Table)((TableRow)super.getContentTable()).getParent();
    }

    /**
     * Gets a reference to the table containing this cell.
     *
     * @return The table that contains the row of this cell.
     */
    @Override
    public final ParentNode getParentTable() {
        return getParentGroup();
    }

    /**
     * Gets a reference to the ancestor content containing this cell.
     *
     * @return The table row containing this cell.
     */
    @Override
    public final ParentNode getContentTable() {
        return (TableRow)super.getContentTable();
    }
}
