package ca.melrara.table.layout;

import ca.melrara.editor.ModelChangeEvent;
import ca.melrara.element_handler.ElementHandler;
import ca.melrara.layout.element.LayoutState;
import ca.melrara.plugin.DocumentSession;
import ca.melrara.richtext.block.Node2;
import ca.melrara.richtext.block.Paragraph;

import java.awt.Point;
import java.util.ListIterator;

/**
 * Represents a table row grouping element that contains entries and applies layout on the fly. 
 * The class also reacts to changes of its valign attribute.
 */
public class RowGroup extends Paragraph {

    /**
     * This value is set to the total number of entries it contains. It is initialized to 0.
     */
    private int entryCount = 0;

    /**
     * The slots of the entries, indexed by their row index. It is initialized to null.
     */
    private Slot[] slots = null;

    /**
     * This value is set to the valign of this class: 1 top, 2 bottom, 3 middle, 4 the default.
     * It is initialized to the default.
     */
    private int valign = 4;

    /**
     * Used to get the entry at the given index.
     * 
     * @param entry the index of the entry
     * 
     * @return the entry at the index, clamped to the range of the entries
     */
    public final Row cellAt(int entry) {
        // The index is clamped to 0..entryCount-1, so an index past the end returns the last
        // entry. For example, 7 with 5 entries gives entry 4. With no entries the clamp ends at
        // -1, so a full layout that found at least one Row must come first.
        entry = Math.max(entry, 0);
        entry = Math.min(entry, entryCount - 1);
        return slots[entry].getCell();
    }

    /**
     * Used to get the count of the entries or total number of logical units
     * 
     * @return the count of the entries
     */
    public final int getEntryCount() {
        // This recounts the Row children each time, so the result can differ from entryCount and
        // slots until the next full layout.
        return countEntries();
    }

    /**
     * Used to get the valign
     * @return the valign
     */
    public final int getValign() {
        return valign;
    }

    /**
     * Creates a new instance of RowGroup based on the handler passed.
     * @param handler the element handler to initialize with.
     */
    public RowGroup(ElementHandler handler) {
        super(handler);
        // A missing or unrecognized valign attribute leaves the default value 4.
        setValign(getAttribute("valign"));
    }

    /**
     * this updates the specified update area with the values
     * 
     * @param session
     *            the state of the document
     * @param upoint
     *            the point
     * @param structure
     *            the parameter
     * @param chg
     *            the change to the structure
     */
    @Override
    public final void layout(LayoutState session, Point upoint, int structure, ModelChangeEvent chg) {
        DocumentSession document = session.getDocument();
        // Mode 2 is an attribute change. Only valign, and only on a WYSIWYG document, triggers
        // work here; other attribute changes do nothing. Every other mode lays the group out
        // again.
        if (chg.getMode() == 2) {
            // only a change of the valign attribute is handled here
            if (document.isWysiwyg()) {
                Object attr = chg.getPayload();
                if (attr instanceof String && "valign".equals(attr)) {
                    // This re-aligns using the current positions; a valign change does no layout.
                    alignEntries(document);
                }
            }
        } else {
            layout(session, upoint, structure);
        }
    }

    /**
     * This method is used to layout the given row while checking the layout state of the session passed.
     * 
     * @param session the parameter
     * @param point the point
     * @param extent the length of the line
     */
    @Override
    public final void layout(LayoutState session, Point point, int extent) {
        if (session.getDocument().isWysiwyg()) {
            // When countMatching is zero nothing is laid out, and entryCount and slots keep their
            // values from the last layout.
            if (countMatching() == 0) {
                return;
            }

            setPosition(point);
            setWidth(session.getRightLimit() - point.x);
            // slots is rebuilt only by a full layout; relayoutRow reuses it as it is.
            entryCount = countEntries();
            slots = new Slot[entryCount];

            // get the list of table entries
            int column = 0;
            for (int k = 0; k < childCount(); k++) {
                Node2 node = childAt(k);
                if (node instanceof Row) {
                    Row entry = (Row) node;
                    // Rows get indices 0, 1, 2 in child order, and non-Row children are skipped.
                    // So slots[i] is the i-th Row, and an index never exceeds entryCount-1.
                    entry.setRowIndex(column++);
                    // Heights are reset so each row is measured again from scratch.
                    entry.setRowHeight(0);
                    slots[entry.getRowIndex()] = new Slot((Row) childAt(k));
                }
            }
            layoutEntries(session, point, extent, true);
        } else {
            super.layout(session, point, extent);
        }
    }

