package ca.melrara.layout.element;

import ca.melrara.caret.HighlightRect;
import ca.melrara.caret.TextPosition;
import ca.melrara.plugin.DocumentSession;
import ca.melrara.richtext.block.Node2;
import ca.melrara.richtext.layout.item.PlacedNode;
import ca.melrara.richtext.layout.item.RangeItem;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ListIterator;
import java.util.Vector;

/**
 * Groups child elements in the order they were added and forwards drawing, shifting, region
 * queries, hit tests and caret navigation to them.
 */
public abstract class ElementGroup extends BaseElement implements RegionProvider {

	// All of the elements that have been converted from nodes in the Document.
	private final Vector<BaseElement> children = new Vector<>();

	protected ElementGroup(Node2 parent) {
		super(parent);
	}

	public final Vector<BaseElement> getChildren() {
		// Returns the live vector, so changes made by callers alter this group's children
		// directly.
		return children;
	}

	public final void addChild(BaseElement child){
		// Children must be added in ascending document offset order, because getRangeRegions stops
		// at the first child that starts past the range.
		children.add(child);
	}

	/**
	 * Shift all child elements by delta units.
	 * @param doc - document.
	 * @param delta - shift by delta units.
	 */
	@Override
	public final void shift(DocumentSession doc, int delta) {
		// A zero delta moves nothing, so the walk over the children is skipped.
		if (delta != 0) {
			for (BaseElement ce : children) {
				ce.shift(doc, delta);
			}
		}
	}

	/**
	 * A group takes no vertical position of its own; each child is placed by its own place call.
	 */
	@Override
	public final void place(int curY, int maxAscent, int curMaxDescent, int spaceBelow) {}

	/**
	 * Draw the region covered by the node using painter.
	 * @param d -- document
	 * @param g -- graphics context.
	 */
	@Override
	public final void paint(DocumentSession d, Graphics2D g) {
		for (BaseElement ce : children) {
			ce.paint(d, g);
		}
	}

	/**
	 * Draw all regions between start and end.
	 * @param d -- document.
	 * @param g -- graphics context.
	 * @param start -- start drawing here.
	 * @param end -- stop drawing here.
	 */
	@Override
	public final void paintRange(DocumentSession d, Graphics2D g, TextPosition start, TextPosition end) {
		for (BaseElement wbe : children) {
			wbe.paintRange(d, g, start, end);
		}
	}

	/**
	 * Return the rectangular region(s) in view coordinates that the node
	 * occupies.
	 * @param doc -- document.
	 * @param start -- clip to range.
	 * @param end -- clip to range.
	 * @param width -- view width.
	 * @param height -- view height.
	 * @return the regions, or null if the range does not touch the node.
	 */
	@Override
	public final Vector<HighlightRect> getRangeRegions(DocumentSession doc, TextPosition start, TextPosition end, int width, int height) {

		Vector<HighlightRect> result = null;

		// The node covers offsets start through start + length inclusive; for example start 10 and
		// length 5 is touched by any range that overlaps 10..15. Only a range outside the node
		// gives null; a range inside it with no matching children gives an empty vector.
		if ((end.getOffset() < getNode().getOffset()) || (start.getOffset() > (getNode().getOffset() + getNode().getLength()))) {
			return null;
		}

		result = new Vector<>();

		for (BaseElement element : children) {
			Node2 child = element.getNode();

			// Children are ordered by offset, so no later child can reach back into the range.
			if (child.getOffset() > end.getOffset()) {
				break;
			}

			// This child ends before the range begins.
			if ((child.getOffset() + child.getLength()) < start.getOffset()) {
				continue;
			}

			// Nested groups contribute all of their regions. A child that is both a RegionProvider
			// and a Placeable is asked only as a RegionProvider.
			if (element instanceof RegionProvider) {
				Vector<HighlightRect> temp = ((RegionProvider) element).getRangeRegions(doc, start, end, width, height);
				if (temp != null) {
					result.addAll(temp);
				}
				continue;
			}

			if (element instanceof Placeable) {
				HighlightRect region= ((Placeable) element).getSelectionRect(doc, start, end, width, height);
				if (region != null) {
					result.add(region);
				}
			}
		}

		return result;
	}

	/**
	 * Return a vector of highlight regions.
	 */
	@Override
	public final Vector<Rectangle> getRegions(DocumentSession d) {
		Vector<Rectangle> result = new Vector<>();

		for (BaseElement element : children) {
			// RegionProvider is checked before Placeable, the same precedence as getRangeRegions.
			if (element instanceof RegionProvider) {
				result.addAll(((RegionProvider) element).getRegions(d));
				continue;
			}

			if (element instanceof Placeable) {
				Rectangle r = ((Placeable) element).getRegions(d);
				if (r != null) {
					result.add(r);
				}
			}

		}

		return result;
	}

