/*
 * Holds the two column widths shared by a definition list's blocks and cells, and resets them to a
 * third and two thirds of the available width on each layout. Cells widen a column through
 * setWidth as they lay out, while the default widths stay as their floor.
 */
package ca.melrara.editor.block.html.definition;

import ca.melrara.element_handler.ElementHandler;
import ca.melrara.html.element.TableLayout;
import ca.melrara.layout.element.LayoutState;
import ca.melrara.richtext.block.Node2;
import ca.melrara.richtext.block.Paragraph;

import java.awt.Point;

public class DefinitionTable extends Paragraph implements TableLayout
{
	public DefinitionTable(ElementHandler element_handler)
	{
		super(element_handler);
	}

	@Override
	public final void layout(LayoutState layout_state, Point origin, int maximum_width)
	{
		// Terms get a third of the width, definitions the remaining two thirds
		int column_width = maximum_width / 3;

		// Example: 300 gives 100 and 200; 301 also gives 100 and 200, because the remainder is
		// dropped.
		initWidth(0, column_width);
		initWidth(1, column_width << 1);
		super.layout(layout_state, origin, maximum_width);
		clearDirty();
	}

	@Override
	public final void relayout(LayoutState layout_state, Point origin, int maximum_width)
	{
		// An expanded list takes the full layout path, which also clears the dirty flag.
		if(isExpanded())
		{
			layout(layout_state, origin, maximum_width);
			return;
		}

		int column_width = maximum_width / 3;

		initWidth(0, column_width);
		initWidth(1, column_width << 1);
		super.relayout(layout_state, origin, maximum_width);
	}

	@Override
	public final int getColumnCount()
	{
		return 2;
	}

	@Override
	public final int countGroups()
	{
		Node2 child;
		int count = 0;

		for(int i = 0; i < childCount(); ++i)
		{
			// Only BorderedTable children count as groups.
			if((child = childAt(i)) instanceof BorderedTable)
				++count;
		}

		return count;
	}

	private void initWidth(int column, int width)
	{
		defaultWidths[column] = width;
		widths[column] = width;
	}

	public final void setWidth(int column, int width)
	{
		widths[column] = width;
	}

	public final int getDefaultWidth(int column)
	{
		return defaultWidths[column];
	}

	public final int getWidth(int column)
	{
		return widths[column];
	}

	/**
	 * Indexed by column, 0 for terms and 1 for definitions; any other index throws.
	 */
	private int[] defaultWidths = new int[2];
	private int[] widths = new int[2];
}
