package ca.melrara.layout.element;

import ca.melrara.caret.HighlightRect;
import ca.melrara.caret.TextPosition;
import ca.melrara.plugin.DocumentSession;
import ca.melrara.richtext.block.Node2;
import ca.melrara.richtext.block.Paragraph;
import ca.melrara.richtext.layout.item.PlacedNode;
import ca.melrara.widget.base.hit.ClickHit;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * An element that displays an image, either inline or as a block.
 */
public class ImageElement extends LinkedElement {

	// The position of the image element.
	protected Point position3 = null;

	// The image to display in the document.
	private final Image image;

	// The width of the image.
	private int imageWidth = 0;

	// The height of the image.
	private int imageHeight = 0;

	// How to position the image within the text (2 is block mode).
	private int mode = 2;

	// If the mode is not block mode then this is how to
	// align the image within the line.
	private int alignment = 2;

	private Paragraph anchor = null;

	/**
	 * Creates an image element with a mode and an alignment.
	 *
	 * @param image
	 *            -- a bitmap image in Java format.
	 * @param mode
	 *            -- how to position the image within the text.
	 * @param align
	 *            -- alignment in the line.
	 * @param parent
	 *            -- the node that this class represents.
	 */
	public ImageElement(Node2 parent, Image image, int mode, int align) {
		this(parent, image);

		this.mode = mode;
		this.alignment = align;
	}

	protected ImageElement(Node2 parent, Image image) {
		super(parent);

		this.image = image;
		if (image != null) {
			// The sizes are read once here. An image that AWT cannot yet measure reports -1.
			imageWidth = image.getWidth(null);
			imageHeight = image.getHeight(null);
		}
	}

	public Image getImage() {
		return image;
	}

	public int getWidth() {
		return imageWidth;
	}

	public int getHeight() {
		return imageHeight;
	}

	/**
	 * Walks up the parents to the nearest Paragraph and caches it. The node must be a Paragraph or
	 * have one as an ancestor. Later changes to the tree are not reflected.
	 */
	protected final Paragraph findAnchor(){
		if(anchor==null){
			Node2 probe = getNode();
			while(!(probe instanceof Paragraph)){
				probe = probe.getParent();
			}
			anchor = (Paragraph)probe;
		}
		return anchor;
	}

	public HighlightRect regionFor(DocumentSession d, TextPosition start, TextPosition end){
		// The same inclusive test as for groups: the node covers offsets start through start +
		// length.
		if ((end.getOffset() < getNode().getOffset()) || (start.getOffset() > (getNode().getOffset() + getNode().getLength()))) {
			return null;
		}

		return getRect();
	}

	@Override
	public final HighlightRect getSelectionRect(DocumentSession d, TextPosition start, TextPosition end, int width, int height) {
		// A null region passes through adjustRegion unchanged.
		return adjustRegion(d, regionFor(d, start, end), width, height);
	}

	@Override
	public final HighlightRect getRect(DocumentSession d, int width, int height){
		return adjustRegion(d, getRect(), width, height);
	}

	private HighlightRect adjustRegion(DocumentSession d, HighlightRect region, int width, int height) {
		if (region == null) {
			return null;
		}

		// Stretch the region to the right-hand edge.
		if ((mode == 1) || isLast()) {
			// WYSIWYG sessions stretch to the node's right edge. Otherwise the region stretches to
			// the view width passed in.
			if (d.isWysiwyg()) {
				region.add(getNode().getRightEdge(), region.y);
			}
			else {
				region.add(width, region.y);
			}
		}

		if ((mode == 1) || isFirst()) {
			region.add(0, region.y);
		}

		return region;
	}

	public final HighlightRect getRect(){
		if(position3!=null) {
			// A new rectangle is built on each call, so adjustRegion can widen it without moving
			// position3. The last flag is true only in mode 2.
			return new HighlightRect(position3.x, position3.y, getWidth(), getHeight(), mode==2);
		}
		return null;
	}

	@Override
	public final Rectangle getRegions(DocumentSession d) {
		return getRect();
	}

