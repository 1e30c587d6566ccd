package ca.melrara.table.layout;

import ca.melrara.element_handler.ElementHandler;
import ca.melrara.layout.element.LayoutState;
import ca.melrara.plugin.DocumentSession;
import ca.melrara.plugin.SupportProperties;
import ca.melrara.richtext.block.Paragraph;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;

/**
 * This provides table formatting. The class also supports display features (like the page wide and column separators) with attributes,
 * paints the table frame and lays out the table.
 */
public class Table extends Paragraph {

    /**
     * Thickness of the line used to draw the table frame.
     */
    private static final Stroke frameStroke = new BasicStroke(SupportProperties.instance().getFloat("table.frame.thickness", 3.0f));

    /**
     * Color of the table border.
     */
    private static final Color borderColor = SupportProperties.instance().getColor("table.border.colour", Color.black);

    /**
     * The initial assumption that this is not a wide table (false)
     */
    private boolean pageWide = false;

    /**
     * The initial assumption that this does not have column separators (false)
     */
    private boolean colSep = false;

    /**
     * The initial assumption that this does not have row separators (false)
     */
    private boolean rowSep = false;

    /**
     * The initial assumption that this does not have top frames (false)
     */
    private boolean topFrame = false;

    /**
     * The initial assumption that this does not have bottom separators (false)
     */
    private boolean bottomFrame = false;

    /**
     * The initial assumption that this does not have left separators (false)
     */
    private boolean leftFrame = false;

    /**
     * The initial assumption that this does not have right separators (false)
     */
    private boolean rightFrame = false;

    /**
     * Method to check if the table contains column separators
     * @return the colSep
     */
    public final boolean hasColSeparators() {
        // This is the table-wide flag; TableGroup.hasColSep combines it with its own.
        return colSep;
    }

    /**
     * Method to check if the table contains row separators
     * @return the rowSep
     */
    public final boolean hasRowSeparators() {
        return rowSep;
    }

    /**
     * Creates a new instance of the table based on the specified handler.
     * @param handler the element handler to create the table frmo.
     */
    public Table(ElementHandler handler) {
        super(handler);
        assert ("table".equalsIgnoreCase(handler.getAttributeNames()));
        setPageWide(getAttribute("pgwide"));
        setColSep(getAttribute("colsep"));
        setRowSep(getAttribute("rowsep"));
        // Each setter gets the raw attribute, and a null value leaves that feature off.
        setFrame(getAttribute("frame"));
    }

    /**
     * This method is used to layout the given row while checking the layout state of the session passed.
     * A page wide table starts at the origin of the session.
     * 
     * @param session the parameter
     * @param point the point
     * @param extent the length of the line
     */
    @Override
    public final void layout(LayoutState session, Point point, int extent) {
        if (session.getDocument().isWysiwyg()) {
            if (countMatching() != 0) {
                if (pageWide) {
                    // A page-wide table ignores the given x and extent and spans from the session
                    // origin to the baseline.
                    point = new Point(session.getOriginX(), point.y);
                    extent = session.getRightLimit() - session.getOriginX();
                }
                setPosition(point);
                setWidth(session.getRightLimit() - point.x);
                super.layout(session, point, extent);
            }
            // The dirty flag is cleared even when countMatching is zero and nothing was laid out.
            this.clearDirty();
        } else {
            super.layout(session, point, extent);
        }
    }

