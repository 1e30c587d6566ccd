/*
 * Lays out a table row in WYSIWYG mode, placing its cells side by side at the column widths held
 * by the parent TableBlock. A MenuBuilder tracker carried in the LayoutState collects the tallest
 * cell height as its grid size and the widest row as its zoom level. A row laid out without a
 * tracker either creates its own or hands layout to the whole table. Cells widen their column when
 * they turn out wider, and after layout each cell gets the row height as its minimum. Empty rows
 * keep a fixed rectangle so hit testing and highlighting still find them.
 */
package ca.melrara.html.element;

import ca.melrara.caret.HighlightRect;
import ca.melrara.element_handler.ElementHandler;
import ca.melrara.layout.element.LayoutState;
import ca.melrara.menu.MenuBuilder;
import ca.melrara.plugin.DocumentSession;
import ca.melrara.richtext.block.Node2;
import ca.melrara.richtext.block.Paragraph;
import ca.melrara.richtext.layout.item.FlaggedItem;
import ca.melrara.richtext.layout.item.PlacedNode;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.ListIterator;
import java.util.Vector;

public class TableBox extends Paragraph
{
	public TableBox(ElementHandler element_handler)
	{
		super(element_handler);
	}

	@Override
	public final void layout(LayoutState layout_state, Point origin, int maximum_width)
	{
		final DocumentSession document = layout_state.getDocument();

		if(document.isWysiwyg())
		{
			layoutRow(layout_state, origin, maximum_width, true);
			return;
		}
		else
			super.layout(layout_state, origin, maximum_width);
	}

	@Override
	public final void relayout(LayoutState layout_state, Point origin, int maximum_width)
	{
		final DocumentSession document = layout_state.getDocument();

		if(document.isWysiwyg())
		{
			// A relayout measures from scratch only when the row is expanded; a collapsed row
			// relayouts its cells.
			layoutRow(layout_state, origin, maximum_width, isExpanded());
			return;
		}
		else
			super.relayout(layout_state, origin, maximum_width);
	}

	private void layoutRow(LayoutState layout_state, Point origin, int maximum_width, boolean measure_only)
	{
		DocumentSession session = layout_state.getDocument();
		int count = countMatching();

		// An empty row keeps a fixed height of 20, so it still has a rectangle that hitTest and
		// getRegionsAt can return; laid out on its own (no tracker) it re-lays out its table below.
		if(count == 0 && layout_state.getTracker() != null)
		{
			setPosition(origin);
			setAvailableWidth(layout_state.getRightLimit() - origin.x);
			// The width spans from origin x to maximum_width; for example, a maximum of 500 at x
			// 20 gives 480.
			setWidth(maximum_width - origin.x);
			setHeight(20);
			layout_state.setCursor(new Point(origin.x, origin.y + getHeight(session)));
			clearDirty();
			return;
		}

		MenuBuilder tracker = layout_state.getTracker();
		MenuBuilder old_tracker = tracker;

		// A row without a tracker and with an incomplete set of cells re-lays out the whole table
		if(tracker == null && countMatching() != ((TableBlock)getParent()).getColumnCount())
		{
			TableBlock parent = (TableBlock)getParent();

			// This path does not position the row itself; the table's layout places it.
			if(measure_only)
				parent.layout(layout_state, new Point(parent.getX(), parent.getY()), maximum_width);
			else
				parent.relayout(layout_state, new Point(parent.getX(), parent.getY()), maximum_width);
		}
		else
		{
			setPosition(origin);
			setAvailableWidth(layout_state.getRightLimit() - origin.x);
			layout_state.pushState(getStyle(session), origin, maximum_width);
			layout_state.startNewLine();

			// A row laid out on its own gets a fresh tracker so the cell heights have somewhere to
			// collect; the caller's tracker is restored afterwards.
			if(tracker == null)
			{
				tracker = new MenuBuilder();
				layout_state.setTracker(tracker);
			}

			// The grid size is reset so the row height reflects only this row's cells.
			tracker.setGridSize(0);
			int right_bound = layoutCells(layout_state, origin, measure_only);
			ListIterator iterator = childIterator();

			while(iterator.hasNext())
			{
				Node2 child;

				// Every cell is stretched to the row height, so shorter cells match the tallest
				// one.
				if((child = (Node2)iterator.next()) instanceof TableCell)
				{
					TableCell cell;

					(cell = (TableCell)child).setMinHeight(tracker.getGridSize());
				}
			}

			setWidth(right_bound - origin.x);
			setHeight(tracker.getGridSize());

			// The tracker's zoom level keeps the widest row seen so far.
			if(getWidth(session) > tracker.getZoomLevel())
				tracker.setZoomLevel(getWidth(session));

			layout_state.setCursor(new Point(origin.x, origin.y + getHeight(session)));
			layout_state.setTracker(old_tracker);
			layout_state.popState();
		}

		clearDirty();
	}

