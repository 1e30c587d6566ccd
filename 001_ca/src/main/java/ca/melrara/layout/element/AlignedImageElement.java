package ca.melrara.layout.element;

import ca.melrara.caret.HighlightRect;
import ca.melrara.caret.TextPosition;
import ca.melrara.plugin.DocumentSession;
import ca.melrara.richtext.block.Node2;
import ca.melrara.richtext.layout.item.AnchoredItem;
import ca.melrara.richtext.layout.item.ExpandedItem;
import ca.melrara.richtext.layout.item.PlacedNode;

import java.awt.Image;
import java.awt.Point;

/**
 * An image element that is placed either before or after the position of
 * its node.
 */
public final class AlignedImageElement extends ImageElement {

	/**
	 * True when the image comes after its node's position, false when it comes before.
	 */
	private final boolean trailing;

	/**
	 * Creates an aligned image element.
	 *
	 * @param image
	 *            -- a bitmap image in Java format.
	 * @param after
	 *            -- whether the image is placed after its node's position.
	 * @param parent
	 *            -- the node that this class represents.
	 */
	public AlignedImageElement(Node2 parent, Image image, boolean after) {
		super(parent, image);

		this.trailing = after;
	}

	@Override
	public final HighlightRect regionFor(DocumentSession d, TextPosition startPos, TextPosition endPos) {
		int nodeStart = getNode().getOffset();
		// Inclusive last offset. For example, start 10 and length 1 give nodeEnd 10.
		int nodeEnd = nodeStart + getNode().getLength() - 1;

		// A trailing image is selected when the range starts before the node and reaches its
		// start. A leading image is selected when the range reaches the last offset and ends past
		// it.
		if (!((trailing && (startPos.getOffset() < nodeStart) && (endPos.getOffset() >= nodeStart)) || (!trailing && (startPos.getOffset() <= nodeEnd) && (endPos.getOffset() > nodeEnd)))) {
			return null;
		}

		Point start;
		if (isLast()) {
			start = new Point(findAnchor().getX(), position3.y);
		}
		else {
			start = new Point(position3.x, position3.y);
		}

		Point end;
		if (isFirst()) {
			// When first in the chain, the region extends to the anchor paragraph's right edge
			// plus its trailing width.
			end = new Point(findAnchor().getRightEdge() + findAnchor().getTrailingWidth(d), position3.y + getHeight());
		}
		else {
			end = new Point(position3.x + getWidth(), position3.y + getHeight());
		}

		return new HighlightRect(start.x, start.y, end.x - start.x, end.y - start.y, true);
	}

	/**
	 * Adds the image as a block.
	 *
	 * @param context
	 *            - laying out context.
	 */
	@Override
	public final void compose(LayoutState context) {
		// Always added as a block with no line breaks, whatever the mode.
		context.addBlock(this, getWidth(), getHeight(), 0);
	}

	/**
	 * If the point selected (x,y) is on top of the image return a hit for
	 * it, otherwise return null.
	 *
	 * @return PlacedNode
	 * @param pointer
	 *            -- the point to check
	 */
	@Override
	public final PlacedNode hitTest(DocumentSession d, Point pointer) {
		int width = getWidth();
		int height = getHeight();

		// The left bound is dropped when the image is first, and the right bound when it is last,
		// so clicks in the stretched selection area still hit.
		if (!isFirst() && (pointer.x < position3.x)) {
			return null;
		}

		if (!isLast()) {
			if (pointer.x > (position3.x + width)) {
				return null;
			}
		}

		if ((pointer.y >= position3.y) && (pointer.y <= (position3.y + height))) {
			// A click in the left half counts as leading. For example, with width 20, offsets 0..9
			// are leading.
			boolean leading = (pointer.x - position3.x) < width / 2;
			if (trailing) {
				return new ExpandedItem(getNode(), pointer, leading);
			}
			else {
				return new AnchoredItem(getNode(), pointer, leading);
			}
		}

		// If this section of code is reached, then the point was not on top
		// of this image.
		return null;
	}
}