    /**
     * This method is used to layout the given row when the validate method is called.
     * 
     * @param session the parameter
     * @param point the point to start relative to
     * @param extent the length of the line
     */
    @Override
    public final void relayout(LayoutState session, Point point, int extent) {
        // if a layout is needed, do the full layout instead
        if (this.isExpanded()) {
            // A full layout rebuilds slots and the row indices; the shorter path below assumes
            // both are current.
            this.layout(session, point, extent);
            return;
        }
        if (session.getDocument().isWysiwyg()) {
            if (countMatching() == 0) {
                return;
            }
            setPosition(point);
            setWidth(session.getRightLimit() - point.x);

            for (int k = 0; k < childCount(); k++) {
                Node2 node = childAt(k);
                if (node instanceof Row) {
                    Row e = (Row) node;
                    // Only the heights are reset; row indices and slots stay as the last full
                    // layout left them.
                    e.setRowHeight(0);
                }
            }
            layoutEntries(session, point, extent, false);
        } else {
            super.relayout(session, point, extent);
        }
    }

    /**
     * Responsible for the actual layout of the row groups.
     * 
     * @param session the state of the document
     * @param point the point reference
     * @param extent the length of the line
     * @param alldata true to fully layout each entry, false to relayout it
     */
    private void layoutEntries(LayoutState session, Point point, int extent, boolean alldata) {
        setPosition(point);
        setWidth(session.getRightLimit() - point.x);

        // now layout each of the entries
        DocumentSession document = session.getDocument();
        // Two states are pushed: the outer one for the group and the inner one starting on a fresh
        // line. They are popped in reverse order below.
        session.pushState(getStyle(document), point, extent);
        session.startNewLine();
        int height = 0;
        Point cursor = session.getCursor();
        session.pushState(getStyle(document), cursor, session.getRemainingWidth());
        for (int k = 0; k < childCount(); k++) {
            Node2 node = childAt(k);
            if (node instanceof Row) {
                if (alldata) {
                    ((Row) node).layout(session, session.getCursor(), session.getRemainingWidth());
                } else {
                    ((Row) node).relayout(session, session.getCursor(), session.getRemainingWidth());
                }
                // This keeps the largest getWidth among the entries, and that value becomes the
                // extent.
                height = Math.max(height, node.getWidth(document));
            }
        }
        session.popState();
        setWidth(height);
        // The last Row in child order sets the height. For example, a group at y 100 whose last
        // row sits at y 140 with height 20 gets height 60.
        Row last = cellAt(entryCount - 1);
        setHeight(last.getY() + last.getHeight(document) - getY());
        // Aligning happens once the height is final, before the outer state is popped.
        alignEntries(document);
        session.popState();
        this.clearDirty();
    }

    /**
     * Aligns the cells of each entry in this row group.
     * 
     * @param document the document session we are interacting with
     */
    private void alignEntries(DocumentSession document) {
        for (ListIterator li = childIterator(); li.hasNext();) {
            // Children that are not Rows are skipped.
            Node2 node = (Node2) li.next();
            if (node instanceof Row) {
                ((Row) node).alignCells(document);
            }
        }
    }

    /**
     * Sets the attribute passed with the given value.
     * @param name the key.
     * @param value the new value.
     */
    @Override
    public final void applyAttribute(String name, Object value) {
        super.applyAttribute(name, value);
        if ("valign".equals(name)) {
            // The value is cast to String; a null value resets valign to the default 4.
            setValign((String) value);
        }
    }

    /**
     * This method sets the valign for this row group
     * @param align the value to set this valign to
     */
    private void setValign(String align) {
        // Matching ignores case, so "TOP" also gives 1.
        if ("top".equalsIgnoreCase(align)) {
            valign = 1;
        } else if ("bottom".equalsIgnoreCase(align)) {
            valign = 2;
        } else if ("middle".equalsIgnoreCase(align)) {
            valign = 3;
        } else {
            valign = 4;
        }
    }

    /**
     * Used to count the entries of the row group
     * @return the number of entries
     */
    private int countEntries() {
        int count = 0;
        for (int k = 0; k < childCount(); k++) {
            Node2 nodek = childAt(k);
            // Only Row children are counted.
            if (nodek instanceof Row) {
                count++;
            }
        }
        return count;
    }

}
