/*
 * Lays out a caption element as one inline run in WYSIWYG mode. It takes one of two forms: a
 * leading paragraph, the children and a trailing paragraph; or a label followed by the children,
 * joined by a separator from the CodexBundle resource bundle. Each child becomes a layout element,
 * which is added to a SequenceElement box and composed in the shared LayoutState. An outer pushed
 * state carries the style, and an inner one starts at the current cursor. The width comes from the
 * union of the box's regions, and the height from how far the cursor moved.
 */
package ca.melrara.editor.block.html.table;

import ca.melrara.element_handler.ElementHandler;
import ca.melrara.layout.element.AlignedImageElement;
import ca.melrara.layout.element.BaseElement;
import ca.melrara.layout.element.LayoutState;
import ca.melrara.layout.element.RootBlock;
import ca.melrara.layout.element.SequenceElement;
import ca.melrara.layout.element.TextMarkerElement;
import ca.melrara.layout.element.TextRun;
import ca.melrara.plugin.AppInfo;
import ca.melrara.plugin.DocumentSession;
import ca.melrara.richtext.block.ContentNode;
import ca.melrara.richtext.block.Layoutable;
import ca.melrara.richtext.block.Node2;
import ca.melrara.richtext.block.Paragraph;
import ca.melrara.style.StyleAttributes;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.ResourceBundle;

public final class TableCaption extends ContentNode
{
	/**
	 * Read once at class load for the application locale; a missing key makes class initialisation
	 * fail.
	 */
	private static final String dateSeparator = ResourceBundle.getBundle("CodexBundle", AppInfo.locale).getString("date.separator");

	public TableCaption(ElementHandler element_handler)
	{
		super(element_handler);
	}

	@Override
	public final void layout(LayoutState layout_state, Point origin, int maximum_width)
	{
		DocumentSession document = layout_state.getDocument();

		if(document.isWysiwyg())
		{
			layoutBody(layout_state, origin, maximum_width, true);
			return;
		}
		else
			super.layout(layout_state, origin, maximum_width);
	}

	@Override
	public final void relayout(LayoutState layout_state, Point origin, int maximum_width)
	{
		// An expanded caption is laid out in full instead.
		if(isExpanded())
		{
			layout(layout_state, origin, maximum_width);
			return;
		}

		DocumentSession document = layout_state.getDocument();

		if(document.isWysiwyg())
		{
			layoutBody(layout_state, origin, maximum_width, false);
			return;
		}
		else
			super.relayout(layout_state, origin, maximum_width);
	}

	private void layoutBody(LayoutState layout_state, Point origin, int maximum_width, boolean measure_only)
	{
		// With countMatching at zero nothing is positioned or sized; only the dirty flag is
		// cleared.
		if(countMatching() == 0)
		{
			clearDirty();
			return;
		}

		DocumentSession document = layout_state.getDocument();
		StyleAttributes style = getStyle(document);

		setPosition(origin);
		// The available width runs to the state's right limit rather than to maximum_width.
		setAvailableWidth(layout_state.getRightLimit() - origin.x);
		layout_state.pushState(style, origin, maximum_width);
		layout_state.startNewLine();

		if(style != null)
			layout_state.moveCursor(0, style.getPaddingTop());

		layoutBox = new SequenceElement(this);

		final boolean use_simple_layout;
		AlignedImageElement element;

		// hasMarkers chooses between the paragraph form and the label form for the whole layout.
		if(use_simple_layout = hasMarkers(document))
		{
			element = getLeadingParagraph();
			layout_state.addBlock(element, element.getWidth(), element.getHeight(), 0);
			layoutBox.addChild(element);
		}
		else
		{
			StyleAttributes label_style = getLabelStyle(document);
			// The label is the resolved name followed by a colon and a space, styled with the
			// label style.
			TextMarkerElement marker = new TextMarkerElement(this, getResolvedName() + ": ", 0, getOffset());
			marker.composeWithStyle(layout_state, label_style);
			layout_state.addBlock(marker, marker.getAdvance(), marker.getAscent(), marker.getDescent());
			layoutBox.addChild(marker);
		}

		// The inner state starts at the cursor after the label or leading paragraph, so the
		// children continue on the same line within the remaining width.
		layout_state.pushState(style, layout_state.getCursor(), layout_state.getRemainingWidth());

		for(int i = 0, count = childCount(); i < count; ++i)
		{
			Node2 child = childAt(i);
			BaseElement child_element;

			child_element = null;

			// Children that are neither Layoutable nor Paragraph produce no element and are
			// skipped.
			if(child instanceof Layoutable)
				child_element = ((Layoutable)child).toElement(document, measure_only);
			else if(child instanceof Paragraph)
				child_element = new RootBlock((Paragraph)child);

			if(child_element != null)
			{
				// Separate consecutive parts of the caption
				if(!use_simple_layout && (i > 0))
				{
					TextRun run;

					// The test uses the child index, so every element after the first child gets a
					// separator, even when that first child produced no element.
					run = new TextRun(this, dateSeparator, getOffset());
					run.compose(layout_state);
					layout_state.addBlock(run, run.getAdvance(), run.getAscent(), run.getDescent());
					layoutBox.addChild(run);
				}

				layoutBox.addChild(child_element);

				// A measuring pass composes from scratch; a relayout uses composeAgain.
				if(measure_only)
					child_element.compose(layout_state);
				else
					child_element.composeAgain(layout_state);
			}
		}

		if(use_simple_layout)
		{
			element = getTrailingParagraph();
			layout_state.addBlock(element, element.getWidth(), element.getHeight(), 0);
			layoutBox.addChild(element);
		}

		layout_state.startNewLine();
		layout_state.popState();
		
		Rectangle rect = null;

		// The caption's width is the width of the union of every region in the box.
		for(Rectangle current_rect : layoutBox.getRegions(document))
		{
			if(rect == null)
				rect = new Rectangle(current_rect);
			else
				rect.add(current_rect);
		}

		if(style != null && document.isWysiwyg())
			layout_state.moveCursor(0, style.getPaddingBottom());

		// The height includes both paddings, since the cursor has moved past them; for example,
		// origin y 100 and a final cursor y of 140 give 40.
		setWidth(rect.width);
		setHeight(layout_state.getCursor().y - origin.y);
		layout_state.popState();
		clearDirty();
	}
}
