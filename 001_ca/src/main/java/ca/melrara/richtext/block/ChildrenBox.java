/*
 * Lays out and paints a box whose children are stacked beneath a marker. Outside the WYSIWYG view,
 * the leading and trailing paragraph image parts bracket the children. In WYSIWYG, a single text
 * marker carrying the resolved name sits above them instead. Both layout overloads lay out every
 * child, while relayout passes on the box's expanded state. The WYSIWYG text marker is kept in
 * pendingMarker from layout until the later paint, paintRange, shift and hitTest calls, so a
 * WYSIWYG layout has to come before those.
 */
package ca.melrara.richtext.block;

import java.awt.Graphics2D;
import java.awt.Point;
import java.util.ListIterator;
import ca.melrara.caret.TextPosition;
import ca.melrara.editor.ModelChangeEvent;
import ca.melrara.element_handler.ElementHandler;
import ca.melrara.layout.element.AlignedImageElement;
import ca.melrara.layout.element.LayoutState;
import ca.melrara.layout.element.TextMarkerElement;
import ca.melrara.plugin.DocumentSession;
import ca.melrara.richtext.layout.item.PlacedNode;
import ca.melrara.style.StyleAttributes;

public final class ChildrenBox extends Paragraph
{
	/**
	 * Holds the WYSIWYG name marker built by layoutContents. It is set back to null by every
	 * non-WYSIWYG layout, and read by paint, paintRange, shift and hitTest.
	 */
	private TextMarkerElement pendingMarker = null;
	
	public ChildrenBox(ElementHandler handler)
	{
		super(handler);
	}
	
	/**
	 * always show children.
	 */
	@Override
	public final void layout(LayoutState state, Point pos, int availableWidth, ModelChangeEvent event)
	{
		// The change event is ignored, so this gives exactly the same result as the three-argument
		// layout.
		this.layout(state, pos, availableWidth);
	}

	/**
	 * always show children.
	 */
	@Override
	public final void layout(LayoutState state, Point pos, int availableWidth)
	{
		layoutContents(state, pos, availableWidth, true);
	}
	
	/**
	 * Shows or hides the children according to the expanded state.
	 */
	@Override
	public final void relayout(LayoutState state, Point pos, int availableWidth)
	{
		layoutContents(state, pos, availableWidth, isExpanded());
	}
	
