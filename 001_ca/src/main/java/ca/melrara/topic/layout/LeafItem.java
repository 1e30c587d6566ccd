package ca.melrara.topic.layout;

import ca.melrara.richtext.block.TableCell;
import ca.melrara.richtext.block.ParentNode;
import ca.melrara.richtext.block.Node2;
import ca.melrara.layout.element.LayoutState;
import ca.melrara.caret.TextPosition;
import ca.melrara.plugin.DocumentSession;
import ca.melrara.menu.MenuBuilder;
import ca.melrara.element_handler.ElementHandler;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ListIterator;

/**
 * A header cell held in a ColumnGroup. In wysiwyg mode it is laid out and painted as a filled grid
 * cell.
 */
public final class LeafItem extends TableCell {

    /**
     * Set by ColumnGroup.layoutCells to the cell's column ordinal. It stays -1 until then.
     */
    private int index = -1;
    
   /*-- public methods ----------------------------------------------------------------------------------------------*/

    public LeafItem(ElementHandler handler) {
        super(handler);
        selected = true;
    }

    /**
     * ColumnGroup calls this with the tallest cell height after the row is laid out, so all header
     * cells share one height.
     */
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
            layoutLeaf(state, position, width, true);
        }
        else {
            super.layout(state, position, width);
        }
    }

    @Override
    public final void relayout(LayoutState state, Point position, int width) {

        if(state.getDocument().isWysiwyg()) {
            layoutLeaf(state, position, width, false);
        }
        else {
            super.relayout(state, position, width);
        }
    }

    private void layoutLeaf(LayoutState state, Point position, int width, boolean layout) {

        DocumentSession document = state.getDocument();
        int oldWidth = getWidth(document);
        int oldHeight = getHeight(document);
        int maxWidth;

        setPosition(position);
        // Content width is the given width less horizontal padding and both borders. Here the
        // padding always comes from the fields, never from a style.
        maxWidth = width - paddingLeft2 - paddingRight - (int)(2 * borderThickness);
        if(layout || isExpanded()) {
            layoutContent(state, new Point(position.x + paddingLeft2, position.y + paddingTop), maxWidth);
        }
        else {
            layoutContentReverse(state, new Point(position.x + paddingLeft2, position.y + paddingTop), maxWidth);
        }
        // The cell keeps the given width if its content fits. Otherwise it grows to the content
        // plus padding and borders.
        setWidth(getWidth(document) <= maxWidth ? width : getWidth(document) + paddingLeft2 + paddingRight + (int)(2 * borderThickness));
        setHeight(getHeight(document) + paddingTop + paddingBottom + (int)(2 * borderThickness));
        MenuBuilder tracker;

        // A cell laid out on its own spreads its changes upward. A width change past the maximum
        // relays out the table, and a height change relays out the column group.
        if((tracker = state.getTracker()) == null) {
            if(getWidth(document) != oldWidth && (oldWidth > getMinWidth() || getWidth(document) > getMinWidth())) {
                Table table = (Table)getParent().getParent();

                table.layout(state, new Point(table.getX(), table.getY()), table.getWidth(document));
            }
            else if(getHeight(document) != oldHeight) {
                ColumnGroup columnGroup = (ColumnGroup)getParent();

                columnGroup.relayout(state, new Point(columnGroup.getX(), columnGroup.getY()), columnGroup.getWidth(document));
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
            ColumnGroup columnGroup = (ColumnGroup)getParent();
            Table table = (Table)columnGroup.getParent();
            // Sized by the column width so header cells line up with the cells below them.
            Rectangle rectangle = new Rectangle(getX(), getY(), table.getColumnWidth(index), getHeight(document));

            graphics.setPaint(headerColour);
            // The header colour is filled before the border so the border stays visible.
            graphics.fill(rectangle);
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
     * Gets the previous element in a table sub-hierarchy. A column group cell is at the top of its column so there is
     * no predecessor.
     *
     * @param document The currently open document.
     *
     * @param position A view relative point that specifies horizontal position for the caret.
     *
     * @return Always null as this is a root cell item.
     */
    @Override
    public final TableCell findPreviousCell(DocumentSession document, Point position) {
        // A column group cell heads its column, so there is nothing above it.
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

        ColumnGroup columnGroup = (ColumnGroup)super.getContentTable();
        Table table = (Table)columnGroup.getParent();
        int rowIndex = table.indexOfChild(columnGroup);
        int i; // row down successors looking for a candidate object

        // Searches the rows after this group for a FolderItem in the same column. Other column
        // groups are skipped.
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
        return (Table)((ColumnGroup)super.getContentTable()).getParent();
    }

    /**
     * Gets a reference to the table containing this cell.
     *
     * @return The table that contains the column group of this cell.
     */
    @Override
    public final ParentNode getParentTable() {
        return getParentGroup();
    }

    /**
     * Gets a reference to the ancestor content containing this cell.
     *
     * @return The column group containing this cell.
     */
    @Override
    public final ParentNode getContentTable() {
        return (ColumnGroup)super.getContentTable();
    }
}
