package ca.melrara.richtext.block;

import ca.melrara.element_handler.ElementHandler;
import ca.melrara.layout.element.LayoutState;
import ca.melrara.plugin.DocumentSession;
import ca.melrara.plugin.SupportProperties;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;

/**
 * The base of the cells of every table model: a block inside a row, which is inside a table. It
 * holds the cell paddings, the shading flag and the border look shared by all cells.
 */
public abstract class TableCell extends ContentNode {
    // the border width in pixels and the colours and stroke of the cell borders
    protected static final float borderThickness =
            SupportProperties.instance().getFloat("table.border.thickness", 1.0f);
    protected static final Color borderColour =
            SupportProperties.instance().getColor("table.border.colour", new Color(128, 128, 128));
    protected static final Color lightBorderColour =
            SupportProperties.instance().getColor("table.border.light.colour", new Color(208, 208, 208));
    protected static final Color headerColour =
            SupportProperties.instance().getColor("table.header.colour", new Color(232, 232, 232));
    protected static final BasicStroke borderStroke = new BasicStroke(borderThickness);

    // the space between the borders and the content
    protected int paddingLeft2 = SupportProperties.instance().getInt("table.cell.padding", 4);
    protected int paddingRight = SupportProperties.instance().getInt("table.cell.padding", 4);
    protected int paddingTop = SupportProperties.instance().getInt("table.cell.padding", 4);
    protected int paddingBottom = SupportProperties.instance().getInt("table.cell.padding", 4);
    // true when the cell is drawn shaded, as a header cell
    protected boolean selected = false;
    // the width of the cell's column; a cell growing past it lays its table out again
    private int minWidth = 0;

    public TableCell(ElementHandler handler) {
        super(handler);
    }

    // returns the column of the cell in its row
    public abstract int getColumnIndex();

    // returns the cell in the same column in the row above, or null
    public abstract TableCell findPreviousCell(DocumentSession session, Point location);

    // returns the cell in the same column in the row below, or null
    public abstract TableCell findNextCell(DocumentSession session, Point location);

    // returns the row holding the cell
    public ParentNode getContentTable() {
        return getParent();
    }

    // returns the table holding the cell's row
    public ParentNode getParentTable() {
        return getContentTable().getParent();
    }

    // the cell's text flows in lines, as in any content node
    @Override
    protected void layoutContent(LayoutState state, Point origin, int width) {
        paintWithBox(state, origin, width);
    }

    @Override
    protected void layoutContentReverse(LayoutState state, Point origin, int width) {
        paintWithoutBox(state, origin, width);
    }

    public int getMinWidth() {
        return minWidth;
    }

    public void setMinWidth(int width) {
        this.minWidth = width;
    }

    // draws the cell's outline
    public void paintBorders(DocumentSession session, Graphics2D g) {
        g.setPaint(borderColour);
        g.setStroke(borderStroke);
        g.draw(getBounds(session));
    }
}
