package ca.melrara.topic.layout;

import ca.melrara.richtext.block.Node2;
import ca.melrara.richtext.block.Paragraph;
import ca.melrara.html.element.TableLayout;
import ca.melrara.layout.element.LayoutState;
import ca.melrara.menu.MenuBuilder;
import ca.melrara.element_handler.ElementHandler;
import ca.melrara.plugin.DocumentSession;
import ca.melrara.plugin.SupportProperties;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;

/**
 * A table whose rows share evenly divided column widths.
 */ 
public final class Table extends Paragraph implements TableLayout {
	/**
	 * Border settings are read once, when the class loads.
	 */
	private static final float borderThickness = 
		SupportProperties.instance().getFloat("table.border.thickness", 1.0f);

	private static final Stroke borderStroke = new BasicStroke(borderThickness);

	private static final Color borderColour = 
		SupportProperties.instance().getColor("table.border.colour", Color.black);

	private int columnCount;
	/**
	 * Both arrays stay null until the first WYSIWYG layout sizes them.
	 */
	private int[] baseWidths = null;
	private int[] columnWidths = null;

	// - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - - 

	public Table(ElementHandler p) {
		super(p);
	} // new


	/** {@inheritDoc} */
	@Override
	public final int getColumnCount() {
		// Recounted on every call rather than read from columnCount, so rows compare against the
		// current cell counts.
		return computeColumnCount();
	} // getColumnCount


	/** {@inheritDoc} */
	@Override
	public final int countGroups() {
		int n = 0;
		for (int i = 0; i < childCount(); i++) {
			Node2 x = childAt(i);
			if (x instanceof TableRow) {
				n += 1;
			} // if
		} // for_each_child
		return n;
	} // countGroups


	/** Width of the given column. */
	public final int getColumnWidth(int index) {
		// Valid only after a WYSIWYG layout; index must be below the column count.
		return columnWidths[index];
	} // getColumnWidth


	/** Change the width of the given column. */
	public final void setColumnWidth(int index, int w) {
		columnWidths[index] = w;
	} // setColumnWidth


	/**
	 * Lay out each row with evenly divided columns, and
	 * lay out again at the tracked height if that is taller.
	 */
	@Override
	public final void layout(LayoutState layoutInfo, Point p, int baseline) {
		DocumentSession document = layoutInfo.getDocument();
		if (document.isWysiwyg()) {
			// An empty table is not positioned or sized, but is still marked laid out.
			if (countMatching() != 0) {
				setPosition(p);
				setAvailableWidth((layoutInfo.getRightLimit() - p.x));
				MenuBuilder original = layoutInfo.getTracker();
				MenuBuilder menuAttributes = new MenuBuilder();
				layoutInfo.setTracker(menuAttributes);
				columnCount = computeColumnCount();
				// A table with no rows still gets one column, which avoids a division by zero.
				if (columnCount == 0) {
					columnCount = 1;
				} // if
				int available = (layoutInfo.getRightLimit() - p.x);
				baseWidths = new int[columnCount];
				columnWidths = new int[columnCount];
				// The remainder is dropped: 610 available over 4 columns gives 152 each, leaving 2
				// unused.
				int colwidth = available / columnCount;
				for (int i = 0; i < columnCount; i++) {
					baseWidths[i] = columnWidths[i] = colwidth;
				} // for_each_column
				super.layout(layoutInfo, p, baseline);
				// A zero width falls back to the full available width so the border has a size.
				if (getWidth(document) == 0) {
					setWidth(available);
				} // if
				// Zoom level holds the widest row; a row wider than the baseline triggers one more
				// pass using that width.
				if (menuAttributes.getZoomLevel() > baseline) {
					super.relayout(layoutInfo, p, menuAttributes.getZoomLevel());
				} // if
				layoutInfo.setTracker(original);
			} // if
		} else {
			super.layout(layoutInfo, p, baseline);
		} // if
		clearDirty();
	} // layout


	/**
	 * Lay out each row with evenly divided columns, and
	 * lay out again at the tracked height if that is taller.
	 */
	@Override
	public final void relayout(LayoutState layoutInfo, Point p, int baseline) {
		DocumentSession document = layoutInfo.getDocument();
		if (isExpanded()) {
			layout(layoutInfo, p, baseline);
		} else if (document.isWysiwyg()) {
			if (countMatching() != 0) {
				MenuBuilder original = layoutInfo.getTracker();
				MenuBuilder menuAttributes = new MenuBuilder();
				layoutInfo.setTracker(menuAttributes);
				// Widths are reset to the even share on each relayout, discarding any
				// setColumnWidth changes.
				columnCount = computeColumnCount();
				if (columnCount == 0) {
					columnCount = 1;
				} // if
				int available = (layoutInfo.getRightLimit() - p.x);
				baseWidths = new int[columnCount];
				columnWidths = new int[columnCount];
				int colwidth = available / columnCount;
				for (int i = 0; i < columnCount; i++) {
					baseWidths[i] = columnWidths[i] = colwidth;
				} // for_each_column
				super.relayout(layoutInfo, p, baseline);
				if (getWidth(document) == 0) {
					setWidth(available);
				} // if
				if (menuAttributes.getZoomLevel() > baseline) {
					super.relayout(layoutInfo, p, menuAttributes.getZoomLevel());
				} // if
				layoutInfo.setTracker(original);
			} // if
		} else {
			super.relayout(layoutInfo, p, baseline);
		} // if
	} // relayout


	/** The widest row decides the number of columns. */
	private int computeColumnCount() {
		// Rows and the header row count; other children are ignored, and the count is zero when
		// there are no rows.
		int columns = 0;
		for (int i = 0; i < childCount(); i++) {
			Node2 n = childAt(i);
			if (n instanceof TableRow || n instanceof ColumnGroup) {
				Paragraph r = (Paragraph)(n);
				columns = Math.max(r.countMatching(), columns);
			} // if
		} // for_each_node
		return columns;
	} // computeColumnCount


	/** Draw a highlighted table border. */
	@Override 
	public final void paint(DocumentSession document, Graphics2D surface) {
		if (document.isWysiwyg()) {
			Rectangle r = new Rectangle(getX(), 
										getY(), 
										getWidth(document), 
										getHeight(document));
			// The border is drawn before the content, which paints over it.
			surface.setPaint(borderColour);
			surface.setStroke(borderStroke);
			surface.draw(r);
		} // if
		super.paint(document, surface);
	} // paint

} // Table
