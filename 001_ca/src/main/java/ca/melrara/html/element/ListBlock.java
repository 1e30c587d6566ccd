package ca.melrara.html.element;

import ca.melrara.caret.TextPosition;
import ca.melrara.element_handler.ElementHandler;
import ca.melrara.layout.element.AlignedImageElement;
import ca.melrara.layout.element.LayoutState;
import ca.melrara.layout.element.TextMarkerElement;
import ca.melrara.plugin.DocumentSession;
import ca.melrara.richtext.block.Decorator;
import ca.melrara.richtext.block.LayoutElement;
import ca.melrara.richtext.block.Node2;
import ca.melrara.richtext.block.Paragraph;
import ca.melrara.style.StyleAttributes;

import java.awt.Graphics2D;
import java.awt.Point;
import java.util.Vector;

/**
 * Represents ordered and unordered lists.
 */
public final class ListBlock extends Paragraph {
    
    /**
     * Decided once from the element name in the constructor. When true, items get numbered tags
     * "1. ", "2. " and so on during layout.
     */
    private final boolean ordered; // ordered (true) or unordered (false)
    /**
     * True for "ul" and "choices". A list that is neither ordered nor bulleted sets no tag for its
     * items.
     */
    private final boolean bulleted;
    
    /**
     * Vector of marker fragments used to draw numbers and bullets in the left margin.
     */
    private final Vector<TextMarkerElement> markers = new Vector<>();
    
    /**
     * Constructor for a ListBlock belonging to a specified XML tag.
     *
     * @param handler file type adapter that managed the underlying XML tag
     */

    public ListBlock(ElementHandler handler) {
        super(handler);
        
        // Matching ignores case. A null name makes both flags false, because
        // equalsIgnoreCase(null) returns false.
        final String s = handler.getAttributeNames();
        ordered = "ol".equalsIgnoreCase(s);
        bulleted = "ul".equalsIgnoreCase(s) || "choices".equalsIgnoreCase(s);
    }
    
    /**
     * Performs layout of the contents for a ListBlock node.
     *
     * @param state layout state used for definition of existing layout boxes
     * @param origin origin used for positioning this entry in the list
     * @param indent text indent for initial line of paragraph
     */

    @Override
    public final void layout(LayoutState state, Point origin, int indent) {
        // Outside WYSIWYG mode the superclass paragraph layout is used unchanged.
        if (state.getDocument().isWysiwyg()) {
            final DocumentSession doc = state.getDocument();
            
            final StyleAttributes style = getStyle(doc);
            // Markers are discarded on every full layout. The inline-marker pass reads them back
            // by child index.
            markers.clear();
            setPosition(origin);
            // The list's available width runs from its left edge to the layout baseline.
            setAvailableWidth(state.getRightLimit() - origin.x);
            state.pushState(style, origin, indent);
            
            // Start a new paragraph.
            
            int contentWidth = 0;
            // Only LabelBlock children are counted, so other children never take a number. The
            // pre-increment makes the first item "1. ".
            int lineNo = 0;
            state.startNewLine();
            
            if (style != null) {
                state.moveCursor(0, style.getPaddingTop());
            }
            
            // In markup mode the leading paragraph mark takes a line of its own, and its width is
            // the starting content width.
            if (hasMarkers(doc)) {
                final AlignedImageElement leadElement = getLeadingParagraph();
                state.addBlock(leadElement, leadElement.getWidth(), leadElement.getHeight(), 0);
                state.startNewLine();
                contentWidth = leadElement.getWidth();
            }
            
            // Process list items.
            for (int i = 0; i < childCount(); ++i) {
               final Node2 node;
                if ((node = childAt(i)) instanceof LabelBlock) {
                    
                    // Update marker state for this item. 
                    
                    String tag = null;
                    // Ordered wins over bulleted, so the third item gets "3. ".
                    if (ordered) {
                        tag = Integer.toString(++lineNo) + ". ";
                    } else if (bulleted) {
                        tag = "\u2022 ";
                    }
                    
                    // When there is no tag, setTag is skipped and the state keeps whatever tag it
                    // already held.
                    if (tag != null) {
                        state.setTag(tag);
                    }
                    
                    // Each item gets its own state at the current cursor, popped right after it,
                    // so one item's style or width never reaches the next. An item is laid out
                    // only if it is a LayoutElement and width remains; otherwise it keeps its
                    // previous geometry.
                    state.pushState(style, state.getCursor(), state.getRemainingWidth());
                    
                    // Compose line prefix marker and list entry.
                    
                    if (node instanceof LayoutElement && state.getRemainingWidth() > 0) {
                        ((LayoutElement)node).layout(state, state.getCursor(), state.getRemainingWidth());
                        contentWidth = Math.max(contentWidth, node.getWidth(doc));
                    }
                    
                    state.popState();
                }
            }
            
            // Terminating paragraph mark, for last entry in list.
            
            if (hasMarkers(doc)) {
                final AlignedImageElement endElement = getTrailingParagraph();
                state.addBlock(endElement, endElement.getWidth(), endElement.getHeight(), 0);
                state.startNewLine();
                contentWidth = Math.max(contentWidth, endElement.getWidth());
            }
            
            // Bottom padding is applied before the height is taken, so the height includes both
            // paddings.
            if (style != null && doc.isWysiwyg()) {
                state.moveCursor(0, style.getPaddingBottom());
            }
            
            setWidth(contentWidth);
            // Height runs from the origin to the cursor after the last line. For example, origin.y
            // 40 and a final cursor y of 160 give 120.
            setHeight(state.getCursor().y - origin.y);
            
            state.popState();
            
            // Clearing the flag lets the next layoutInlineMarkers call take the lighter path
            // instead of coming back here.
            clearDirty();
        } else {
            super.layout(state, origin, indent);
        }
    }
    
