package ca.melrara.html.element;

import ca.melrara.plugin.DocumentSession;
import ca.melrara.plugin.SupportProperties;
import ca.melrara.caret.HighlightRect;
import ca.melrara.richtext.block.Node2;
import ca.melrara.richtext.block.Paragraph;
import ca.melrara.layout.element.LayoutState;
import ca.melrara.menu.MenuBuilder;
import ca.melrara.element_handler.ElementHandler;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.util.Vector;

/**
 * A table block which draws its border when WYSIWYG is enabled.
 */
public class TableBlock
extends Paragraph
implements TableLayout {
    /**
     * Zero based. It stays -1 until a keycol attribute parses as an integer; an unparsable value
     * also sets it back to -1.
     */
    public final int getKeyColumn() { return keyColumn; }
    @Override
    public final int getColumnCount() { return columnCount; }
    @Override
    public final int countGroups() {
      // Only TableBox children count as groups; any other child is skipped.
      int c = 0;

      for(int i = 0; i < childCount(); ++i)
          if(childAt(i) instanceof TableBox)
          ++c;

      return c;

    }

    /**
     * Returns the minimum width of the specified column. Column
     * indexing being zero based.
     */
    public final int getMinWidth(int whichColumn) {
        // There is no bounds check here. The arrays stay null until the first WYSIWYG layout, and
        // each layout replaces them with arrays sized to the column count.
        return columnMinWidths[whichColumn];
    }

    /**
     * Returns the actual width (in pixels) which is used for laying out the
     * specified column.
     */
    public final int getColumnWidth(int whichColumn) {
        return columnWidths[whichColumn];
    }

    /**
     * Sets the actual width (in pixels) which is used for laying out the
     * specified column.
     */
    public final void setColumnWidth(int whichColumn, int width) {
        columnWidths[whichColumn] = width;
    }

    ///////////////////
    // CONSTRUCTORS
    ///////////////////

    /**
     * Constructor for a new empty table block.
     */
    public TableBlock(ElementHandler handler) {
        super(handler);

       // The keycol attribute is read once here. Later changes arrive through setAttribute.
       this.setKeyColumn(
              this.getAttribute("keycol")
              );
    }

    ///////////////////
    // ABSTRACT METHOD IMPLEMENTATIONS
    ///////////////////

    /**
     * Lays out the table-block (and its contents).
     * This method should be called whenever the size and/or content of the
     * table block changes.
     * Scenarios where re-layout is required include:
     * <br>-Adding a row
     * <br>-Removing a row
     * <br>-Changing the size of a cell
     * <br>-Adding, removing or changing (i.e. size) decorators within a cell
     *
     * @param state the current layout state
     * @param currentPoint the current Point in the absolute coordinate frame of
     * reference
     * @param amountLaidOut the amount of horizontal space available to the
     * right of the current point
     */
    @Override
    public final void layout(
            LayoutState state, Point currentPoint,
            int amountLaidOut)
    {
        DocumentSession document = state.getDocument();

        /* Use the plain layout when not in WYSIWYG mode */
        if(!document.isWysiwyg()) {
            super.layout(state, currentPoint, amountLaidOut);
            return;
        }

        TableBlock table = this;
        table.setPosition(currentPoint);
        table.setAvailableWidth(state.getRightLimit() - currentPoint.x);
        // 1 - Install a fresh tracker for the cells
        MenuBuilder savedTracker = state.getTracker(), tracker = new MenuBuilder();
        state.setTracker(tracker);

        // 2 - Obtaining/checking/correcting # of columns
        table.columnCount = table.computeColumnCount();
        // A table with no cells is treated as one column. This keeps the arrays non-empty and
        // avoids dividing by zero below.
        int columns = table.columnCount == 0 ? 1 : table.columnCount;

            // the absolute number of pixels available in the horizontal direction
            int absWidth = state.getRightLimit() - currentPoint.x;

            // 1 - Grab the relative width if/when it exists
            String relColDesc = table.getAttribute("relcolwidth");

            // 2 - Calculate the scalar of relative widths (with 'column' granularity)
            table.columnMinWidths = new int[ columns ];
            // The arrays are rebuilt on every layout, so widths set through setColumnWidth last
            // only until the next layout.
            table.columnWidths  = new int [ columns ];

            if ( (relColDesc != null) && (relColDesc.length() != 0) )
            {
                float[] scalar = TableBlock.parseRelativeWidths(relColDesc, columns);

                // 3 - Apply width to each TableCell
                for(int iter = 0; iter < columns; ++iter) {
                  // For example, 600 pixels with fractions 0.5, 0.25 and 0.25 gives 300, 150 and
                  // 150. Rounding can make the total differ from absWidth by a pixel.
                  int width = Math.round(absWidth * scalar[iter]);
                  table.columnMinWidths[ iter ] = table.columnWidths[ iter ] = width;
                }
            }
            else
            {
                // no relative widths: divide up the available width equally
                int width = absWidth / columns;

                // Integer division drops the remainder. For example, 601 pixels over 3 columns
                // gives 200 each, and 1 pixel goes to no column.
                for(int iter = 0; iter < columns; iter++)
                    table.columnMinWidths[ iter ] = table.columnWidths[ iter ] = width;
            }

        super.layout(state, currentPoint, amountLaidOut);
        // When countMatching returns zero, the content width falls back to the full available
        // width.
        if ( table.countMatching() == 0 )
            table.setWidth(absWidth);

        // 2 - See if the cells required us to re-adjust
        // the spacing
        if ( tracker.getZoomLevel() > amountLaidOut )
            super.relayout(state, currentPoint, tracker.getZoomLevel());

        // The caller's tracker is restored only after the optional second pass. That way cells
        // laid out again still report to this table's tracker.
        state.setTracker(savedTracker);

        /* Clear the dirty flag */
        table.clearDirty();
    }

    /**
     * Re-lays out the contents of this table; this method does the same as
     * the <code>layout()</code> method but in reverse order.
     *
     * @param state the current layout state
     * @param currentPoint the current Point in the absolute coordinate frame of
     * reference
     * @param amountLaidOut the amount of horizontal space available to the
     * right of the current point
     */
    @Override
    public final void relayout(LayoutState state, Point currentPoint, int amountLaidOut) {
        /* If this element is reversed, use the forward layout */
        if(isExpanded())
            layout(state, currentPoint, amountLaidOut);
        else if(state.getDocument().isWysiwyg()) {
            // The widths are computed the same way as in layout, with the columns counted again,
            // so cells added since the last layout have a width.
            TableBlock table = this;

            // 0 - Install a fresh tracker for the cells
            MenuBuilder savedTracker = state.getTracker(), tracker = new MenuBuilder();
            state.setTracker(tracker);

            // 1 - Fetch the number of columns
            table.columnCount = table.computeColumnCount();
            int columns = table.columnCount == 0 ? 1 : table.columnCount;

            // the absolute number of pixels available in the horizontal direction
            int absWidth = state.getRightLimit() - currentPoint.x;

            // 2 - Grab the relative width if/when it exists
            String relColDesc = table.getAttribute("relcolwidth");

            // 3 - Calculate the scalar of relative widths (with 'column' granularity)
            table.columnMinWidths = new int[ columns ];
            table.columnWidths  = new int [ columns ];

            if ( (relColDesc != null) && (relColDesc.length() != 0) )
            {
                float[] scalar = TableBlock.parseRelativeWidths(relColDesc, columns);

                // 3 - Apply width to each TableCell
                for ( int iter = 0; iter < columns; iter++ )
                {
                  int width = Math.round(absWidth * scalar[iter]);
                  table.columnMinWidths[ iter ] = table.columnWidths[ iter ] = width;
                }
            }
            else
            {
                // no relative widths: divide up the available width equally
                int width = absWidth / columns;

                for ( int iter = 0; iter < columns; iter++ )
                    table.columnMinWidths[ iter ] = table.columnWidths[ iter ] = width;
            }

            // The cells are laid out in reverse first. A second reverse pass follows if a cell
            // reported a zoom level wider than amountLaidOut.
            super.relayout(state, currentPoint, amountLaidOut);
            // 2.5 - Adjust the table's content width
            if ( table.countMatching() == 0 ) table.setWidth(absWidth);

            // 2.75- See if the cells required us to re-adjust the spacing
            if ( tracker.getZoomLevel() > amountLaidOut )
                super.relayout(state, currentPoint, tracker.getZoomLevel());

            state.setTracker(savedTracker);
        }
        else
            super.relayout(state, currentPoint, amountLaidOut); // Text Flow
    } // end layoutReverse

    ///////////////////
    // MEMBER METHODS
    ///////////////////

    protected int computeColumnCount() {
        // The count is the largest number of TableCell children in any TableBox row. Other
        // children are ignored, and a table with no rows gives 0.
        int columns = 0;
        int numCells = 0;

        for(int i = 0; i < childCount(); ++i) {
            Node2 row;
            if(!((row = childAt(i)) instanceof TableBox))
                continue;
            numCells = 0;
            TableBox rowref = (TableBox)row;
            for(int idx = 0; idx < rowref.childCount(); ++idx) {
                Node2 col;
                if(!((col = rowref.childAt(idx)) instanceof TableCell))
                    continue;
                ++numCells;
            }
            columns = Math.max(numCells, columns);
        }

        return columns;
    }

    /**
     * Parses a relative column width description such as "2* 1*" into the
     * fraction of the total width given to each column.
     */
    private static float[]
      parseRelativeWidths(final String widthDesc, final int columns)
    {
      float[] relitiveCols = new float [ columns ];
      String[] relColTokens;

      // Input made only of whitespace, such as " ", splits into an empty array, because split
      // drops trailing empty strings. All columns are then equal.
      if
        (
          (relColTokens = widthDesc.split("\\s")) == null
          ||
          relColTokens.length == 0
        )
      {
        // 5.e.1 - Set all columns to be of equal size
        final float width = (float) (1.0 / columns);

        // For example, 4 columns each get 0.25.
        for(int iter = 0; iter < columns; iter++)
          relitiveCols[ iter ] = width;

        return relitiveCols;
      }

      int[] relativeStars = new int[ relColTokens.length ];
      int leastStars = Integer.MAX_VALUE;

      // 5.e.2 - Separate out widths
      for(int iter = 0; iter < relColTokens.length; ++iter)
      {
        // 5.e.3 - Tokens not of the form N* are marked and get the smallest weight later
        if ( relColTokens[ iter ].matches( "^[0-9]*\\*$" ) == false )
        {
          // MAX_VALUE marks a token that is not of the form N*; it is given leastStars below. A
          // double space produces an empty token, which counts as one extra weighted entry.
          relativeStars[ iter ] = Integer.MAX_VALUE;
        }
        else /* here we know that the width descriptor matches */
        {
          // 5.e.4.1 - Strip the trailing star and read the number
          String relColWidth = relColTokens[ iter ];
          // A bare "*" matches the pattern and leaves an empty string here, which counts as one
          // share. Digit runs too large for an int throw NumberFormatException.
          String dscWidth = relColWidth.substring(0, relColWidth.length()-1);

          // "0*" is accepted as weight zero and does not lower leastStars.
          relativeStars[iter] = dscWidth.length() == 0 ? 1 : Integer.parseInt(dscWidth);
          if(relativeStars[iter] > 0)
            leastStars = Math.min(leastStars, relativeStars[iter]);
        }
      }

      // 5.e.5 Calculate the total number of stars
      int totalStars = 0;
      // If no token has a positive weight, the smallest weight defaults to 1, so the fallback
      // columns still get a share.
      if(leastStars == Integer.MAX_VALUE) leastStars = 1;

      // 5.e.6 - Fill in normalization values
      for(int iter = 0; iter < relativeStars.length; ++iter)
      {
        // all undefined star widths are converted to the lowest integer relative size
        if ( relativeStars[iter] == Integer.MAX_VALUE )
        {
          relativeStars[iter] = leastStars;
        }

        totalStars += relativeStars[ iter ];
      }

      // 8 Columns without a width description get the lowest width
      if(relativeStars.length < columns)
      {
        // Each column beyond the described ones weighs the same as the smallest given weight.
        totalStars += (columns - relativeStars.length) * leastStars;
      }

      // 9 Fill in normalized cell sizes
      float birdStar = (float)leastStars/totalStars;
      for(int iter = 0; iter < columns; ++iter)
      {
        // 5.e.10 - Apply relative column sizing
        if(iter < relativeStars.length)
        {
          // For example, "2* 1*" over 3 columns gives weights 2, 1 and 1 and a total of 4, so the
          // fractions are 0.5, 0.25 and 0.25.
          relitiveCols[ iter ] = (float)relativeStars[ iter ]/totalStars;
        }
        else /* end of width description text - continue with the lowest width */
        {
          relitiveCols[ iter ] = birdStar;
        }
      }

      return relitiveCols;
    }

    /**
     * Sets the attributes of this element. The attributes are typically set to
     * their mark-up equivalents but more complex objects are also permitted (and
     * will be compiled down to a mark-up equivalent for output).
     *
     * General attribute names and values include:
     * <br>-keycol: the index (base 1) of which column is the key for the key-
     * value table
     *
     * @param name the name of the attribute in question
     * @param value the object to be stored for the named attribute
     */
    @Override
    public final void setAttribute(final String name, final Object  value) {
        // The value is stored before keycol is parsed. A keycol value that is not a String throws
        // ClassCastException after it has been stored.
        super.setAttribute(name, value);
        if("keycol".equals(name)) {
            this.setKeyColumn((String) value);
        }
    }
    ///////////////////
    // INTERNAL ATTRIBUTE METHODS
    ///////////////////

    /**
     * Parses the supplied key-column attribute and stores this key-column index.
     *
     * @param attrRawValue the plain-text value of the key-column attribute
     */
    private void setKeyColumn(final String attrRawValue) {
        // A null or empty value leaves the current key column unchanged.
        if(attrRawValue == null || attrRawValue.length() <= 0) return;

        try {
            this.keyColumn = Integer.parseInt(attrRawValue);
            // "1" becomes 0. "0" becomes -1, which is the same as an unparsable value.
            --this.keyColumn; // make base-zero;
        } catch (NumberFormatException e) {
            this.keyColumn = -1;
        }
    }

    private int keyColumn = -1;
    /**
     * The border settings are read once, when the class loads, and shared by all tables.
     */
    private static final float
      borderThickness =
        SupportProperties.instance().getFloat("table.border.thickness", 1.0f);
    private static final Stroke
        borderStroke = new BasicStroke(borderThickness);
    private static final Color
      borderColour =
        SupportProperties.instance().getColor("table.border.colour", Color.BLACK);

    private int columnCount;
    private int[] columnMinWidths = null;  /**< The min pixels width of each column. */
    private int[] columnWidths = null;     /**< The pixel width of each column. */

    ///////////////////
    // DRAWING
    ///////////////////

    /**
     * Paints the contents of this table block.
     *
     * @param document the document session containing this table
     * @param graphics the graphics object that controls the drawing context
     */
    @Override
    public final void paint(DocumentSession document, Graphics2D graphics) {
        // Only draw the border when in WYSIWYG mode
        if(document.isWysiwyg()) {
            // The border is drawn before super.paint, so the content paints over it.
            Rectangle rect = new Rectangle(getX(),
                                           getY(),
                                           getWidth(document),
                                           getHeight(document));
            

            /* paint */
            graphics.setPaint(borderColour);
            graphics.setStroke(borderStroke);
            graphics.draw(rect);
        }
        super.paint(document, graphics);
    }

    /**
     * Obtains the area used by the region specified by start and end.
     *
     * @param document the document session containing this table
     * @param start the starting offset of the region to highlight
     * @param end the ending offset (non-inclusive) of the region to highlight
     * @return the highlight rectangles of the region
     */
     @Override
     public final Vector<HighlightRect>
       getRegionsAt(DocumentSession document, int start, int end) {
       Vector<HighlightRect> regions;
       // Outside XML mode the whole table is one highlight rectangle, whatever start and end are.
       if(document.isXml()) return super.getRegionsAt(document, start, end);
       regions = new Vector<HighlightRect>(1);
       regions.add(new HighlightRect(this.getBounds(document), false));
       return regions;
     }
}