	/**
	 * Returns the right edge after the last child, starting from origin x; for example, origin x
	 * 10 with cells 80 and 130 wide returns 220.
	 */
	protected int layoutCells(LayoutState layout_state, Point origin, boolean measure_only)
	{
		DocumentSession document = layout_state.getDocument();
		int index, width, right_bound;
		MenuBuilder tracker;
		
		tracker = layout_state.getTracker();
		index = 0;
		right_bound = origin.x;

		TableBlock table = (TableBlock)getParent();
		ListIterator iterator = childIterator();

		while(iterator.hasNext())
		{
			// A column of width zero or less takes no child, so the next child goes to the next
			// column; index counts columns, not children.
			if((width = table.getColumnWidth(index)) > 0)
			{
				Node2 child;

				if((child = (Node2)iterator.next()) instanceof TableCell)
				{
					TableCell cell;

					(cell = (TableCell)child).setMinWidth(width);
					cell.setIndex(index);
					layout_state.setCursor(new Point(right_bound, origin.y));

					if(measure_only)
						cell.layout(layout_state, layout_state.getCursor(), width);
					else
						cell.relayout(layout_state, layout_state.getCursor(), width);

					// The grid size keeps the tallest cell seen in this row.
					tracker.setGridSize(Math.max(cell.getHeight(document), tracker.getGridSize()));
				}

				// Every child advances the edge by its own width, including children that are not
				// cells.
				right_bound += child.getWidth(document);

				// A wider child widens its column for later rows; for example, a column of 120
				// holding a cell of 130 becomes 130.
				if(child.getWidth(document) > width)
					table.setColumnWidth(index, child.getWidth(document));
			}

			++index;
		}

		return right_bound;
	}

	@Override
	public final void shift(DocumentSession document, int height_change)
	{
		// In WYSIWYG mode, the row and each child move by height_change, since each child keeps
		// its own position.
		if(document.isWysiwyg())
		{
			setPosition(new Point(getX(), getY() + height_change));

			for(int i = 0; i < childCount(); ++i)
			{
				Node2 child;

				(child = childAt(i)).shift(document, height_change);
			}

			return;
		}
		else
			super.shift(document, height_change);
	}

	@Override
	public final Vector<HighlightRect> getRegionsAt(DocumentSession document, int start_index, int end_index)
	{
		// Outside XML, a row with nothing matching reports its whole bounds as one highlight
		// region.
		if(!document.isXml() && countMatching() <= 0)
		{
			Vector<HighlightRect> regions = new Vector<HighlightRect>(1);

			regions.add(new HighlightRect(getBounds(document), false));
			return regions;
		}

		return super.getRegionsAt(document, start_index, end_index);
	}

	@Override
	public final PlacedNode hitTest(DocumentSession document, Point point)
	{
		PlacedNode item;
		Rectangle rect;

		if((item = super.hitTest(document, point)) != null)
			return item;

		// When no child is hit, an empty row is still hit if the point lies within its bounds.
		if(document.isWysiwyg() && countMatching() == 0 && ((rect = getBounds(document)) != null) && rect.contains(point))
			return new FlaggedItem(this, point, true);

		return null;
	}
}