	/**
	 * When expanded is true, every child gets layout. Otherwise each child gets relayout and
	 * applies its own expanded state.
	 */
	private void layoutContents(LayoutState state, Point pos, int availableWidth, boolean expanded)
	{
	    this.setPosition(pos);
	    // The stored width comes from the state's right limit minus the x position, not from the
	    // availableWidth argument.
	    this.setAvailableWidth(state.getRightLimit() - pos.x);

	    DocumentSession session = state.getDocument();
	    
	    // This outer state is popped at the very end, only after the height has been measured
	    // against the cursor.
	    state.pushState(this.getStyle(session), pos, availableWidth);
	    
	    // In this class hasMarkers is true only outside WYSIWYG, so here the image parts stand in
	    // for the text marker.
	    boolean isContinuation = this.hasMarkers(session);
	    
        StyleAttributes style = this.getStyle(session);
        // Top and bottom padding of the box's own style apply only in WYSIWYG.
        if (style != null && session.isWysiwyg()) {
          state.moveCursor(0, style.getPaddingTop());
        }
        
        int x_extent = 0;
        
        if (isContinuation) {
          AlignedImageElement startMarker = this.getLeadingParagraph();
          state.addBlock(startMarker, startMarker.getWidth(), startMarker.getHeight(), 0);
          state.startNewLine();
          // The running width starts at the marker's width and can only grow as the children and
          // the end marker are measured.
          x_extent = startMarker.getWidth();
          pendingMarker = null;
        }
        else {
          StyleAttributes markerStyle = this.getLabelStyle(session);
          if (markerStyle != null) {
            state.moveCursor(0, markerStyle.getPaddingTop());
          }
          pendingMarker = new TextMarkerElement(this, this.getResolvedName(), 0, this.getOffset());
          // The marker must be composed with the label style before its advance, ascent and
          // descent are read for addBlock.
          pendingMarker.composeWithStyle(state, markerStyle);
          state.addBlock(pendingMarker, pendingMarker.getAdvance(), pendingMarker.getAscent(), pendingMarker.getDescent());
          state.startNewLine();
          x_extent = pendingMarker.getAdvance();
          
          if (markerStyle != null) {
            state.moveCursor(0, markerStyle.getPaddingBottom());
          }
        }
        // Indentation applies only outside WYSIWYG. With an indent of 20, the children start 20
        // pixels right of the cursor, get 20 less width, and count 20 extra toward the box width.
        int indent = (!session.isWysiwyg() ? state.getIndent() : 0);
        
        Point start = state.getCursor();
        
        if (indent != 0) {
          start.translate(indent, 0);
        }
        // This inner state indents only the children. It is popped before the end marker, so that
        // marker is not indented.
        state.pushState(style, start, state.getRemainingWidth() - indent);
        
	    ListIterator<Node2> it = this.childIterator();
	    while (it.hasNext()) {
	      Node2 child = it.next();
	      if (child instanceof LayoutElement) {
	        // When expanded is false, relayout lets each child keep its own collapsed or expanded
	        // layout.
	        if (expanded) {
	          ((LayoutElement) child).layout(state, state.getCursor(), state.getRemainingWidth());
	        }
	        else {
	          ((LayoutElement) child).relayout(state, state.getCursor(), state.getRemainingWidth());
	        }
	        // With a marker 40 wide, children 100 and 60 wide, and an indent of 20, the box width
	        // ends up as max(40, 120, 80) = 120.
	        x_extent = Math.max(x_extent, child.getWidth(session) + indent);
	      }
	    }
	    state.popState();
	    
	    if (isContinuation) {
          AlignedImageElement endMarker = this.getTrailingParagraph();
          state.addBlock(endMarker, endMarker.getWidth(), endMarker.getHeight(), 0);
          state.startNewLine();

          x_extent = Math.max(x_extent, endMarker.getWidth());
	    }
	    
        if (style != null && session.isWysiwyg()) {
          state.moveCursor(0, style.getPaddingBottom());
        }
	    this.setWidth(x_extent);
	    
	    // The height is how far the cursor moved from pos.y, so it includes padding, markers and
	    // all children.
	    this.setHeight(state.getCursor().y - pos.y);
	    
	    state.popState();

	    this.clearDirty();
	}
	
	@Override
	public final void paint(DocumentSession session, Graphics2D g)
	{
        // Outside WYSIWYG there is no text marker, so only the superclass paints.
        if (this.hasMarkers(session)) {
          super.paint(session, g);
          return;
        }
        pendingMarker.paint(session, g);
        super.paint(session, g);
	}
	
	@Override
	public final void paintRange(DocumentSession session, Graphics2D g, TextPosition start, TextPosition end)
	{
	  /*
	   * The single marker stands for the whole children range, so only the overlap of the
	   * requested range with this box's own range is checked.
	   */
	  if (end.getOffset() < this.getOffset() ||
	      start.getOffset() > this.getOffset() + this.getLength() - 1)
	  {
	    // With offset 10 and length 5 the box covers offsets 10 to 14, so a range starting at 15
	    // or ending at 9 returns here.
	    return;
	  }
	  if (this.hasMarkers(session)) {
	    super.paintRange(session, g, start, end);
	    return;
	  }
	  pendingMarker.paintRange(session, g, start, end);
	  super.paintRange(session, g, start, end);
	}
	
	@Override
	public final void shift(DocumentSession session, int distance)
	{
		super.shift(session, distance);
		
		// The marker exists only after a WYSIWYG layout, and it must move with the box so later
		// hit tests and painting line up.
		if (pendingMarker != null) {
			pendingMarker.shift(session, distance);
		}
	}
	
	@Override
	public final PlacedNode hitTest(DocumentSession session, Point point)
    {
      PlacedNode hit = null;
      
      // The marker is tested first, so a point on the name label resolves to it before any child.
      if (pendingMarker != null) {
        hit = pendingMarker.hitTest(session, point);
        if (hit != null) {
          return hit;
        }
      }
      return super.hitTest(session, point);
    }
	
	@Override
	public final boolean hasMarkers(DocumentSession session)
	{
	    if (!session.isWysiwyg()) {
	        return true;
	      }
	      return false;
	}
}
