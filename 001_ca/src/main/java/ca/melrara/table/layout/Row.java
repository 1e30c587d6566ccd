/*
 * Lays out a table row. In WYSIWYG mode the row does not flow its own text; it hands each
 * TableCell child a full or partial layout pass and sizes itself from the cells, and in other
 * modes it defers to Paragraph. Cells read and write shared row state during their layout. The
 * running column count is reset before the cells run, and each cell then advances it. The row
 * index locates the cell's start row, and the vertical alignment is the fallback for cells that
 * set none. The rowsep and valign attributes are parsed at construction and again in
 * applyAttribute.
 */
package ca.melrara.table.layout;

import ca.melrara.plugin.DocumentSession;
import ca.melrara.editor.ModelChangeEvent;
import ca.melrara.richtext.block.Node2;
import ca.melrara.richtext.block.Paragraph;
import ca.melrara.caret.HighlightRect;
import ca.melrara.layout.element.LayoutState;
import ca.melrara.richtext.layout.item.PlacedNode;
import ca.melrara.element_handler.ElementHandler;
import java.awt.Point;
import java.util.ListIterator;
import java.util.Vector;

public class Row extends Paragraph {

	/**
	 * TableCell.doLayout uses this index as the cell's startRow and looks the row up with
	 * RowGroup.cellAt, so it must match this row's position there.
	 */
	public final void setRowIndex(int rowIndex) {
		this.rowIndex = rowIndex;
	}

	public final int getRowIndex() {
		return rowIndex;
	}

	/**
	 * Each cell's doLayout stores its last column here, so a following cell with no column name
	 * takes the next column (count + 1).
	 */
	public final void setColumnCount(int columnCount) {
		this.columnCount = columnCount;
	}

	public final int getColumnCount() {
		return columnCount;
	}

