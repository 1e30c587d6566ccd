package ca.melrara.html.element;

import ca.melrara.plugin.DocumentSession;
import ca.melrara.caret.TextPosition;
import ca.melrara.richtext.block.Node2;
import ca.melrara.richtext.block.ParentNode;
import ca.melrara.style.StyleAttributes;
import ca.melrara.layout.element.LayoutState;
import ca.melrara.menu.MenuBuilder;
import ca.melrara.element_handler.ElementHandler;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ListIterator;

/**
 * A table cell that draws its border and, when selected, its background in
 * WYSIWYG mode.
 */
public final class TableCell
extends ca.melrara.richtext.block.TableCell {
    /**
     * The index is -1 until setIndex is called. Column lookups in the table and the previous/next
     * cell search both use it.
     */
    private int index;

    /**
     * Builds a new empty table cell.
     *
     *@param handler the element handler for this cell
     */
    public TableCell(ElementHandler handler) {
        super(handler);
        this.index = -1;
    }

    ///////////////////
    // MEMBER METHODS
    ///////////////////

    /**
     * Sets the height of this table cell.
     *
     *@param height the new height of this cell
     */
    public final void setMinHeight(final int height) { setHeight(height); }

    /**
     * Set the index of this cell in the row.
     *
     * @param index the new index of this cell
     */
    public final void setIndex(int index) {
      this.index = index;
    }

    /**
     * Gets the column position of this cell in its row.
     *
     * @return the index in the list of elements of this cells parent row
     */
    @Override
    public final int getColumnIndex() { return this.index; }
        
    /**
     * Lays out the content, background and outline of this cell.
     * This operation is carried out in a top down fashion.
     *
     *@param state the current layout state
     *@param currentPoint the absolute coordinates of where the layout should
     *begin
     *@param availWidth available width
     */
    @Override
    public final void layout(
            LayoutState state, Point currentPoint,
            int availWidth)
    {
        // Only layout in WYSIWYG mode
        if(state.getDocument().isWysiwyg())
            layoutCellContent(state, currentPoint, availWidth, true);
        else
            super.layout(state, currentPoint, availWidth);
    }

    /**
     * Lays out the contents of this cell in reverse.
     * This method should be called by this cells parent row through its parent
     * table when situations arise such as:
     * <br>-Adding a row
     * <br>-Removing a row
     * <br>-Changing the size of a cell
     * 
     * @param state the current layout state
     * @param currentPoint the absolute coordinates of where the layout should
     * begin
     * @param amountLaidOut the horizontal space available to the right of the
     * starting point
     *
     */
    @Override
    public final void relayout(LayoutState state, Point currentPoint, int amountLaidOut) {
        // Only layout in WYSIWYG mode
        if(state.getDocument().isWysiwyg())
            layoutCellContent(state, currentPoint, amountLaidOut, isExpanded());
        else
            super.relayout(state, currentPoint, amountLaidOut);
    }

    /**
     * Common code for computing this cell's layout.
     */
    private void layoutCellContent(LayoutState state, Point currentPoint, int amountLaidOut, boolean descending) {
        // Recomputed on every layout. Cells whose row is a DefaultTableBox or HeadedPropertyGrid
        // are shaded.
        selected  =  (
                      (getParent() instanceof DefaultTableBox) ||
                      (getParent() instanceof HeadedPropertyGrid)
                    );

        DocumentSession document = state.getDocument();

        // Document
        StyleAttributes style = getStyle(document);
        // These are the sizes before layout. They are compared afterwards to decide whether the
        // row or the whole table must be laid out again.
        int oldWidth = getWidth(document), oldHeight = getHeight(document);
        int paddingTop = style == null ? this.paddingTop : style.getPaddingTop();
        int paddingBottom = style == null ? this.paddingBottom : style.getPaddingBottom();

        this.setPosition(currentPoint);

        // 2 - Obtain the content lineWidth
        int contentWidth = amountLaidOut;
        // Remove padding and borders from width
        contentWidth -= paddingLeft2; contentWidth -= paddingRight;
        // For example, 200 available with paddings of 4 and 4 and a border of 1.0 leaves 200 - 8 -
        // 2 = 190. The cast truncates, so a border of 1.5 removes 3.
        contentWidth -= (int)(borderThickness*2);

        /* Lay out the cell content */
        if(descending)
            this.layoutContent(state,
               new Point(currentPoint.x + paddingLeft2,
                   currentPoint.y + paddingTop), contentWidth);
        /* reverse layout */
        else
            this.layoutContentReverse(state,
                new Point(currentPoint.x + paddingLeft2,
                    currentPoint.y + paddingTop), contentWidth);

        // b) Use the available width unless the content needs more
        if ( this.getWidth(document) <= (contentWidth+paddingRight) )
            this.setWidth(amountLaidOut);
        else
            this.setWidth(this.getWidth(document)+paddingLeft2+paddingRight+
                (int)(borderThickness*2));
        // c) Add padding and borders to the height
        this.setHeight(this.getHeight(document)+(paddingTop)+(paddingBottom)+
            (int)(borderThickness*2));

        /* check if any updates are needed now */
        MenuBuilder tracker = state.getTracker();
        // A null tracker means this cell is laid out on its own, outside a table pass, so the cell
        // triggers its row or table itself. Within a table pass it only reports its height, and
        // the key column is shaded too.
        if ( tracker == null  ) // Normal Operation:
        {
          // AA - If the width changed and the old or new width exceeds the
          // maximum width, the whole table has to be laid out again.
          if ( (this.getWidth(document) != oldWidth)
              && ( oldWidth > this.getMinWidth() || this.getWidth(document) > this.getMinWidth() ) )
          {
              // The cell's grandparent must be a TableBlock, otherwise this cast throws
              // ClassCastException.
              TableBlock pTable = (TableBlock) getParent().getParent();
              pTable.layout(state,
                  new Point(pTable.getX(), pTable.getY()),
                  pTable.getWidth(document));
          }
          //
          // BB - Otherwise, if only the height changed, lay out the row again.
          else if ( getHeight(document) != oldHeight )
          {
              // Laying out the row again lets the other cells in the row take up the new height.
              TableBox pRow = (TableBox) this.getParent();
              pRow.relayout(state, new Point(pRow.getX(), pRow.getY()),
                  pRow.getWidth(document));
          }

        }
        else
        {
          // 1 - The key column is also shown as selected
          selected = (selected == true) || (index == ((TableBlock) getTable()).getKeyColumn());
          // 2 - Track the tallest cell
          if ( this.getHeight(document) > tracker.getGridSize() )
              tracker.setGridSize(this.getHeight(document));
        }

        /* Clear the dirty flag */
        this.clearDirty();
    }

    @Override
    public final void paint(DocumentSession document, Graphics2D graphics) {
        // Only show table borders in WYSIWYG mode
        if(document.isWysiwyg()) {

            // The table supplies the width of this cell's column
            TableBlock pTable = (TableBlock) ((TableBox) this.getParent()).getParent();

            // The width comes from the table's column width, not the cell's own width, so the
            // cells of a column line up. index must be a valid column.
            Rectangle rect = new Rectangle(
                    getX(),
                    getY(),
                    pTable.getColumnWidth(index),
                    getHeight(document));

            // The fill comes before the outline, so the border stays visible.
            if ( selected )
            {
              graphics.setPaint(headerColour);
              graphics.fill(rect);
            }

            graphics.setPaint(borderColour);
            graphics.setStroke(borderStroke);
            graphics.draw(rect);
        }
        super.paint(document, graphics);
    }

    /**
     * Paints the contents and controller decorations associated with this cell.
     *
     *@param document the document session containing this document
     *@param graphics the graphics object that controls the drawing context
     *@param start the start of the region to paint
     *@param end the end of the region to paint
     */
    @Override
    public final void paintRange(DocumentSession document, Graphics2D graphics, TextPosition start, TextPosition end) {
        // The cell paints only when the whole range lies inside it, comparing offsets with
        // getContentWidth.
        if(start.getOffset() < this.getOffset() ||
           end.getOffset() > this.getOffset() + this.getLength()) return;

        /* Draw bounding box */
        if(document.isWysiwyg())
            graphics.drawRect(getX(), getY(), getWidth(document), getHeight(document));
        super.paintRange(document, graphics, start, end);
    }

    @Override
    public final ca.melrara.richtext.block.TableCell
      findPreviousCell(DocumentSession document, Point location) {
      // 00 - Cells of a default row have no previous cell
      TableBox r = null;
      // Cells of a DefaultTableBox row have no previous cell. findNextCell has no such check.
      if ( (this.getContentTable() instanceof DefaultTableBox) )
      {
        return null;
      }
      //
      // 01 - Look for the previous row, then look for the given cell
      // a) Let's take our row and turn it into a search space
      r = (TableBox) this.getParent();
      //
      // b) Let's find the previous row
      // 1 - In order to find row indexes we need our parent table
      TableBlock t = (TableBlock) r.getParent();
      // 2 - Let's search for our index
      int offset = 0, iter = t.indexOfChild(r);
      // 3 - Let's find the prev row
      for ( offset = iter - 1; offset >= 0; --offset )
      {
        // 1 - Ignore anything that's not a row
        TableBox rSearch = null;
        // Rows are scanned upward, skipping other children. The nearest row that has a cell with
        // the same index wins, and rows lacking that column are passed over.
        Node2 candidate = t.childAt(offset);
        if ( (candidate instanceof TableBox) == false )
        {
          continue;
        }
        rSearch = (TableBox) candidate;
        //
        // c) Search the row for the cell in the same column
        for ( ListIterator i = rSearch.childIterator(); i.hasNext(); )
        {
          TableCell c = null;
          //
          // b - ignore anything that isn't a cell
          Node2 l = (Node2) i.next();
          if ( ((l instanceof TableCell) == false) ) continue;
          c = (TableCell) l;
          //
          // c - check to see if we've found our cell
          if ( ((TableCell) c).index == this.index )
          {
            return (TableCell) c;  // found it
          }
        }
      }

      // 02 - There isn't a previous row... so we couldn't find a previous cell
      return null;
    }
    @Override
    public final ca.melrara.richtext.block.TableCell
      findNextCell(DocumentSession document, Point location)
    {
      // 01 - Look for the next row, then look for the given cell
      // a) Let's take our row and turn it into a search space
      TableBox r = (TableBox) this.getParent();
      //
      // b) Let's find the next row
      // 1 - In order to find row indexes we need our parent table
      TableBlock t = (TableBlock) r.getParent();
      // 2 - Let's search for our index
      int offset = 0, iter = t.indexOfChild(r);
      // 3 - Let's find the next row
      for ( offset = iter + 1; offset < t.childCount(); ++offset )
      {
        //
        // 1 - Ignore anything that's not a row
        TableBox rSearch = null;
        // This is the downward version of the scan in findPreviousCell, under the same rules.
        Node2 candidate = t.childAt(offset);
        if ( (candidate instanceof TableBox) == false )
        {
          continue;
        }
        rSearch = (TableBox) candidate;
        //
        // c) Search the row for the cell in the same column
        for ( ListIterator i = rSearch.childIterator(); i.hasNext(); )
        {
          TableCell c = null;
          //
          // b - ignore anything that isn't a cell
          Node2 l = (Node2) i.next();
          if ( ((l instanceof TableCell) == false) ) continue;
          c = (TableCell) l;
          //
          // c - check to see if we've found our cell
          if ( ((TableCell) c).index == this.index )
          {
            return (TableCell) c;  // found it
          }
        }
      }

      // 02 - There isn't a next row... so we couldn't find a next cell
      return null;
    }
    private TableBlock getTable() {
      // getContentTable must be a TableBox whose parent is a TableBlock, or a cast throws.
      return (TableBlock) ((TableBox) super.getContentTable()).getParent();
    }
    @Override
    public final ParentNode getParentTable() { return this.getTable(); }
    @Override
    public final ParentNode getContentTable() {
      return (TableBox) super.getContentTable();
    }
}