	/**
	 * Lays out the image, as a block or on its own aligned line.
	 *
	 * @param context
	 *            - laying out context.
	 */
	@Override
	public void compose(LayoutState context) {

		// Without an image nothing is laid out and position3 stays null, so draw and getRect
		// produce nothing.
		if (getImage() == null){
			return;
		}

		int width = getWidth();
		int height = getHeight();

		// Mode 2 adds the block at the current point with no line breaks around it.
		if (mode == 2) {
			context.addBlock(this, width, height, 0);
			return;
		}

		// In the other modes the image sits alone on a line, with a break before it and another
		// after it.
		context.startNewLine();

		int indent = context.getCurrentMarkerIndent();

		// The image is shifted only when it is narrower than the marker indent. For example, with
		// indent 40 and width 10, alignment 3 moves it 30 and the other values move it 15.
		if ((alignment != 2) && (width < indent)) {

			if (alignment == 3) {
				context.moveCursor(indent - width, 0);
			}
			else {
				// center the object
				context.moveCursor((indent - width) / 2, 0);
			}

		}

		context.addBlock(this, width, height, 0);

		context.startNewLine();

	}

	/**
	 * Lays out the image again.
	 *
	 * @param context
	 *            - laying out context.
	 */
	@Override
	public final void composeAgain(LayoutState context) {
		// Layout depends only on the image size, mode and alignment, so it is simply repeated.
		compose(context);
	}

	/**
	 * This method will draw the image on the screen.
	 *
	 * @param d
	 *            -- view into document, context insensitive.
	 * @param g
	 *            -- graphics drawing context.
	 */
	@Override
	public final void paint(DocumentSession d, Graphics2D g) {
		// Draw the image if it is not a null value.
		if ((getImage() != null) && (position3 != null)) {
			g.drawImage(getImage(), (position3.x), position3.y, null);
		}
	}

	/**
	 * This method will draw the image on the screen if the range covers it.
	 *
	 * @param d
	 *            -- view into document, context insensitive.
	 * @param g
	 *            -- graphics drawing context.
	 */
	@Override
	public final void paintRange(DocumentSession d, Graphics2D g, TextPosition startPos, TextPosition endPos) {
		Node2 node = getNode();

		// Draw the image if it is not a null value.
		if ((getImage() != null) && (startPos.getOffset() <= node.getOffset()) && (endPos.getOffset() > (node.getOffset() + node.getLength() - 1))) {
			g.drawImage(getImage(), (position3.x), position3.y, null);
		}
	}

	@Override
	public final void shift(DocumentSession doc, int delta){
		if(delta!=0){
			// The base position and position3 are separate copies, so each one must be translated.
			super.shift(doc, delta);
			if (position3 != null) {
				position3.translate(0, delta);
			}
		}
	}

	/**
	 * If the point selected (x,y) is on top of the image return a hit for
	 * it, otherwise return null.
	 *
	 * @return PlacedNode
	 * @param hitPoint
	 *            -- the point to check
	 */
	@Override
	public PlacedNode hitTest(DocumentSession d, Point hitPoint) {
		if (getImage() == null) {
			return null;
		}

		// The bounds are inclusive, so the hit area is one pixel wider and taller than the image.
		// position3 must already be set.
		if ((hitPoint.x >= (position3.x)) && (hitPoint.x <= ((position3.x) + getWidth()))) {
			if ((hitPoint.y >= position3.y) && (hitPoint.y <= (position3.y + getHeight()))) {
				return new ClickHit(getNode(), hitPoint);
			}
		}

		// If this section of code is reached, then the point was not on top
		// of this image.
		return null;
	}

	/**
	 * Allow the object to place its image in the document.
	 */
	@Override
	public final void place(int currentYPosition, int currentAscent, int currentDescent, int bottomMargin) {
		if (getImage() != null) {
			// The image bottom rests on the baseline plus the margin. For example, y 100, ascent
			// 12, margin 0 and height 20 give a top of 92. position3.x must already be set by
			// setPosition2.
			int y = currentYPosition + currentAscent + bottomMargin - getHeight();
			position3 = new Point(position3.x, y);
		}
	}

	@Override
	protected final void setPosition2(Point p) {
		super.setPosition2(p);
		// The point is cloned separately from the base position, so shift never moves either one
		// twice.
		position3 = (Point)p.clone();
	}
}
