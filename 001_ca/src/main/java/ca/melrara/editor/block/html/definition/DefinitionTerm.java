/*
 * Lays out one cell of a two-column definition list in WYSIWYG mode. Its parent is a
 * BorderedTable, whose parent is the DefinitionTable that holds the column widths. The element
 * name fixes the column. The cell's width never drops below that column's default, and a wider
 * cell widens the column. A size change from an edit can re-lay out the whole list. Painting draws
 * the cell's top and side edges. The previous and next cell searches move between cells with the
 * same element name across the list's blocks.
 */
package ca.melrara.editor.block.html.definition;

import ca.melrara.caret.TextPosition;
import ca.melrara.richtext.block.Node2;
import ca.melrara.richtext.block.ParentNode;
import ca.melrara.richtext.block.TableCell;
import ca.melrara.editor.ModelChangeEvent;
import ca.melrara.element_handler.ElementHandler;
import ca.melrara.layout.element.LayoutState;
import ca.melrara.plugin.DocumentSession;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;

public class DefinitionTerm extends TableCell
{
	public DefinitionTerm(ElementHandler element_handler)
	{
		super(element_handler);
		final String element_name = getName();

		// dthd, dt and pt go in column 0; every other name, including dd, ddhd and pd, goes in
		// column 1.
		column = ("dthd".equals(element_name) || "dt".equals(element_name) || "pt".equals(element_name)) ? 0 : 1;
		// Only the dthd and ddhd names mark the cell as selected.
		selected = "dthd".equals(element_name) || "ddhd".equals(element_name);
	}

	@Override
	public final int getColumnIndex()
	{
		return column;
	}

	@Override
	public final void layout(LayoutState layout_state, Point origin, int maximum_width)
	{
		DocumentSession document = layout_state.getDocument();

		if(document.isWysiwyg())
		{
			layoutCell(layout_state, origin, maximum_width, true);
			return;
		}
		else
			super.layout(layout_state, origin, maximum_width);
	}

	@Override
	public final void layout(LayoutState layout_state, Point origin, int maximum_width, ModelChangeEvent event)
	{
		DocumentSession document = layout_state.getDocument();

		if(document.isWysiwyg())
		{
			// Sizes are read before layout so any change can be detected afterwards.
			int current_width = super.getWidth(document);
			int current_height = super.getHeight(document);

			layoutCell(layout_state, origin, maximum_width, true);

			// A size change that affects the column widths re-lays out the whole list
			if((getWidth(document) != current_width) && ((current_width > getMinWidth()) || (getWidth(document) > getMinWidth())) || (super.getHeight(document) != current_height))
			{
				// The test groups as (width changed and either width above the minimum) or height
				// changed; for example, a minimum of 100 and a width going from 100 to 150 re-lays
				// out the list.
				DefinitionTable table = (DefinitionTable)getParent().getParent();

				// The list is laid out again at its own position and width, which resets both
				// column widths before the cells measure again.
				table.layout(layout_state, new Point(table.getX(), table.getY()), table.getWidth(document));
			}

			return;
		}
		else
			layout(layout_state, origin, maximum_width);
	}

	@Override
	public final void relayout(LayoutState layout_state, Point origin, int maximum_width)
	{
		DocumentSession document = layout_state.getDocument();

		if(document.isWysiwyg())
		{
			layoutCell(layout_state, origin, maximum_width, false);
			return;
		}
		else
			super.relayout(layout_state, origin, maximum_width);
	}

	private void layoutCell(LayoutState layout_state, Point origin, int maximum_width, boolean measure_only)
	{
		DefinitionTable table;
		int new_width, content_width;

		setPosition(origin);

		// Example: with left and right paddings of 4 and a border thickness of 1, a width of 200
		// leaves 190 for content.
		content_width = maximum_width - paddingLeft2 - paddingRight - (int)(2F * borderThickness);

		// Reverse content layout runs only for a relayout of a collapsed cell; every other case
		// lays the content out in full.
		if(!measure_only && !isExpanded())
			layoutContentReverse(layout_state, new Point(origin.x + paddingLeft2, origin.y + paddingTop), content_width);
		else
			layoutContent(layout_state, new Point(origin.x + paddingLeft2, origin.y + paddingTop), content_width);

		table = (DefinitionTable)getParent().getParent();

		// Column widths only grow here; they return to their defaults only when the
		// DefinitionTable lays out again.
		if((new_width = getWidth(layout_state.getDocument())) > table.getWidth(column))
			table.setWidth(column, new_width);

		clearDirty();
	}

	@Override
	public final int getHeight(DocumentSession document)
	{
		int height;

		if(document.isWysiwyg())
		{
			height = super.getHeight(document);
			// Top and bottom padding plus one border thickness on each side are added to the
			// content height.
			height += (paddingTop + paddingBottom + (int)(2 * borderThickness));
			return height;
		}
		else
			return super.getHeight(document);
	}

	@Override
	public final int getWidth(DocumentSession document)
	{
		int width;

		if(document.isWysiwyg())
		{
			width = 0;
			DefinitionTable table = (DefinitionTable)getParent().getParent();

			width = super.getWidth(document);
			width += (paddingLeft2 + (int)(2 * borderThickness));
			// Only the left padding and two borders are added, and in WYSIWYG mode the result
			// never drops below the column's default width, which is what getMinWidth returns.
			return Math.max(width, table.getDefaultWidth(column));
		}
		else
			return super.getWidth(document);
	}

