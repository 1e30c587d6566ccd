/*
 * Lays out one table entry in WYSIWYG mode. It resolves the entry's column span from namest,
 * nameend or colname through the TableGroup, falling back to the next column after the row's
 * running count, and its row span from morerows. The content is then placed inside the span, the
 * spanned rows are raised to fit, and the cell is aligned by valign. Row.layoutCells drives it
 * through layoutCell or relayoutCell. An incremental change can instead re-run the whole table
 * group when the content size has changed. Bounds, width and border painting derive from the
 * resolved span. The find methods walk rows, row groups and table groups to find the cell above or
 * below that covers an x position.
 */
package ca.melrara.table.layout;

import ca.melrara.plugin.DocumentSession;
import ca.melrara.editor.ModelChangeEvent;
import ca.melrara.richtext.block.Node2;
import ca.melrara.richtext.block.ParentNode;
import ca.melrara.caret.TextPosition;
import ca.melrara.layout.element.LayoutState;
import ca.melrara.style.StyleAttributes;
import ca.melrara.element_handler.ElementHandler;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;

public class TableCell extends ca.melrara.richtext.block.TableCell {

	@Override
	public final int getColumnIndex() {
		return startCol;
	}

	public TableCell(ElementHandler elementHandler) {
		super(elementHandler);
		assert "entry".equalsIgnoreCase(elementHandler.getAttributeNames());
		setColumnRule(getAttribute("colsep"));
		setRowRule(getAttribute("rowsep"));
		setVerticalAlign(getAttribute("valign"));
	}

	@Override
	public final void layout(LayoutState layoutState, Point cursor, int lineWidth, ModelChangeEvent change) {
		DocumentSession state = layoutState.getDocument();
		// mode 2 carries the name of a changed attribute
		if (change.getMode() == 2) {
			if (state.isWysiwyg() && (change.getPayload() instanceof String) && ("valign".equals(change.getPayload()))) {
				alignVertically(layoutState.getDocument());
			}
		} else {
			if (state.isWysiwyg()) {
				doLayout(layoutState, true, false);
			} else {
				layout(layoutState, cursor, lineWidth);
			}
		}
	}

	public final void layoutCell(LayoutState layoutState) {
		doLayout(layoutState, true, true);
	}

	/**
	 * Columns are resolved again. Content is laid out at once only when a full layout is needed,
	 * otherwise deferred.
	 */
	public final void relayoutCell(LayoutState layoutState) {
		doLayout(layoutState, isExpanded(), true);
	}