    /**
     * This method is used to layout the given row when the validate method is called. If a layout is
     * needed, the full layout is done instead. A page wide table starts at the origin of the session.
     * In the case that the document is not not in Wysiwyg mode, goes back to superclass to layout.
     * 
     * @param session the parameter
     * @param point the point to start relative to
     * @param extent the length of the line
     */
    @Override
    public final void relayout(LayoutState session, Point point, int extent) {
        if (this.isExpanded()) {
            // A full layout is done instead when one is pending, so the pageWide adjustment below
            // is also applied there.
            this.layout(session, point, extent);
            return;
        }
        if (session.getDocument().isWysiwyg()) {
            if (countMatching() != 0) {
                if (pageWide) {
                    point = new Point(session.getOriginX(), point.y);
                    extent = session.getRightLimit() - session.getOriginX();
                }
                setPosition(point);
                setWidth(session.getRightLimit() - point.x);
                super.relayout(session, point, extent);
            }
        } else {
            super.relayout(session, point, extent);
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
            case "pgwide":
                // Values are cast to String, so these attributes must be set as Strings.
                setPageWide((String) value);
                break;
            case "colsep":
                setColSep((String) value);
                break;
            case "rowsep":
                setRowSep((String) value);
                break;
            case "frame":
                setFrame((String) value);
                break;
            default:
        }

    }

    /**
     * Method to set the page wide attribute
     * 
     * @param value the (attribute) value of the page wide attribute 
     */
    private void setPageWide(String value) {
        // Only the exact string "1" counts as true.
        pageWide = !(value == null || !"1".equals(value));
    }

    /**
     * Method to set the row separator attribute
     * 
     * @param value the (attribute) value of the row separator attribute 
     */
    private void setRowSep(String value) {
        rowSep = !(value == null || !"1".equals(value));
    }

    /**
     * Method to set the column separator attribute
     * 
     * @param value the (attribute) value of the column separator attribute 
     */
    private void setColSep(String value) {
        colSep = !(value == null || !"1".equals(value));
    }

    /**
     * Method to set the frame separator attribute
     * 
     * @param value the (attribute) value of the frame separator attribute 
     */
    private void setFrame(String value) {
        // All sides are cleared first so a new frame value drops the old sides. Null or an
        // unlisted value leaves no sides drawn.
        leftFrame = false;
        rightFrame = false;
        bottomFrame = false;
        topFrame = false;
        if ("top".equalsIgnoreCase(value)) {
            topFrame = true;
        } else if ("bottom".equalsIgnoreCase(value)) {
            bottomFrame = true;
        } else if ("topbot".equalsIgnoreCase(value)) {
            bottomFrame = true;
            topFrame = true;
        } else if ("all".equalsIgnoreCase(value)) {
            rightFrame = true;
            leftFrame = true;
            bottomFrame = true;
            topFrame = true;
        } else if ("sides".equalsIgnoreCase(value)) {
            rightFrame = true;
            leftFrame = true;
        }
    }

    /**
     * Paints this table and, in Wysiwyg mode, the sides of its frame.
     * 
     * @param session the document session to get the display information from
     * @param g2d the Graphics context to use in the case of rendering.
     */
    @Override
    public final void paint(DocumentSession session, Graphics2D g2d) {
        // The frame is painted after the content, so it lies on top.
        super.paint(session, g2d);
        if (session.isWysiwyg()) {
            // -- Paint the frame
            Rectangle bounds = new Rectangle(this.getX(), this.getY(), this.getWidth(session), this.getHeight(session));
            // This changes the paint and stroke of g2d, and they are not restored afterwards.
            g2d.setPaint(borderColor);
            g2d.setStroke(frameStroke);
            if (leftFrame) {
                g2d.drawLine((int) bounds.getMinX(), (int) bounds.getMinY(), (int) bounds.getMinX(), (int) bounds.getMaxY());
            }
            if (rightFrame) {
                g2d.drawLine((int) bounds.getMaxX(), (int) bounds.getMinY(), (int) bounds.getMaxX(), (int) bounds.getMaxY());
            }
            if (topFrame) {
                g2d.drawLine((int) bounds.getMinX(), (int) bounds.getMinY(), (int) bounds.getMaxX(), (int) bounds.getMinY());
            }
            if (bottomFrame) {
                g2d.drawLine((int) bounds.getMinX(), (int) bounds.getMaxY(), (int) bounds.getMaxX(), (int) bounds.getMaxY());
            }
        }
    }
}