	@Override
	public final Vector<HighlightRect> getRegionsAt(DocumentSession s, int width, int height) {
		Vector<HighlightRect> result = new Vector<>();

		for (BaseElement element : children) {

			if (element instanceof RegionProvider) {
				Vector<HighlightRect> temp = ((RegionProvider) element).getRegionsAt(s, width, height);

				if (temp != null) {
					result.addAll(temp);
				}
				continue;
			}
			if (element instanceof Placeable) {
				HighlightRect region = ((Placeable)element).getRect(s, width, height);
				if (region != null) {
					result.add(region);
				}
			}
		}

		return result;
	}

	/**
	 * If the X,Y point is within the an element's constituent layout items return the PlacedNode instance and
	 * the text-position that this represents.
	 */
	@Override
	public final PlacedNode hitTest(DocumentSession s, Point p) {
		/* Check paragraphs, groups, markers and frames first. */
		for (BaseElement element : children) {
			// The first pass gives paragraphs, groups, markers and frames priority, so a point
			// that also lies over another child resolves to them.
			if ((element instanceof TextParagraph) || (element instanceof ContainerBlock) || (element instanceof TextMarkerElement) || (element instanceof FrameElement)) {
				PlacedNode hit = element.hitTest(s, p);
				if (hit != null) {
					return hit;
				}
			}
		}

		// The second pass tries the other children in order. The first non-null hit wins.
		for (BaseElement element : children) {
			if ((element instanceof TextParagraph) || (element instanceof ContainerBlock) || (element instanceof FrameElement)) {
				continue;
			}
			PlacedNode hit = element.hitTest(s, p);
			if (hit != null) {
				return hit;
			}
		}

		/* Hit was not made so return null. */
		return null;
	}

	@Override
	public RangeItem firstPosition() {
		// The first child in document order that has a caret position supplies it. With no such
		// child the result is null.
		for (BaseElement cb : children) {
			RangeItem pos = cb.firstPosition();
			if (pos != null){
				return pos;
			}
		}
		return null;
	}

	@Override
	public RangeItem lastPosition() {

		// The do-while calls previous() before hasPrevious(), and on an empty list that throws
		// NoSuchElementException.
		if (children.isEmpty()) {
			return null;
		}

		// The iterator starts past the last element, so the search runs from the last child
		// backwards.
		ListIterator<BaseElement> iter = children.listIterator(children.size());
		do {
			BaseElement cb = iter.previous();
			RangeItem pos = cb.lastPosition();
			if (pos != null) {
				return pos;
			}
		} while(iter.hasPrevious());

		return null;
	}

	@Override
	public RangeItem nextPosition(RangeItem like) {
		// The first child that can step past the given item answers for the whole group.
		for (BaseElement cb : children) {
			RangeItem pos = cb.nextPosition(like);
			if (pos != null){
				return pos;
			}
		}
		return null;
	}

	@Override
	public RangeItem prevPosition(RangeItem like) {
		if (children.isEmpty()) {
			return null;
		}

		ListIterator<BaseElement> iter = children.listIterator(children.size());
		do {
			BaseElement cb = iter.previous();
			RangeItem pos = cb.prevPosition(like);
			if (pos != null) {
				return pos;
			}
		} while(iter.hasPrevious());

		return null;
	}

	@Override
	public RangeItem nextPositionAt(int offset) {
		for (BaseElement cb : children) {
			RangeItem pos = cb.nextPositionAt(offset);
			if (pos != null){
				return pos;
			}
		}
		return null;
	}

	@Override
	public RangeItem prevPositionAt(int offset) {
		if (children.isEmpty()) {
			return null;
		}

		ListIterator<BaseElement> iter = children.listIterator(children.size());
		do {
			BaseElement cb = iter.previous();
			RangeItem pos = cb.prevPositionAt(offset);
			if (pos != null) {
				return pos;
			}
		} while(iter.hasPrevious());

		return null;
	}

	@Override
	public RangeItem nearestPosition(DocumentSession s, Point loc) {
		RangeItem result = null;
		for (BaseElement cb : children) {
			RangeItem tp = cb.nearestPosition(s, loc);
			if (tp != null) {
				// Candidates from nearestPosition are compared by vertical distance only. On a tie
				// the earlier child is kept.
				if ((result == null) || ((Math.abs(tp.getPosition().y - loc.y)) < Math.abs(result.getPosition().y - loc.y))) {
					result = tp;
				}
			}
			// For text runs, the caret at the x coordinate also competes, this time by
			// straight-line distance to the point.
			if (cb instanceof TextRun2) {
				TextRun2 run = (TextRun2)cb;
				tp = run.getCaretAtX(loc.x);
				if (tp != null) {
					if ((result == null) || (tp.getPosition().distance(loc) < result.getPosition().distance(loc))) {
						result = tp;
					}
				}
			}
		}

		return result;
	}
}