	/**
	 * relayout chooses layoutContent (true) or layoutContentReverse (false). layout both resolves
	 * the columns and sets row heights. w and h hold the content size from before this pass, so
	 * the incremental branch can tell whether the content grew or shrank.
	 */
	private void doLayout(LayoutState layoutState, boolean relayout, boolean layout) {
		DocumentSession state = layoutState.getDocument();
		StyleAttributes style = getStyle(state);
		Row row = (Row) getParent();
		RowGroup rowGroup = (RowGroup) row.getParent();
		TableGroup group = (TableGroup) rowGroup.getParent();
		int w = super.getWidth(state);
		int h = super.getHeight(state);
		int pt = style == null ? paddingTop : style.getPaddingTop();
		int pb = style == null ? paddingBottom : style.getPaddingBottom();
		int width = 0;
		if (layout) {
			// Results of group.getColumnIndex are used as column numbers, with -1 meaning none. For
			// example, namest 2 and nameend 4 give 2..4. nameend 1 leaves 2..2. With no namest,
			// nameend alone sets both ends.
			startCol = endCol = group.getColumnIndex(getAttribute("namest"));
			// A nameend that maps to a column not after startCol leaves the single column at
			// startCol.
			if ((width = group.getColumnIndex(getAttribute("nameend"))) >= 0) {
				if (startCol == -1) {
					endCol = startCol = width;
				} else if (width > startCol) {
					endCol = width;
				}
			}
			// colname is tried only when neither namest nor nameend gave a column.
			if (startCol == -1) {
				startCol = endCol = group.getColumnIndex(getAttribute("colname"));
			}
			if (startCol == -1) {
				// For example, if the previous cell ended at column 3, this cell gets
				// clampColumn(4) for both ends.
				startCol = (endCol = group.clampColumn(row.getColumnCount() + 1));
			}
			// This advances the row's running count for the next cell; it depends on cells being
			// visited in order after Row.layoutCells resets the count.
			row.setColumnCount(endCol);
		}
		// A cell past the last column is not placed. getWidth and getBounds give it
		// zero size.
		if (startCol > group.getColumnCount()) {
			clearDirty();
			return;
		}
		// A cell in a TableHead group, or in a column the group reports as a header column, is
		// filled with headerColour in paintBorders.
		selected = rowGroup instanceof TableHead;
		spanning = group.isHeaderColumn(startCol);
		startRow = row.getRowIndex();
		int morerows = getIntAttribute("morerows", 0);
		// morerows is clamped so the span stops at the group's last row. For example, with 5
		// entries, startRow 3 and morerows 4, the test 4 >= 2 holds, so morerows becomes 1 and
		// endRow is 4.
		if (morerows >= (rowGroup.getEntryCount() - startRow)) {
			morerows = rowGroup.getEntryCount() - startRow - 1;
		}
		endRow = startRow + morerows;
		int x = group.getColumnOffset(startCol);
		// The top comes from the start row, not from the cursor passed in by the row.
		int y = rowGroup.cellAt(startRow).getY();
		// The content origin is inset by the left padding and the top padding.
		Point catalog = new Point(x + paddingLeft2, y + pt);
		setPosition(catalog);
		width = group.getColumnEnd(endCol);
		int lineWidth = width - x;
		// For example, with x 100 and column end 300, lineWidth is 200; with left and right
		// padding of 4, the content gets 192 - TOTAL_PADDING.
		width = lineWidth - paddingLeft2 - paddingRight - TOTAL_PADDING;
		if (relayout) {
			layoutContent(layoutState, catalog, width);
		} else {
			layoutContentReverse(layoutState, catalog, width);
		}
		/* setting height now based on children */
		if (layout || inRecalc) {
			// The padded content height is split evenly over the spanned rows, and any remainder
			// is dropped by integer division. For example, 100 over 2 rows gives 50, and rows
			// already taller are never lowered.
			h = (pt + pb + TOTAL_PADDING + super.getHeight(state)) / (morerows + 1);
			for (int i = startRow; i <= endRow; i++) {
				row = rowGroup.cellAt(i);
				if (h > row.getHeight(state)) {
					row.setRowHeight(h);
				}
			}
			// With layout true, no alignment happens in this method.
			if (!layout) {
				alignVertically(state);
			}
		} else {
			// This branch runs for an incremental change. It compares the new content size with w
			// and savedHeight to decide how much of the table must be redone.
			int savedHeight = h;
			int fullWidth = getWidth(state);
			h = getHeight(state);
			width = super.getWidth(state);
			int compareHeight = super.getHeight(state);
			// mh is the width of all spanned columns, less the side padding.
			int mh = 0;
			mh -= paddingLeft2 + paddingRight;
			for (int i = startCol; i <= endCol; i++) {
				mh += group.getColumnEnd(i) - group.getColumnOffset(i);
			}
			// While inRecalc is set, any doLayout on this cell with layout false takes the
			// row-height branch above instead of this one, so it cannot start another group pass.
			inRecalc = true;
			// A width change forces a full group layout when the old width already overflowed the
			// columns or the new width overflows the cell. A height change that exceeds the cell,
			// or shrinks below the old height, forces a group relayout. Otherwise only the
			// alignment is updated.
			if (width != w && (w > mh || width > (fullWidth - paddingLeft2))) {
				group.layout(layoutState, new Point(group.getX(), group.getY()), group.getWidth(state));
			} else if (compareHeight != savedHeight && (compareHeight > h || compareHeight < savedHeight)) {
				group.relayout(layoutState, new Point(group.getX(), group.getY()), group.getWidth(state));
			} else {
				alignVertically(state);
			}
			inRecalc = false;
		}
		clearDirty();
	}

