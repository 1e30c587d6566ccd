/*
 * In WYSIWYG mode, lays out a row's FolderItem cells left to right at the column widths held by
 * the parent, which must be a Table; other modes defer to Paragraph. layout and relayout share
 * layoutCells and differ only in whether cells get a full layout or a relayout. A MenuBuilder
 * tracker carries the row height (grid size) across the cells and passes the row width up as its
 * zoom level. A cell wider than its column widens that column in the table.
 */
package ca.melrara.topic.layout;

import ca.melrara.richtext.block.Node2;
import ca.melrara.richtext.block.Paragraph;
import ca.melrara.layout.element.LayoutState;
import ca.melrara.menu.MenuBuilder;
import ca.melrara.element_handler.ElementHandler;
import ca.melrara.plugin.DocumentSession;

import java.awt.Point;
import java.util.ListIterator;

/**
 * A table row that lays out its cells side by side.
 */
public final class TableRow extends Paragraph {
	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - 

	public TableRow(ElementHandler p) {
		super(p);
	} // new


	/** {@inheritDoc} */
	@Override
	public final void layout(LayoutState layoutInfo, Point p, int baseline) {
		DocumentSession document = layoutInfo.getDocument();
		if (document.isWysiwyg()) {
			layoutCells(layoutInfo, p, baseline, true);
		} else {
			super.layout(layoutInfo, p, baseline);
		}
	} // layout


	/** {@inheritDoc} */
	@Override
	public final void relayout(LayoutState layoutInfo, Point p, int baseline) {
		DocumentSession document = layoutInfo.getDocument();
		if (document.isWysiwyg()) {
			layoutCells(layoutInfo, p, baseline, false);
		} else {
			super.relayout(layoutInfo, p, baseline);
		}
	} // relayout


	/**
	 * Lay out the cells of this row and give each cell the
	 * row height.  When no tracker is active and the column
	 * count differs from the table's, the whole table is
	 * laid out again instead.
	 */
	private void layoutCells(LayoutState layoutInfo, 
							 Point p, 
							 int baseline, 
							 boolean isAligned) {
		DocumentSession document = layoutInfo.getDocument();
		MenuBuilder layoutAttributes = layoutInfo.getTracker();
		MenuBuilder original = layoutAttributes;
		MenuBuilder menuAttributes = layoutAttributes;
		// A row lays itself out only when a tracker is already set, as when its Table drives the
		// layout, or when its cell count matches the table's column count; otherwise the whole
		// table is laid out again from its stored position so the columns are recomputed.
		if ((layoutAttributes != null) || (countMatching() == ((Table)getParent()).getColumnCount())) {
			setPosition(p);
			setAvailableWidth((layoutInfo.getRightLimit() - p.x));
			layoutInfo.pushState(getStyle(document), p, baseline);
			layoutInfo.startNewLine();
			// Without a tracker from the table, a temporary one is made here, and the original
			// null tracker is put back once the cells are done.
			if (menuAttributes == null) {
				menuAttributes = new MenuBuilder();
				layoutInfo.setTracker(menuAttributes);
			} // if
			// The grid size starts at 20, so a row is at least 20 high; placeCells raises it to
			// the tallest cell, e.g. cells 14 and 31 high give a row 31 high.
			menuAttributes.setGridSize(20);
			int x = placeCells(layoutInfo, p, (isAligned || isExpanded()));
			// A second pass gives every cell the final row height, so shorter cells stretch to
			// match the tallest.
			for (ListIterator c = childIterator(); c.hasNext();) {
				Node2 n = (Node2)(c.next());
				if (n instanceof FolderItem) {
					FolderItem f = (FolderItem)(n);;
					f.setExtent(menuAttributes.getGridSize());
				} // if
			} // for_each_child
			setWidth((x - p.x));
			setHeight(menuAttributes.getGridSize());
			// The widest row raises the tracker's zoom level, which Table compares with the
			// baseline to decide whether to lay out again.
			if (getWidth(document) > menuAttributes.getZoomLevel()) {
				menuAttributes.setZoomLevel(getWidth(document));
			}
			layoutInfo.setCursor(new Point(p.x, (p.y + getHeight(document))));
			layoutInfo.setTracker(original);
			layoutInfo.popState();
		} else {
			Table t = (Table)(getParent());
			if (isAligned || isExpanded()) {
				t.layout(layoutInfo, new Point(t.getX(), t.getY()), baseline);
			} else {
				t.relayout(layoutInfo, new Point(t.getX(), t.getY()), baseline);
			} // if
		} // if
		clearDirty();
	} // layoutCells


	/** Lay out each cell at its column width and return the right edge reached. */
	private int placeCells(LayoutState layoutInfo, 
						   Point p, 
						   boolean isAligned) {
		DocumentSession document = layoutInfo.getDocument();
		MenuBuilder layoutAttributes = layoutInfo.getTracker();
		Table table = (Table)(getParent());
		int col = 0;
		int x = p.x;
		for (ListIterator i = childIterator(); i.hasNext();) {
			Node2 n = (Node2)(i.next());
			if (n instanceof FolderItem) {
				int wide = table.getColumnWidth(col);
				// A column whose width is zero or less skips its cell: the cell is not laid out
				// and adds no width, but col still advances.
				if (wide > 0) {
					FolderItem f = (FolderItem)(n);
					f.setMinWidth(wide);
					f.setIndex(col);
					layoutInfo.setCursor(new Point(x, p.y));
					if (isAligned) {
						f.layout(layoutInfo, layoutInfo.getCursor(), wide);
					} else {
						f.relayout(layoutInfo, layoutInfo.getCursor(), wide);
					} // if
					layoutAttributes.setGridSize(Math.max(f.getHeight(document), 
														  layoutAttributes.getGridSize()));
					x += n.getWidth(document);
					// E.g. a 100-wide column holding a 130-wide cell becomes 130 wide for the rows
					// laid out after it.
					if (n.getWidth(document) > wide) {
						table.setColumnWidth(col, n.getWidth(document));
					} // if
				} // if
				col += 1;
			} // if
		} // for_each_node
		return x;
	} // placeCells


	/** {@inheritDoc} */
	@Override
	public final void shift(DocumentSession document, int delta) {
		if (document.isWysiwyg()) {
			// Moves the row and each child by delta without laying anything out again.
			setPosition(new Point(getX(), (getY() + delta)));
			for (int i = 0; i < childCount(); i++) {
				Node2 x = childAt(i);
				x.shift(document, delta);
			} // for_each_node
		} else {
			super.shift(document, delta);
		} // if
	} // shift


	/** {@inheritDoc} */
	public final boolean isBreakable(DocumentSession document) {
		boolean valid = true;
		// Rows are never split across a break in WYSIWYG mode.
		if (document.isWysiwyg()) {
			valid = false;
		} // if
		return valid;
	} // isBreakable

} // TableRow
