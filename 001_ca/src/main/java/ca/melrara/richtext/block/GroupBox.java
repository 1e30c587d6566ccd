/*
 * Handles a vertical group of child boxes, passing geometry, hit tests, offset lookups and text on
 * to the children in order. Lengths and text are the sums and concatenations of the children.
 * normalizeChildren either surrounds nested parents with text boxes or removes all text boxes,
 * depending on needsMarkers, and recurses into nested parents.
 */
package ca.melrara.richtext.block;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.Iterator;
import ca.melrara.caret.TextPosition;
import ca.melrara.element_handler.ElementHandler;
import ca.melrara.plugin.DocumentSession;
import ca.melrara.richtext.layout.item.PlacedNode;
import ca.melrara.richtext.layout.item.RangeItem;

/**
 * Holds an ordered list of other boxes.
 */
public class GroupBox extends ParentNode
{
	public GroupBox(ElementHandler handler)
	{
		super(handler);
	}
	
	@Override
	public final void setOrigin(DocumentSession session, Point pos)
	{
		super.setOrigin(session, pos);

		// Children are stacked downward. For pos (10,100) with child heights 20 and 30, the
		// origins become (10,100) and (10,120).
		int top = pos.y;
		for (int i = 0; i < this.childCount(); i++) {
			Node2 child = this.childAt(i);
			child.setOrigin(session, new Point(pos.x, top));
			top += child.getHeight(session);
		}
	}
	
	@Override
	public void shift(DocumentSession session, int distance)
	{
		// The superclass setOrigin is called directly because this class's setOrigin would
		// re-stack the children. Each child is then shifted by the same distance.
		super.setOrigin(session, new Point(this.getX(), this.getY() + distance));
		
		for (int i = 0; i < this.childCount(); i++) {
			Node2 child = this.childAt(i);
			child.shift(session, distance);
		}
	}
	
	@Override
	public PlacedNode hitTest(DocumentSession session, Point point)
	{
		Rectangle bounds = this.getBounds(session);
		
		// Children are searched only when the point's y lies within the bounds, edges included.
		// The first child that reports a hit wins.
		if (point.y >= bounds.y && point.y <= bounds.getMaxY()) {
			for (int i = 0; i < this.childCount(); i++) {
				Node2 child = this.childAt(i);
				PlacedNode hit = child.hitTest(session, point);
				if (hit != null) {
					return hit;
				}
			}
		}
		return null;
	}
	
	@Override
	public RangeItem findOffsetBox(DocumentSession session, TextPosition text)
	{
		// Positions whose next offset falls before this box, or whose index falls past its end,
		// cannot be in any child.
		if (text.getNextOffset() < this.getOffset() ||
			text.getIndex() > this.getOffset() + this.getLength())
		{
			return null;
		}
		for (int i = 0; i < this.childCount(); i++) {
			Node2 child = this.childAt(i);
			
			RangeItem item = child.findOffsetBox(session, text);
			
			if (item != null) {
				return item;
			}
		}
		return null;
	}
	
	@Override
	public int getLength()
	{
		// An empty group has length 0, and its text content is the empty string.
		int accum = 0;
		
		Iterator<Node2> it = this.childIterator();
		while (it.hasNext()) {
			Node2 child = it.next();
			
			accum += child.getLength();
		}
		return accum;
	}
	
	@Override
	public String getTextContent()
	{
		String accum = "";
		
		Iterator<Node2> it = this.childIterator();
		while (it.hasNext()) {
			Node2 child = it.next();
			
			accum += child.getTextContent();
		}
		return accum;
	}
	
	@Override
	public void normalizeChildren(DocumentSession session)
	{
		boolean hasChildren = this.hasMatching();
		
		// An empty group that needs markers gets a single default text box and nothing else.
		if (!hasChildren && this.needsMarkers()) {
			this.insertChild(0, this.getHandler().getFactory().createHandlers(session, TextBox.DEFAULT_TEXT));
			return;
		}
		if (hasChildren) {
			if (this.needsMarkers()) {
				// csib remembers the last TextBox or ParentNode seen; other children are skipped
				// and do not change it.
				Node2 csib = null;
				
				for (int i = 0; i < this.childCount(); i++) {
					Node2 child = this.childAt(i);
					
					if (!(child instanceof TextBox) && !(child instanceof ParentNode)) {
						continue;
					}
					if (child instanceof TextBox) {
						((TextBox) child).normalizeWhitespace();
					}
					else {
						if (!(csib instanceof TextBox)) {
							// The post-increment moves i back onto the parent that shifted right.
							// Children [P1, P2] end up as [T, P1, T, P2, T] once the trailing box
							// below is added.
							this.insertChild(i++, this.getHandler().getFactory().createHandlers(session, TextBox.DEFAULT_TEXT));
						}
						if (child instanceof ParentNode) {
							((ParentNode) child).normalizeChildren(session);
						}
					}
					csib = child;
				}
				Node2 last = this.lastChild();
				if (!(last instanceof TextBox)) {
					this.insertChild(this.childCount(), this.getHandler().getFactory().createHandlers(session, TextBox.DEFAULT_TEXT));
				}
			}
			else {
				// Iterating backward means each removal does not shift the indices still to be
				// visited.
				for (int i = this.childCount() - 1; i >= 0; i--) {
					Node2 child = this.childAt(i);
					
					if (child instanceof TextBox) {
						this.removeChild(child);
					}
					else if (child instanceof ParentNode) {
						((ParentNode) child).normalizeChildren(session);
					}
				}
			}
		}
	}
}
