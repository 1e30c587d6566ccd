package ca.melrara.layout.element;

import ca.melrara.caret.Bias;
import ca.melrara.caret.HighlightRect;
import ca.melrara.caret.TextPosition;
import ca.melrara.html.element.ContentBlock;
import ca.melrara.html.element.LabelBlock;
import ca.melrara.html.element.NoteBlock;
import ca.melrara.plugin.DocumentSession;
import ca.melrara.richtext.block.Node2;
import ca.melrara.richtext.layout.item.ClippedRangeItem;
import ca.melrara.richtext.layout.item.PlacedNode;
import ca.melrara.style.StyleAttributes;
import ca.melrara.style.StyleSheetCache;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.font.TextHitInfo;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;

/**
 * An element that draws a marker text.
 */
public final class TextMarkerElement extends LinkedElement {

	private final String text;
	private final int fixedWidth;
	/**
	 * The document offset of the marker's first character. Hit positions add the character index
	 * to it.
	 */
	private final int startIndex;

	private TextLayout layout;
	private Point origin = null;

	public TextMarkerElement(LabelBlock parent, String text, int fixedWidth, int startIndex) {
		this((Node2)parent, text, fixedWidth, startIndex);
	}

	public TextMarkerElement(ContentBlock parent, String text, int fixedWidth, int startIndex) {
		this((Node2)parent, text, fixedWidth, startIndex);
	}

	public TextMarkerElement(NoteBlock parent, String text, int fixedWidth, int startIndex) {
		// Note markers ignore the fixed width passed in and always use the text's own advance.
		this((Node2)parent, text, 0, startIndex);
	}

	public TextMarkerElement(Node2 parent, String text, int fixedWidth, int startIndex) {
		super(parent);
		this.text = text;
		this.fixedWidth = fixedWidth;
		this.startIndex = startIndex;
	}

	/**
	 * Lays out the marker with the default style.
	 * @param context - layout context.
	 */
	@Override
	public final void compose(LayoutState context) {
		composeWithStyle(context, null);
	}

	public final void composeWithStyle(LayoutState context, StyleAttributes attributes) {
		if(text==null){
			System.out.println("CxListMarkerInfo.compose got a null string for the marker text.");
		}
		// Without attributes the "default" style from the shared cache is used.
		if(attributes==null){
			StyleSheetCache cache = StyleSheetCache.getInstance();
			attributes = cache.getStyle("default");
		}
		layout = new TextLayout(text, attributes, context.getFontRenderContext());
		// The text is right-aligned within the fixed width. For example, fixed width 30 and
		// advance 12 put the origin 18 right of the cursor. A fixedWidth of 0 puts the origin at
		// the cursor.
		int width = (fixedWidth==0 ? (int)layout.getAdvance() : fixedWidth);
		origin = new Point(context.getCursor().x + width - (int)layout.getAdvance(), context.getCursor().y);
	}

	/**
	 * Repositions the marker at the cursor of the context.
	 * @param context - layout context.
	 */
	@Override
	public final void composeAgain(LayoutState context) {
		// Reuses the layout built by compose, which must have run first.
		int width = (fixedWidth==0 ? (int)layout.getAdvance() : fixedWidth);
		origin = new Point(context.getCursor().x + width - (int)layout.getAdvance(), context.getCursor().y);
	}

	/**
	 * Draw the marker text.
	 * @param d -- the document to draw
	 * @param g -- graphics drawing context.
	 */
	@Override
	public final void paint(DocumentSession d, Graphics2D g) {
		// Needs compose, so that layout and origin exist.
		layout.draw(g, origin.x, origin.y);
	}

	/**
	 * Draw the marker text if the range allows it.
	 * @param d -- the document to draw
	 * @param g -- graphics drawing context.
	 */
	@Override
	public final void paintRange(DocumentSession d, Graphics2D g, TextPosition start, TextPosition end) {

		if (!((start.getOffset() <= startIndex) && (end.getOffset() >= startIndex))) {
			return;
		}

		paint(d, g);
	}

	@Override
	public final HighlightRect getRect(DocumentSession d, int width, int height){
		// Markers never add highlight rectangles here. Only getRegions reports their box.
		return null;
	}

	@Override
	public final HighlightRect getSelectionRect(DocumentSession d, TextPosition start, TextPosition end, int width, int height){
		return null;
	}

	@Override
	public final Rectangle getRegions(DocumentSession d) {
		Rectangle2D bounds = layout.getBounds();

		// The box spans the ink bounds horizontally and from ascent above the baseline to descent
		// below it.
		Point start = new Point(origin.x + (int)bounds.getMinX(), origin.y - (int)layout.getAscent());
		Point end = new Point(origin.x + (int)bounds.getMaxX(), origin.y + (int)layout.getDescent());

		return new HighlightRect(start.x, start.y, end.x - start.x, end.y - start.y, true);
	}

	/**
	 * Place the marker on the line.
	 * @param nextY -- the y-position of the line.
	 * @param ascent -- the ascent of the line.
	 * @param descent -- the descent of the line.
	 * @param spaceBelow -- space added below.
	 */
	@Override
	public final void place(int nextY, int ascent, int descent, int spaceBelow) {
		// origin.y is the baseline: the line top plus ascent plus the space below.
		origin = new Point(origin.x, nextY + ascent + spaceBelow);
	}

	/**
	 * Shift the marker up/down by delta units.
	 * @param doc - document
	 * @param delta - shift by delta units.
	 */
	@Override
	public final void shift(DocumentSession doc, int delta){
		if(delta!=0){
			// The base position and the origin are moved together. setPosition2 must have been
			// called before.
			setPosition2(new Point(getX(), getY()+delta));
			origin = new Point(origin.x, origin.y + delta);
		}
	}

	/**
	 * Return the ascent of the marker text.
	 */
	public final int getAscent() {
		return (int)layout.getAscent();
	}

	/**
	 * Return the descent of the marker text.
	 */
	public final int getDescent() {
		return (int)layout.getDescent();
	}

	/**
	 * Return the advance (horizontal) of the marker text.
	 */
	public final int getAdvance() {
		return (int)layout.getAdvance();
	}

	/**
	 * If the point selected (x,y) is on top of the marker return a hit for
	 * it, otherwise return null.
	 * @param loc -- the point to check
	 * @return PlacedNode
	 */
	@Override
	public final PlacedNode hitTest(DocumentSession d, Point loc) {
		int ox = loc.x - origin.x;
		int oy = loc.y - origin.y;

		if (layout == null) {
			return null;
		}

		// A hit lies within the advance horizontally, and vertically from the element's top down
		// to descent plus leading below the baseline.
		if ((ox >= 0) && (ox <= layout.getAdvance())) {
			if (loc.y >= getY()) {
				if (oy < (layout.getDescent() + layout.getLeading())) {
					// The click was within the marker.
					TextHitInfo info = layout.hitTestChar(ox, origin.y);

					// The character index is offset by startIndex to give a document position. The
					// caret x comes from the layout, and ascent and descent are rounded up.
					return new ClippedRangeItem(getNode(), new TextPosition(startIndex + info.getCharIndex(), (info.isLeadingEdge() ? Bias.LEADING : Bias.TRAILING)), new Point(origin.x + (int)layout.getCaretInfo(info)[0], origin.y), (int)Math.ceil(layout.getAscent()), (int)Math.ceil(layout.getDescent()));
				}
			}
		}

		return null;
	}
}