	@Override
	public final Rectangle getBounds(DocumentSession document)
	{
		if(document.isWysiwyg())
		{
			DefinitionTable table = (DefinitionTable)getParent().getParent();

			// The column's current width is used instead of the cell's own, so every cell in a
			// column shares one width.
			return new Rectangle(getX(), getY(), table.getWidth(column), getHeight(document));
		}
		else
			return new Rectangle(getX(), getY(), super.getWidth(document), super.getHeight(document));
	}

	@Override
	public final int getMinWidth()
	{
		DefinitionTable table = (DefinitionTable)getParent().getParent();

		return table.getDefaultWidth(column);
	}

	@Override
	public final void paint(DocumentSession document, Graphics2D graphics)
	{
		Rectangle rect;

		if(document.isWysiwyg())
		{
			rect = getBounds(document);
			graphics.setPaint(lightBorderColour);
			graphics.setStroke(borderStroke);
			// Only the top, left and right edges are drawn; no bottom line is drawn here.
			graphics.drawLine(rect.x, rect.y, (int)rect.getMaxX(), (int)rect.getMinY());
			graphics.drawLine(rect.x, rect.y, rect.x, (int)rect.getMaxY());
			graphics.drawLine((int)rect.getMaxX(), rect.y, (int)rect.getMaxX(), (int)rect.getMaxY());
		}

		super.paint(document, graphics);
	}

	@Override
	public final void paintRange(DocumentSession document, Graphics2D graphics, TextPosition start_index, TextPosition end_index)
	{
		// Nothing is painted, not even the children, unless the range touches this cell.
		if(end_index.getOffset() < getOffset() || start_index.getOffset() > (getOffset() + getLength()))
			return;

		// Reaching here means the range overlaps the cell; for example, a cell at offset 10 with
		// length 5 is painted for a range from 12 to 20 but not for one starting at 16.
		Rectangle rect;

		if(document.isWysiwyg())
		{
			rect = getBounds(document);
			graphics.setPaint(lightBorderColour);
			graphics.setStroke(borderStroke);
			graphics.drawLine(rect.x, rect.y, (int)rect.getMaxX(), (int)rect.getMinY());
			graphics.drawLine(rect.x, rect.y, rect.x, (int)rect.getMaxY());
			graphics.drawLine((int)rect.getMaxX(), rect.y, (int)rect.getMaxX(), (int)rect.getMaxY());
		}

		super.paintRange(document, graphics, start_index, end_index);
	}

	@Override
	public final TableCell findPreviousCell(DocumentSession document, Point origin)
	{
		// Cells inside a dlhead block have no previous cell.
		BorderedTable table = (BorderedTable)super.getContentTable();
		String caption = table.getName();

		if("dlhead".equals(caption))
			return null;

		table = (BorderedTable)getParent();
		Node2 child;
		int table_index, term_index;

		// Within this block only the immediately preceding sibling is checked, and only a match on
		// element name is returned.
		if((term_index = table.indexOfChild(this)) > 0 && ((child = table.childAt(term_index - 1)) instanceof DefinitionTerm))
		{
			DefinitionTerm term = (DefinitionTerm)child;

			caption = getName();

			if(caption.equals(term.getName()))
				return term;
		}

		DefinitionTable dl;

		dl = (DefinitionTable)table.getParent();
		table_index = dl.indexOfChild(table);

		// Earlier blocks are scanned from nearest to farthest, each from its last child back, so
		// the nearest same-named term wins.
		for(int i = table_index - 1; i >= 0; --i)
		{
			if((child = dl.childAt(i)) instanceof BorderedTable)
			{
				table = (BorderedTable)child;

				for(int j = table.childCount() - 1; j >= 0; --j)
				{
					if((child = table.childAt(j)) instanceof DefinitionTerm)
					{
						DefinitionTerm term = (DefinitionTerm)child;

						caption = getName();

						if(caption.equals(term.getName()))
							return term;
					}
				}
			}
		}

		return null;
	}

	@Override
	public final TableCell findNextCell(DocumentSession document, Point origin)
	{
		BorderedTable table = (BorderedTable)getParent();
		String caption;
		Node2 child;
		DefinitionTerm term;
		int table_index, term_index;

		// Mirrors findPreviousCell going forward: the next sibling is checked first, then later
		// blocks from their first child on; there is no dlhead check here.
		if((term_index = table.indexOfChild(this)) < (table.childCount() - 1) && ((child = table.childAt(term_index + 1)) instanceof DefinitionTerm))
		{
			term = (DefinitionTerm)child;

			caption = getName();

			if(caption.equals(term.getName()))
				return term;
		}

		DefinitionTable dl;

		dl = (DefinitionTable)table.getParent();
		table_index = dl.indexOfChild(table);

		for(int i = table_index + 1; i < dl.childCount(); ++i)
		{
			if((child = dl.childAt(i)) instanceof BorderedTable)
			{
				table = (BorderedTable)child;

				for(int j = 0; j < table.childCount(); ++j)
				{
					if((child = table.childAt(j)) instanceof DefinitionTerm)
					{
						term = (DefinitionTerm)child;

						caption = getName();

						if(caption.equals(term.getName()))
							return term;
					}
				}
			}
		}

		return null;
	}

	@Override
	public final ParentNode getParentTable()
	{
		// The parent table is the DefinitionTable that holds this cell's BorderedTable.
		return (DefinitionTable)((BorderedTable)super.getContentTable()).getParent();
	}

	@Override
	public final ParentNode getContentTable()
	{
		return (BorderedTable)super.getContentTable();
	}

	private final int column;
}