    /**
     * Redoes the layout of this ListBlock without recomposing its entries;
     * a dirty ListBlock gets a full layout instead.
     *
     * @param state layout state used for definition of existing layout boxes
     * @param origin origin used for positioning this entry in the list
     * @param indent text indent for initial line of paragraph
     */

    @Override
    public final void relayout(LayoutState state, Point origin, int indent) {
        // A dirty block needs fresh markers and fresh item composition, so the lighter pass is
        // skipped entirely.
        if (isDirty()) {
            layout(state, origin, indent);
        } else if (state.getDocument().isWysiwyg()) {
            final DocumentSession doc = state.getDocument();
            
            final StyleAttributes style = getStyle(doc);
            setPosition(origin);
            state.pushState(style, origin, indent);
            
            // Start a new paragraph.
            
            int contentWidth = 0;
            state.startNewLine();
            
            if (style != null) {
                state.moveCursor(0, style.getPaddingTop());
            }
            
            if (hasMarkers(doc)) {
                final AlignedImageElement leadElement = getLeadingParagraph();
                state.addBlock(leadElement, leadElement.getWidth(), leadElement.getHeight(), 0);
                state.startNewLine();
                contentWidth = leadElement.getWidth();
            }
            
            // Process list items.
            for (int i = 0; i < childCount(); ++i) {
                final Node2 node;
                if ((node = childAt(i)) instanceof LabelBlock) {
                                        
                    // Compose line prefix marker and list entry.
                    
                    if (!markers.isEmpty()) {
                        // markers is indexed by child position, not by item number, so it must
                        // hold an entry for every child index that reaches this line.
                        final TextMarkerElement marker = markers.get(i);
                        marker.composeAgain(state);
                        // Zero width keeps the marker from moving the cursor; the item's state is
                        // narrowed by the marker indent instead.
                        state.addBlock(marker, 0, marker.getAscent(), marker.getDescent());
                    }
                    
                    // The item is narrowed by the marker indent so its text fits beside the
                    // marker.
                    state.pushState(style, state.getCursor(), state.getRemainingWidth() - state.getMarkerIndent());
                    
                    if (node instanceof LayoutElement && state.getRemainingWidth() > 0) {
                        ((LayoutElement)node).relayout(state, state.getCursor(), state.getRemainingWidth());
                        contentWidth = Math.max(contentWidth, node.getWidth(doc) + state.getMarkerIndent());
                    }
                    
                    state.popState();
                }
            }
            
            // Terminating paragraph mark, for last entry in list.
            
            if (hasMarkers(doc)) {
                final AlignedImageElement endElement = getTrailingParagraph();
                state.addBlock(endElement, endElement.getWidth(), endElement.getHeight(), 0);
                state.startNewLine();
                contentWidth = Math.max(contentWidth, endElement.getWidth());
            }
            
            if (style != null && doc.isWysiwyg()) {
                state.moveCursor(0, style.getPaddingBottom());
            }
            
            setWidth(contentWidth);
            setHeight(state.getCursor().y - origin.y);
            
            state.popState();
        } else {
            super.relayout(state, origin, indent);
        }
    }
    
    /**
     * Draws the contents of this ListBlock.
     *
     * @param doc document for which rendering is performed
     * @param gc graphics device context used for rendering
     */

    @Override
    public final void paint(DocumentSession doc, Graphics2D gc) {        
        
        if (doc.isWysiwyg()) {
            if (hasMarkers(doc)) {
                // Drawing follows document order: the leading mark, then each item's marker and
                // body, then the trailing mark.
                getLeadingParagraph().paint(doc, gc);
            }
            
            for (int i = 0; i < childCount(); ++i) {
                final Node2 node;

                if ((node = childAt(i)) instanceof LabelBlock) {                    
                    if (!markers.isEmpty()) {
                        final TextMarkerElement marker = markers.get(i);
                        marker.paint(doc, gc);
                    }
                    
                    if (node instanceof Decorator) {
                        ((Decorator)node).paint(doc, gc);
                    }
                }
            }
            
            if (hasMarkers(doc)) {
                getTrailingParagraph().paint(doc, gc);
            }
        } else {
            super.paint(doc, gc);
        }
    }
    
    /**
     * Draws this ListBlock clipped to a specified selection range.
     * 
     * @param doc document for which rendering is performed
     * @param gc graphics device context used for rendering
     * @param start start position in underlying document model
     * @param end end position in underlying document model
     */
    
    @Override
    public final void paintRange(DocumentSession doc, Graphics2D gc, TextPosition start, TextPosition end) {
        // Both ends are inclusive. A block starting at 10 with length 5 covers 10 to 14, and it is
        // drawn if the range touches any of them.
        if (end.getOffset() >= getOffset() && start.getOffset() <= getOffset() + getLength() - 1) {
            if (doc.isWysiwyg()) {
                for (int i = 0; i < childCount(); ++i) {
                    final Node2 node;

                    if ((node = childAt(i)) instanceof LabelBlock) {
                        // Items are expected in ascending offset order. Once one starts past the
                        // range end, no later item can overlap, so drawing stops.
                        if (node.getOffset() > end.getOffset()) {
                            return;
                        } else if (node.getOffset() + node.getLength() > start.getOffset()) {
                            // Reached only when the item ends after the range start, that is, when
                            // it overlaps the range.
                            if (!markers.isEmpty()) {
                                final TextMarkerElement marker = markers.get(i);
                                marker.paintRange(doc, gc, start, end);
                            }
                            
                            if (node instanceof Decorator) {
                                ((Decorator)node).paintRange(doc, gc, start, end);
                            }
                        }
                    }
                }
            } else {
                super.paintRange(doc, gc, start, end);
            }
        }
    }
}