	/**
	 * In WYSIWYG mode the height is the span's height across the rows, not the content's height.
	 */
	@Override
	public final int getHeight(DocumentSession document) {
		if (document.isWysiwyg()) {
			return (int) getBounds(document).getHeight();
		} else {
			return super.getHeight(document);
		}
	}

	/**
	 * Returns 0 past the last column. Otherwise it returns the span width, or, when the content is
	 * wider, the content width plus padding and TOTAL_PADDING. For example, a span of 200 with
	 * content 250 and padding 4 and 4 gives 258 + TOTAL_PADDING.
	 */
	@Override
	public final int getWidth(DocumentSession document) {
		if (document.isWysiwyg()) {
			Row row = (Row) getParent();
			RowGroup rowGroup = (RowGroup) row.getParent();
			TableGroup group = (TableGroup) rowGroup.getParent();
			if (startCol > group.getColumnCount()) {
				return 0;
			}
			int x = group.getColumnOffset(startCol);
			int width = (group.getColumnEnd(endCol)) - x;
			if (super.getWidth(document) > width) {
				width = super.getWidth(document) + paddingLeft2 + paddingRight + TOTAL_PADDING;
			}
			return width;
		} else {
			return super.getWidth(document);
		}
	}

	/**
	 * The alignment value v is looked up at AlignmentMap.VALIGN_MAP[v - 1]: top (1) and 4 map to 0
	 * and take the default branch, bottom (2) maps to 1, and middle (3) maps to 2. A cell with 4
	 * uses the row's value.
	 */
	public final void alignVertically(DocumentSession state) {
		StyleAttributes style = getStyle(state);
		int pt = style == null ? paddingTop : style.getPaddingTop();
		int pb = style == null ? paddingBottom : style.getPaddingBottom();
		RowGroup rowGroup = (RowGroup) getParent().getParent();
		Row row = rowGroup.cellAt(startRow);
		int containerHeight = getHeight(state);
		int contentHeight = super.getHeight(state);
		int y = row.getY();
		int newY;
		// 4 means no alignment of its own: use the row's
		switch (AlignmentMap.VALIGN_MAP[((verticalAlign == 4) ? ((Row) getParent()).getVerticalAlign() : verticalAlign) - 1]) {
			// Bottom: for example, row y 100, container 60, content 30 and bottom padding 3 give
			// newY 127.
			case 1: {
				newY = y + (containerHeight - contentHeight - pb);
				break;
			}
			// Middle: with the same numbers, newY is 100 + 15 = 115.
			case 2: {
				newY = y + ((containerHeight - contentHeight) / 2);
				break;
			}
			// Top, or no alignment anywhere: newY is the row top plus the top padding, for example
			// 103.
			default: {
				newY = y + pt;
				break;
			}
		}
		pt = row.getY() + pt;
		// A shift of 0 is skipped. shift moves the content by the difference only.
		if (newY != getY() && newY >= pt) {
			// The content never moves above row top plus top padding, and a move of 0 is skipped.
			shift(state, newY - getY());
		}
	}

