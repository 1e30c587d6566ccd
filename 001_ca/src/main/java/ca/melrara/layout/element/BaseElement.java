package ca.melrara.layout.element;

import ca.melrara.caret.TextPosition;
import ca.melrara.plugin.DocumentSession;
import ca.melrara.richtext.block.Decorator;
import ca.melrara.richtext.block.Node2;
import ca.melrara.richtext.layout.item.PlacedNode;
import ca.melrara.richtext.layout.item.RangeItem;

import java.awt.Point;

/**
 * A reflowable element for a node of the Document. A reflowable may be a
 * simple string of text or a more complex object that holds sub-reflowables.
 */
public abstract class BaseElement implements Decorator {

	// The Node that this object represents.
	private final Node2 node;

	// The position of the top-left corner of this reflowable in absolute
	// coordinates.
	private Point position = null;

	/**
	 * Constructor of a reflowable element.
	 *
	 * @param parent
	 *            - the node which this reflowable represents.
	 */
	public BaseElement(Node2 parent) {
		node = parent;
	}

	/**
	 * Return the node contained by this reflowable.
	 *
	 * @return - the node contained by this reflowable.
	 */
	public final Node2 getNode() {
		return node;
	}

	/**
	 * Set the position variable to the passed position value.
	 * @param p -- the top-left corner of this reflowable.
	 */
	protected void setPosition2(Point p) {
		// The point is cloned, so later changes to the caller's point do not move this element,
		// and shift does not move the caller's point.
		position = (Point)p.clone();
	}

	/**
	 * Return the x position of the reflowable.
	 */
	public final int getX() {
		// Needs setPosition2 to have been called first, because position starts as null.
		return position.x;
	}

	/**
	 * Return the y position of the reflowable.
	 */
	public final int getY() {
		return position.y;
	}

	/**
	 * Shift the element vertically by delta units.
	 * @param doc - document.
	 * @param delta - shift by delta units.
	 */
	public void shift(DocumentSession doc, int delta) {
		// Only the vertical coordinate moves. An element that was never positioned is left
		// untouched.
		if (delta != 0){
			if (position != null){
				position.translate(0, delta);
			}
		}
	}

	/**
	 * Place the object vertically on the current line.
	 */
	public abstract void place(int currentYPosition, int currentAscent, int currentDescent, int bottomMargin);

	/**
	 * Create layout items for the element.
	 *
	 * @param context
	 */
	public void compose(LayoutState context) {}

	/**
	 * Create layout items for the element again.
	 *
	 * @param context
	 */
	public void composeAgain(LayoutState context) {}

	// -----------------------------------------------------------------------
	// --------------------------------INPUT----------------------------------
	// -----------------------------------------------------------------------

	/**
	 * If the hit point is within the bounds of the Reflowable return the hit
	 * located there.
	 * @param p -- hit point in abs. coords.
	 * @return PlacedNode
	 */
	public PlacedNode hitTest(DocumentSession doc, Point p) {
		// By default an element cannot be hit. Containers skip it when this returns null.
		return null;
	}

	/**
	 * Return the cursor position for the text at the requested TextPosition
	 * @param pos -- the position in the document.
	 * @return RangeItem
	 */
	public RangeItem cursorFor(TextPosition pos) {
		return null;
	}

	// -----------------------------------------------------------------------
	// ----------------------------NAVIGATION---------------------------------
	// -----------------------------------------------------------------------

	public RangeItem firstPosition() {
		// By default an element has no caret positions, so group navigation moves on to the next
		// child.
		return null;
	}

	/**
	 * Return the cursor at the right-hand most side of the element.
	 */
	public RangeItem lastPosition() {
		return null;
	}

	/**
	 * Return the next cursor position after the given item.
	 * @param item
	 */
	public RangeItem nextPosition(RangeItem item) {
		return null;
	}

	/**
	 * Return the previous cursor position before the given item.
	 * @param item
	 */
	public RangeItem prevPosition(RangeItem item) {
		return null;
	}

	/**
	 * Return the cursor position nearest to the given location.
	 * @param s
	 * @param loc
	 */
	public RangeItem nearestPosition(DocumentSession s, Point loc) {
		return null;
	}

	/**
	 * Return the next cursor position from the given offset in the Document.
	 * @param targetOffset -- the offset in the document to begin searching from.
	 * @return RangeItem -- the cursor for the next position.
	 */
	public RangeItem nextPositionAt(int targetOffset) {
		return null;
	}

	/**
	 * Return the previous cursor position from the given offset in the Document.
	 * @param targetOffset -- the offset in the document to begin searching from.
	 * @return RangeItem -- the cursor for the previous position.
	 */
	public RangeItem prevPositionAt(int targetOffset) {
		return null;
	}
}