	/**
	 * Casts assume the row sits in a row group inside a TableGroup. A rowsep of "1" on the row, or
	 * a true hasRowSep() on the table group, gives a dark rule.
	 */
	public final boolean hasVisibleRule() {
		if (hasRowRule || ((TableGroup) getParent().getParent()).hasRowSep()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Values are 1 top, 2 bottom, 3 middle, as set by setVerticalAlignValue; only 4 falls back to
	 * the row group.
	 */
	public final int getVerticalAlign() {
		// 4 means no alignment of its own: use the row group's
		if (verticalAlign == 4) {
			return ((RowGroup) getParent()).getValign();
		} else {
			return verticalAlign;
		}
	}

    public Row(ElementHandler elementHandler) {
        super(elementHandler);
        // Checked only when assertions are enabled.
        assert "row".equalsIgnoreCase(elementHandler.getAttributeNames());
		// Attributes are parsed once here; later edits arrive through applyAttribute.
		setRowRule(getAttribute("rowsep"));
		setVerticalAlignValue(getAttribute("valign"));
    }



	public final void setRowHeight(int height) {
		setHeight(height);
	}

	@Override
	public final void layout(LayoutState layoutState, Point cursor, int lineWidth, ModelChangeEvent change) {
		// mode 2 carries the name of a changed attribute
		if (change.getMode() == 2) {
			// For an attribute change, only a valign change in WYSIWYG mode does any work, and it
			// re-aligns the existing cells without laying them out again. Any other mode triggers
			// a full layout.
			if (layoutState.getDocument().isWysiwyg() && (change.getPayload() instanceof String) && ("valign".equals(change.getPayload()))) {
				alignCells(layoutState.getDocument());
			}
		} else {
			layout(layoutState, cursor, lineWidth);
		}
	}

	@Override
	public final void layout(LayoutState layoutState, Point cursor, int lineWidth) {
		DocumentSession state = layoutState.getDocument();
		if (state.isWysiwyg()) {
			// Passing true gives every cell the full layoutCell pass.
			layoutCells(layoutState, cursor, lineWidth, true);
		} else {
			super.layout(layoutState, cursor, lineWidth);
		}
	}

	@Override
	public final void relayout(LayoutState layoutState, Point cursor, int lineWidth) {
		DocumentSession state = layoutState.getDocument();
		if (state.isWysiwyg()) {
			// When the row needs a full layout, cells get the full pass; otherwise relayoutCell decides
			// per cell.
			layoutCells(layoutState, cursor, lineWidth, isExpanded());
		} else {
			super.relayout(layoutState, cursor, lineWidth);
		}
	}

	/**
	 * Returns with nothing changed when countMatching() is 0. The row's style state is pushed
	 * before the cells run and popped after, so the cells lay out inside it.
	 */
	private void layoutCells(LayoutState layoutState, Point cursor, int lineWidth, boolean listener) {
		if (countMatching() == 0) {
			return;
		}

		setPosition(cursor);
		setAvailableWidth(layoutState.getRightLimit() - cursor.x);
		DocumentSession state = layoutState.getDocument();
		layoutState.pushState(getStyle(state), cursor, lineWidth);
		layoutState.startNewLine();
		// Reset so that cells without column names are numbered from the start: the first such
		// cell gets clampColumn(0 + 1).
		columnCount = 0;
		int maxX = 0;
		for (ListIterator children = childIterator(); children.hasNext();) {
			Node2 child = (Node2) children.next();
			if (child instanceof TableCell) {
				TableCell cell = (TableCell) child;
				// Cells place themselves from the table group's column offsets, so x starts at 0
				// and only the row's y is carried over.
				layoutState.setCursor(new Point(0, cursor.y));
				if (listener) {
					cell.layoutCell(layoutState);
				} else {
					cell.relayoutCell(layoutState);
				}
				// For example, cells whose right edges fall at 120 and 300 give maxX 300; with
				// cursor.x 20 the row width becomes 280.
				maxX = Math.max(maxX, (int) cell.getBounds(layoutState.getDocument()).getMaxX());
			}
		}
		setWidth(maxX - cursor.x);
		// The height is read after the cells have run, so it already includes any increase made by
		// a cell through setRowHeight.
		layoutState.setCursor(new Point(cursor.x, cursor.y + getHeight(state)));
		layoutState.popState();
		clearDirty();
	}

	public final void alignCells(DocumentSession document) {
		for (ListIterator children = childIterator(); children.hasNext();) {
			Node2 child = (Node2) children.next();
			if (child instanceof TableCell) {
				TableCell cell = (TableCell) child;
				cell.alignVertically(document);
			}
		}
	}

	@Override
	public final PlacedNode hitTest(DocumentSession document, Point mouse) {
		Node2 child;
		for (int i = 0; i < childCount(); i++) {
			child = childAt(i);
			PlacedNode placed;
			if ((placed = child.hitTest(document, mouse)) != null) {
				return placed;
			}
		}
		PlacedNode placed;
		if (hasMarkers(document)) {
			if ((placed = getLeadingParagraph().hitTest(document, mouse)) != null) {
				return placed;
			}
			if ((placed = getTrailingParagraph().hitTest(document, mouse)) != null) {
				return placed;
			}
		}
		return null;
	}

	@Override
	public final void shift(DocumentSession document, int delta) {
		if (document.isWysiwyg()) {
			Node2 child;
			setPosition(new Point(getX(), getY() + delta));
			for (int i = 0; i < childCount(); i++) {
				child = childAt(i);
				child.shift(document, delta);
			}
		} else {
			super.shift(document, delta);
		}
	}

	@Override
	public final Vector<HighlightRect> getRegionsAt(DocumentSession document, int startDisplay, int endDisplay) {
		if (document.isWysiwyg()) {
			// Regions are collected in child order, and children that return null add nothing.
			Vector<HighlightRect> rules = new Vector<HighlightRect>(countMatching());
			for (int i = 0; i < childCount(); i++) {
				Node2 child = childAt(i);
				Vector<HighlightRect> childRules;
				if ((childRules = child.getRegionsAt(document, startDisplay, endDisplay)) != null) {
					rules.addAll(childRules);
				}
			}
			return rules;
		} else {
			return super.getRegionsAt(document, startDisplay, endDisplay);
		}
	}

	@Override
	public final void applyAttribute(String apName, Object value) {
		super.applyAttribute(apName, value);
		switch (apName) {
		    case "rowsep":
			setRowRule((String) value);
			break;

		    case "valign":
			setVerticalAlignValue((String) value);
			break;

		    default:
			break;
		}
	}

	private void setRowRule(String value) {
		// Only the exact string "1" turns the rule on; "0", null or any other value turns it off.
		hasRowRule = value != null && "1".equals(value);
	}

	/**
	 * Matching ignores case, so "Top" gives 1; any other value, including null, gives 4, which
	 * makes getVerticalAlign use the row group's value.
	 */
	private void setVerticalAlignValue(String value) {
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
	 * rowIndex and columnCount are shared with the cells; columnCount is -1 until the first
	 * layoutCells resets it.
	 */
	private int rowIndex;
	private int columnCount = -1;
	private boolean hasRowRule = false;
	private int verticalAlign = 4;
}
