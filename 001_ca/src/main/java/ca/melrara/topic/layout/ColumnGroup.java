/*
 * Lays out a row of header cells across the columns of the parent Table in WYSIWYG mode, and falls
 * back to Paragraph behaviour otherwise. Both layout and relayout route to layoutGroup, which
 * places each LeafItem child at its column's width through layoutCells and then stretches every
 * cell to the tallest cell's height. A MenuBuilder tracker carries the running tallest height
 * (grid size) and the widest width (zoom level) between the group and its cells. When no tracker
 * is installed, the group installs its own for the pass and restores the previous one afterwards.
 */
package ca.melrara.topic.layout;

import ca.melrara.richtext.block.Paragraph;
import ca.melrara.richtext.block.Node2;
import ca.melrara.layout.element.LayoutState;
import ca.melrara.menu.MenuBuilder;
import ca.melrara.plugin.DocumentSession;
import ca.melrara.element_handler.ElementHandler;

import java.awt.Point;
import java.util.ListIterator;

/**
 * The parent is always cast to Table, so a group must sit directly inside a Table.
 */
public final class ColumnGroup extends Paragraph {
    
   /*-- public methods ----------------------------------------------------------------------------------------------*/

    public ColumnGroup(ElementHandler handler) {
        super(handler);
    }

    @Override
    public final void layout(LayoutState state, Point position, int width) {

        if(state.getDocument().isWysiwyg()) {
            layoutGroup(state, position, width, true);
        }
        else {
            super.layout(state, position, width);
        }
    }

    @Override
    public final void relayout(LayoutState state, Point position, int width) {

        if(state.getDocument().isWysiwyg()) {
            layoutGroup(state, position, width, false);
        }
        else {
            super.relayout(state, position, width);
        }
    }

    /**
     * A true flag lays the content out afresh; a false flag relayouts it unless the group is
     * expanded. An empty group returns before its position, size or dirty flag change.
     */
    private void layoutGroup(LayoutState state, Point position, int width, boolean layout) {

        if(countMatching() == 0) { // do not include when no items
            return;
        }
        DocumentSession document = state.getDocument();
        MenuBuilder tracker = state.getTracker(), currentTracker = tracker;

        if(tracker == null && countMatching() != ((Table)getParent()).getColumnCount()){// cell count differs from the table's column count so lay out the whole table
            Table table = (Table)getParent();

            if(layout || isExpanded()) {
                table.layout(state, new Point(table.getX(), table.getY()), width);
            }
            else {
                table.relayout(state, new Point(table.getX(), table.getY()), width);
            }
            clearDirty();
            return;
        }
        int right;
        
        setPosition(position);
        setAvailableWidth(state.getRightLimit() - position.x);
        state.pushState(getStyle(document), position, width);
        state.startNewLine();
        // With a tracker present, each LeafItem's layoutLeaf only raises the grid size, instead of
        // starting a table or group relayout from inside this pass.
        if(currentTracker == null) {
            currentTracker = new MenuBuilder();
            state.setTracker(currentTracker);
        }
        // Resetting to zero makes the grid size measure only this row's cells.
        currentTracker.setGridSize(0);
        right = layoutCells(state, position, layout || isExpanded());
        ListIterator iterator = childIterator();
        
        while(iterator.hasNext()) { // normalize all heights in row
            Node2 node;

            if((node = (Node2)iterator.next()) instanceof LeafItem) {
                LeafItem leafItem = (LeafItem)node;

                leafItem.setExtent(currentTracker.getGridSize());
            }
        }
        setWidth(right - position.x);
        setHeight(currentTracker.getGridSize());
        // The tracker's zoom level keeps the widest width seen, so it only ever grows here.
        if(getWidth(document) > currentTracker.getZoomLevel()) {
            currentTracker.setZoomLevel(getWidth(document));
        }
        state.setCursor(new Point(position.x, position.y + getHeight(document))); // absolutely positioned so move down
        // This puts back the caller's tracker, which is null when one was created above, so the
        // temporary tracker does not reach later siblings.
        state.setTracker(tracker);
        state.popState();
        clearDirty();
    }

    /**
     * Returns the right edge of the laid-out cells. For example, with column widths 100, 0 and 80
     * starting at x = 10, cell 0 sits at 10 and cell 1 is skipped. Cell 2 sits at 110 with index
     * 2, and the method returns 190 if no cell overflows.
     */
    private int layoutCells(LayoutState state, Point position, boolean layout) {

        DocumentSession document = state.getDocument();
        MenuBuilder tracker = state.getTracker();
        Table table = (Table)getParent();
        int column = 0, x = position.x;
        ListIterator iterator = childIterator();
        
        while(iterator.hasNext()) {
            Node2 node;
            int width;
            
            if(((node = (Node2)iterator.next()) instanceof LeafItem)) {
                // Skipped columns still advance the column counter, so later cells keep their true
                // column index.
                if((width = table.getColumnWidth(column)) > 0) {
                    LeafItem leafItem = (LeafItem)node;

                    leafItem.setMinWidth(width);
                    leafItem.setIndex(column);
                    state.setCursor(new Point(x, position.y));
                    if(layout) {
                        leafItem.layout(state, state.getCursor(), width);
                    }
                    else {
                        leafItem.relayout(state, state.getCursor(), width);
                    }
                    tracker.setGridSize(Math.max(leafItem.getHeight(document), tracker.getGridSize()));
                    x += node.getWidth(document);
                    // A cell wider than its column widens that column in the table, so later rows
                    // use the new width.
                    if(node.getWidth(document) > width) {
                        table.setColumnWidth(column, node.getWidth(document));
                    }
                }
                column++;
            }
        }
        return x;
    }

    @Override
    public final void shift(DocumentSession document, int delta) {
        
        // Moving each child directly keeps the cells aligned with the group without laying them
        // out again.
        if(document.isWysiwyg()) {
            setPosition(new Point(getX(), getY() + delta));
            for(int i = 0; i < childCount(); i++) {
                Node2 child = childAt(i);
                
                child.shift(document, delta);
            }
        }
        else {
            super.shift(document, delta);
        }
    }
}