	@Override
	public final void paintBorders(DocumentSession state, Graphics2D graphics) {
		if (state.isWysiwyg()) {
			final Rectangle bounds;
			int x2 = (int) (bounds = getBounds(state)).getMinX();
			int y2 = (int) bounds.getMinY();
			int x3 = (int) bounds.getMaxX();
			int y3 = (int) bounds.getMaxY();
			// Header rows and header columns are filled before the lines are drawn, so the lines
			// stay visible on top of the fill.
			if (selected || spanning) {
				graphics.setPaint(headerColour);
				graphics.fill(bounds);
			}
			graphics.setStroke(borderStroke);
			// The vertical edges are dark when this cell has colsep 1 or the table group reports
			// hasColSep; otherwise they are light.
			if (hasColumnRule || ((TableGroup) getParent().getParent().getParent()).hasColSep()) {
				graphics.setPaint(borderColour);
			} else {
				graphics.setPaint(lightBorderColour);
			}
			graphics.drawLine(x2, y2, x2, y3);
			graphics.drawLine(x3, y2, x3, y3);
			// The horizontal edges are dark when this cell has rowsep 1 or the row reports a
			// visible rule.
			if (hasRowRule || ((Row) getParent()).hasVisibleRule()) {
				graphics.setPaint(borderColour);
			} else {
				graphics.setPaint(lightBorderColour);
			}
			graphics.drawLine(x2, y2, x3, y2);
			graphics.drawLine(x2, y3, x3, y3);
		}
		// The superclass painting runs in every mode, after the WYSIWYG lines.
		super.paintBorders(state, graphics);
	}

	@Override
	public final void paintRange(DocumentSession state, Graphics2D graphics, TextPosition start, TextPosition end) {
		// A range starting before getOffset() or ending past getOffset() + getLength()
		// paints nothing.
		if (start.getOffset() < getOffset() || end.getOffset() > (getOffset() + getLength())) {
			return;
		}
		super.paintRange(state, graphics, start, end);
	}

	@Override
	public final Rectangle getBounds(DocumentSession state) {
		if (state.isWysiwyg()) {
			TableGroup group;
			Row row = (Row) getParent();
			RowGroup rowGroup = (RowGroup) row.getParent();
			// minCol is computed before the range check, so a cell past the last column gets an
			// empty rectangle at that column offset.
			int minCol = (group = (TableGroup) rowGroup.getParent()).getColumnOffset(startCol);
			int minRow = rowGroup.cellAt(startRow).getY();
			if (startCol > group.getColumnCount()) {
				return new Rectangle(minCol, minRow, 0, 0);
			}
			int maxCol = group.getColumnEnd(endCol);
			// The bottom edge is the bottom of the last spanned row, so a cell spanning rows
			// covers all of them.
			int maxRow = (row = rowGroup.cellAt(endRow)).getY() + row.getHeight(state);
			return new Rectangle(minCol, minRow, maxCol - minCol, maxRow - minRow);
		} else {
			return new Rectangle(getX(), getY(), super.getWidth(state), super.getHeight(state));
		}
	}

	/**
	 * These setters only update fields; the new values take effect the next time layout or
	 * painting reads them.
	 */
	@Override
	public final void applyAttribute(String apName, Object value) {
		super.applyAttribute(apName, value);
		switch (apName) {
			case "colsep": {
				setColumnRule((String) value);
				break;
			}

			case "rowsep": {
				setRowRule((String) value);
				break;
			}

			case "valign": {
				setVerticalAlign((String) value);
				break;
			}

			default: {
				break;
			}
		}
	}

	private void setRowRule(String value) {
		hasRowRule = value != null && "1".equals(value);
	}

	private void setColumnRule(String value) {
		hasColumnRule = value != null && "1".equals(value);
	}

	private void setVerticalAlign(String value) {
		if ("top".equalsIgnoreCase(value)) {
			verticalAlign = 1;
		} else if ("bottom".equalsIgnoreCase(value)) {
			verticalAlign = 2;
		} else if ("middle".equalsIgnoreCase(value)) {
			verticalAlign = 3;
		} else {
			verticalAlign = 4;
		}
	}

