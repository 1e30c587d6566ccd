/*
 * Lays out a block of definition-list cells as two side-by-side columns when the document is
 * WYSIWYG, and otherwise defers to the paragraph behaviour it extends. Term children (dt, dthd,
 * pt) stack in the first column and definition children (dd, ddhd, pd) in the second, each placed
 * and sized from the column widths held by the parent DefinitionTable. The block is as wide as its
 * widest term plus its widest definition, and as tall as its taller column. Painting fills header
 * blocks, paints the content, then draws a border over it, using a stroke and colours read once
 * from SupportProperties.
 */
package ca.melrara.editor.block.html.definition;

import ca.melrara.element_handler.ElementHandler;
import ca.melrara.layout.element.LayoutState;
import ca.melrara.plugin.DocumentSession;
import ca.melrara.plugin.SupportProperties;
import ca.melrara.richtext.block.Node2;
import ca.melrara.richtext.block.Paragraph;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.util.ListIterator;

public class BorderedTable extends Paragraph
{
	public BorderedTable(ElementHandler element_handler)
	{
		super(element_handler);
		// Only a block whose element name is dlhead gets the header fill when painted.
		isHeaderTable = "dlhead".equals(getName());
	}

	@Override
	public final void layout(LayoutState layout_state, Point origin, int maximum_width)
	{
		DocumentSession document = layout_state.getDocument();

		if(document.isWysiwyg())
		{
			// A full layout passes measure_only as true, so every child is laid out from scratch.
			layoutTable(layout_state, origin, maximum_width, true);
			return;
		}
		else
			super.layout(layout_state, origin, maximum_width);
	}

	@Override
	public final void relayout(LayoutState layout_state, Point origin, int maximum_width)
	{
		DocumentSession document = layout_state.getDocument();

		if(document.isWysiwyg())
		{
			// Children are laid out in full only if this block is expanded; otherwise each child
			// gets relayout.
			layoutTable(layout_state, origin, maximum_width, false);
			return;
		}
		else
			super.relayout(layout_state, origin, maximum_width);
	}

	private void layoutTable(LayoutState layout_state, Point origin, int maximum_width, boolean measure_only)
	{
		DocumentSession document = layout_state.getDocument();
		int definition_height, term_height, definition_width, term_width;
		DefinitionTable table;
		boolean first_definition, first_term;
		Point cursor;

		cursor = origin;
		setPosition(origin);
		setAvailableWidth(maximum_width);
		layout_state.pushState(getStyle(document), origin, maximum_width);
		layout_state.startNewLine();
		definition_height = term_height = definition_width = term_width = 0;
		first_definition = first_term = true;
		// The parent must be a DefinitionTable or the cast fails; its two column widths place and
		// size the children.
		table = (DefinitionTable)getParent();

		ListIterator iterator = childIterator();

		// Terms stack in the first column, definitions in the second
		while(iterator.hasNext())
		{
			DefinitionTerm child;
			String element_name;

			// Every child must be a DefinitionTerm or the cast fails; names outside the six
			// handled below are skipped, adding no size.
			child = (DefinitionTerm)iterator.next();
			element_name = child.getName();

			if("dt".equals(element_name) || "dthd".equals(element_name) || "pt".equals(element_name))
			{
				if(first_term)
				{
					first_term = false;
					// A copy is taken because translate mutates the point, and origin must stay
					// unchanged for the second column and the final cursor.
					cursor = new Point(origin);
				}

				layout_state.setCursor(cursor);

				if(measure_only || isExpanded())
					child.layout(layout_state, cursor, table.getWidth(0));
				else
					child.relayout(layout_state, cursor, table.getWidth(0));

				cursor.translate(0, child.getHeight(document));
				term_height += child.getHeight(document);
				term_width = Math.max(term_width, child.getWidth(document));
			}
			else if("dd".equals(element_name) || "ddhd".equals(element_name) || "pd".equals(element_name))
			{
				if(first_definition)
				{
					first_definition = false;
					// Definitions restart at the top, shifted right by the first column width; for
					// example, origin x 10 and a width of 100 put them at x 110.
					cursor = new Point(origin.x + table.getWidth(0), origin.y);
				}

				layout_state.setCursor(cursor);

				if(measure_only || isExpanded())
					child.layout(layout_state, cursor, table.getWidth(1));
				else
					child.relayout(layout_state, cursor, table.getWidth(1));

				cursor.translate(0, child.getHeight(document));
				definition_height += child.getHeight(document);
				definition_width = Math.max(definition_width, child.getWidth(document));
			}
		}

		setWidth(definition_width + term_width);
		// Example: terms of height 20 and 30 against one definition of 40 give totals of 50 and
		// 40, so the block is 50 high.
		setHeight(Math.max(definition_height, term_height));
		// The cursor is left below the block at its left edge, so the next sibling starts there.
		layout_state.setCursor(new Point(origin.x, origin.y + getHeight(document)));
		layout_state.popState();
		clearDirty();
	}

	@Override
	public final void shift(DocumentSession document, int height_change)
	{
		// In WYSIWYG mode, this block and each child move by height_change, since each child keeps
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
	public final void paint(DocumentSession document, Graphics2D graphics)
	{
		Rectangle rect;

		rect = getBounds(document);

		// The header fill goes down before the content is painted, so the text stays visible on
		// top of it.
		if((document.isWysiwyg()) && isHeaderTable)
		{
			graphics.setPaint(headerColour);
			graphics.fill(rect);
			graphics.setPaint(borderColour);
		}

		super.paint(document, graphics);

		// The border is drawn last so cell painting cannot cover it.
		if(document.isWysiwyg())
		{
			graphics.setPaint(borderColour);
			graphics.setStroke(borderStroke);
			graphics.draw(rect);
		}
	}

	final private boolean isHeaderTable;

	/**
	 * Read once when the class loads; the defaults apply when the property is absent.
	 */
	private static final float borderThickness = SupportProperties.instance().getFloat("table.border.thickness", 1F);
	private static final Stroke borderStroke = new BasicStroke(borderThickness);
	private static final Color borderColour = SupportProperties.instance().getColor("table.border.colour", Color.black);
	private static Color headerColour = SupportProperties.instance().getColor("table.header.colour", Color.lightGray);
}