	/**
	 * Searches upward for the nearest cell covering bounds.x. It first tries earlier rows in this
	 * group, nearest first, then only the row group just before this one, then earlier table
	 * groups, nearest first. Returns null when nothing matches.
	 */
	@Override
	public final ca.melrara.richtext.block.TableCell findPreviousCell(DocumentSession state, Point bounds) {
		Row row;
		RowGroup rowGroup = (RowGroup) (row = (Row) getParent()).getParent();
		int rIndex = rowGroup.indexOfChild(row);
		TableGroup tableGroup;
		int gIndex;
		TableCell retval;
		for (int i = rIndex - 1; i >= 0; --i) {
			Node2 child = rowGroup.childAt(i);
			if (child instanceof Row) {
				if ((retval = findCellInRow(state, (Row) child, bounds)) != null) {
					return retval;
				}
			}

		}
		// Only the row group just before this one is searched; if it has no match, the search
		// moves to earlier table groups.
		if ((gIndex = (tableGroup = (TableGroup) rowGroup.getParent()).indexOfChild(rowGroup)) > 0) {
			if (((tableGroup.childAt(gIndex - 1) instanceof RowGroup) &&
			     (retval = findCellInGroup(state, (RowGroup) tableGroup.childAt(gIndex - 1), bounds)) != null)) {
				return retval;
			}
		}
		Table table;
		for (int i = (((table = (Table) tableGroup.getParent()).indexOfChild(tableGroup)) - 1); i >= 0; --i) {
			if (table.childAt(i) instanceof TableGroup) {
				if ((retval = findCellInTableGroupBackward(state, (TableGroup) table.childAt(i), bounds)) != null) {
					return retval;
				}
			}
		}
		return null;
	}

	/* Searches the rows of a group from last to first. */
	private TableCell findCellInGroup(DocumentSession state, RowGroup rowGroup, Point bounds) {
		// Rows are taken from last to first, so the match is the row nearest the cell above.
		TableCell retval;
		for (int i = rowGroup.childCount() - 1; i >= 0; --i) {
			Node2 child = rowGroup.childAt(i);
			if (child instanceof Row) {
				if ((retval = findCellInRow(state, (Row) child, bounds)) != null) {
					return retval;
				}
			}
		}
		return null;
	}

	/* Searches the cells of a row from last to first for one covering the x position. */
	private static TableCell findCellInRow(DocumentSession state, Row row, Point bounds) {
		// The bounds must contain x strictly, so an x lying exactly on a border matches neither of
		// the cells that share it.
		Rectangle contentBounds;
		for (int i = row.childCount() - 1; i >= 0; --i) {
			Node2 child = row.childAt(i);
			if (child instanceof TableCell) {
				if ((contentBounds = ((TableCell) child).getBounds(state)).getMinX() < bounds.x &&
				     contentBounds.getMaxX() > bounds.x) {
					return (TableCell) child;
				}
			}
		}
		return null;
	}

	/* Searches the cells of a row from first to last for one covering the x position. */
	private static TableCell findCellInRowForward(DocumentSession state, Row row, Point bounds) {
		Rectangle contentBounds;
		for (int i = 0; i < row.childCount(); ++i) {
			Node2 child = row.childAt(i);
			if (child instanceof TableCell) {
				if ((contentBounds = ((TableCell) child).getBounds(state)).getMinX() < bounds.x &&
				     contentBounds.getMaxX() > bounds.x) {
					return (TableCell) child;
				}
			}
		}
		return null;
	}

	/**
	 * Mirrors findPreviousCell downward: later rows first, then the next row group only, then
	 * later table groups. The first match wins, and null means no cell lies below.
	 */
	@Override
	public final ca.melrara.richtext.block.TableCell findNextCell(DocumentSession state, Point bounds) {
		Row row;
		RowGroup rowGroup = (RowGroup) (row = (Row) getParent()).getParent();
		int rIndex = rowGroup.indexOfChild(row);
		TableGroup tableGroup;
		int gIndex;
		TableCell retval;
		for (int i = rIndex + 1; i < rowGroup.childCount(); ++i) {
			Node2 child = rowGroup.childAt(i);
			if (child instanceof Row) {
				if ((retval = findCellInRowForward(state, (Row) child, bounds)) != null) {
					return retval;
				}
			}
		}
		// Within the next group the rows are scanned in order, but each row is still searched from
		// its last cell through findCellInRow.
		if ((gIndex = (tableGroup = (TableGroup) rowGroup.getParent()).indexOfChild(rowGroup)) < tableGroup.childCount() - 1) {
			if (((tableGroup.childAt(gIndex + 1) instanceof RowGroup) &&
			     (retval = findCellInGroupForward(state, (RowGroup) tableGroup.childAt(gIndex + 1), bounds)) != null)) {
				return retval;
			}
		}
		Table table;
		for (int i = (((table = (Table) tableGroup.getParent()).indexOfChild(tableGroup)) + 1); i < table.childCount(); ++i) {
			if (table.childAt(i) instanceof TableGroup) {
				if ((retval = findCellInTableGroup(state, (TableGroup) table.childAt(i), bounds)) != null) {
					return retval;
				}
			}
		}
		return null;
	}

	/* Searches the rows of a group from first to last. */
	private TableCell findCellInGroupForward(DocumentSession state, RowGroup rowGroup, Point bounds) {
		TableCell retval;
		for (int i = 0; i < rowGroup.childCount(); ++i) {
			Node2 child = rowGroup.childAt(i);
			if (child instanceof Row) {
				if ((retval = findCellInRow(state, (Row) child, bounds)) != null) {
					return retval;
				}
			}
		}
		return null;
	}

	/* Searches the row groups of a table group from first to last. */
	private TableCell findCellInTableGroup(DocumentSession state, TableGroup tableGroup, Point bounds) {
		TableCell retval;
		for (int i = 0; i < tableGroup.childCount(); ++i) {
			Node2 child = tableGroup.childAt(i);
			if (child instanceof RowGroup) {
				if ((retval = findCellInGroupForward(state, (RowGroup) child, bounds)) != null) {
					return retval;
				}
			}
		}
		return null;
	}

	/* Searches the row groups of a table group from last to first. */
	private TableCell findCellInTableGroupBackward(DocumentSession state, TableGroup tableGroup, Point bounds) {
		TableCell retval;
		for (int i = tableGroup.childCount() - 1; i >= 0; --i) {
			Node2 child = tableGroup.childAt(i);
			if (child instanceof RowGroup) {
				if ((retval = findCellInGroup(state, (RowGroup) child, bounds)) != null) {
					return retval;
				}
			}
		}
		return null;
	}

	@Override
	public final ParentNode getParentTable() {
		Row row;
		// The casts assume the nesting row, row group, TableGroup, Table.
		RowGroup rowGroup = (RowGroup) (row = (Row) super.getContentTable()).getParent();
		// The chain of casts fails with ClassCastException if the nesting is not row, row group,
		// TableGroup, Table.
		TableGroup tableGroup = (TableGroup) rowGroup.getParent();
		return (Table) tableGroup.getParent();
	}

	/**
	 * Returns the same node as the superclass, cast to Row.
	 */
	@Override
	public final ParentNode getContentTable() {
		return (Row) super.getContentTable();
	}

	/**
	 * The cast to int truncates the doubled border thickness.
	 */
	private static final int TOTAL_PADDING = (int) (2 * borderThickness);
	private boolean spanning = false;
	/**
	 * startRow and endRow index RowGroup.cellAt. startCol and endCol are column numbers from
	 * TableGroup, and a startCol past getColumnCount marks a cell that is not placed.
	 */
	private int startRow;
	private int endRow;
	private int startCol;
	private int endCol;
	private boolean inRecalc = false;
	private boolean hasColumnRule = false;
	private boolean hasRowRule = false;
	// 4 means no alignment of its own
	private int verticalAlign = 4;
}
