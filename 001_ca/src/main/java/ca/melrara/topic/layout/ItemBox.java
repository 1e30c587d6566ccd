package ca.melrara.topic.layout;

import ca.melrara.widget.toggle.TopicIconBase;
import ca.melrara.widget.toggle.ToggleIcon;
import ca.melrara.widget.toggle.ExpandIcon;
import ca.melrara.widget.toggle.CollapseIcon;
import ca.melrara.widget.toggle.CollapsedTopicIcon;
import ca.melrara.widget.toggle.ExpandedTopicIcon;
import ca.melrara.widget.toggle.IconEvent;
import ca.melrara.widget.toggle.IconListener;
import ca.melrara.widget.base.SelectionEvent;
import ca.melrara.layout.element.AlignedImageElement;
import ca.melrara.layout.element.LayoutState;
import ca.melrara.layout.element.TextParagraph;
import ca.melrara.richtext.block.Paragraph;
import ca.melrara.richtext.block.PlaceholderLookup;
import ca.melrara.richtext.block.Node2;
import ca.melrara.richtext.block.Decorator;
import ca.melrara.richtext.block.LayoutElement;
import ca.melrara.caret.TextPosition;
import ca.melrara.caret.HighlightRect;
import ca.melrara.richtext.layout.item.PlacedNode;
import ca.melrara.richtext.layout.item.RangeItem;
import ca.melrara.plugin.DocumentSession;
import ca.melrara.editor.LinkListener;
import ca.melrara.editor.ModelChangeEvent;
import ca.melrara.element_handler.ElementHandler;

import java.awt.Graphics2D;
import java.awt.Point;
import java.net.URI;
import java.util.ListIterator;
import java.util.Vector;

public class ItemBox

    extends Paragraph
    implements IconListener, LinkListener {

    /**
     * Read once when the class loads, falling back to 5 when the property is absent.
     */
    private static final int ICON_GAP = ca.melrara.plugin.SupportProperties.instance().getInt("codex.iconGap", 5);
    private static final int MARKER_SIZE = ExpandedTopicIcon.getBaseWidth();
    private static final int ROW_HEIGHT = ExpandIcon.getBaseWidth();
    /**
     * Horizontal run taken by the toggle icon and trailing marker plus their gaps. Layout moves
     * the cursor left by this much so both sit before the item's position. With the default gap of
     * 5 it is both icon widths plus 10.
     */
    public static final int ITEM_HEIGHT = ROW_HEIGHT + ICON_GAP + MARKER_SIZE + ICON_GAP;
    protected boolean needsRedraw = false;
    private TextParagraph caption = null;
    /**
     * Holds the state the user picked and survives layouts. The collapsed field is recomputed on
     * every layout and is true only while a toggle icon is shown and this is false.
     */
    private boolean expanded = true;
    private boolean collapsed = false;
    private ToggleIcon collapsedIcon = null;
    private ToggleIcon expandedIcon = null;
    private ToggleIcon currentIcon = null;
    private TopicIconBase trailer = null;

   /*-- public methods ----------------------------------------------------------------------------------------------*/

    public ItemBox(ElementHandler handler) {
        super(handler);
        // onIconEvent compares the event source against this icon. A click on it expands the box,
        // and a click on any other icon collapses it.
        collapsedIcon = new ExpandIcon(this); // icon used when box is collapsed
        expandedIcon  = new CollapseIcon(this); // icon used when box is expanded
    }

    /**
     * Subclasses supply the marker shown when there are no matching children. Null makes layout
     * leave an equal blank space instead.
     */
    protected TopicIconBase createTrailer() {
        return null;
    }

    /**
     * Refreshes the content of this item before it is laid out. Does nothing by default.
     *
     * @param document The currently active document.
     */
    protected void refresh(DocumentSession document) {
    }

    /**
     * Gets the optional caption text from an expandable item box element.
     *
     * @return The caption text or null
     */
    public String getCaptionText() {
        return null;
    }

     /**
     * Compute the location and size of this object and its descendents for display on the topic canvas.
     *
     * @param  state The LayoutState object to keep track of the laid out elements.
     * @param  position The location where this object should be rendered at.
     * @param  width The available width to render this object in.
     * @param event The original edit operation that prompted this layout.
     */
    @Override
    public final void layout(LayoutState state, Point position, int width,
        ModelChangeEvent event) {

        // The change event is not used; this is the same as a plain layout.
        layout(state, position, width);
    }

    /**
     * Compute the location and size of this object and its descendents for display on the topic canvas.
     *
     * @param state The LayoutState object to keep track of the laid out elements.
     * @param position The location where this object should be rendered at.
     * @param width The available width to render this object in.
     */
    @Override
    public final void layout(LayoutState state, Point position, int width) {
        layoutItem(state, position, width, true);
    }

    /**
     * Compute the location and size of this object and its descendents for display on the topic canvas.
     *
     * @param state The LayoutState object to keep track of the laid out elements.
     * @param position The location where this object should be rendered at.
     * @param width The available width to render this object in.
     */
    @Override
    public final void relayout(LayoutState state, Point position, int width) {
        // A deferred box gets a full layout. Otherwise the existing caption is composed again and
        // children are relaid out.
        layoutItem(state, position, width, isExpanded());
    }

    /**
     * Compute the location and size of this object and its descendents for display on the topic canvas.
     *
     * @param state The LayoutState object to keep track of the laid out elements.
     * @param position The location where this object should be rendered at.
     * @param width The available width to render this object in.
     * @param layout True to lay out the content afresh, false to relayout it.
     */
    private void layoutItem(LayoutState state, Point position, int width, boolean layout) {

        DocumentSession document = state.getDocument();
        boolean leading = hasMarkers(document);

        setPosition(position);
        // Available width is measured to the state's baseline rather than taken from the width
        // argument.
        setAvailableWidth(state.getRightLimit() - position.x);
        state.pushState(null, position, width);
        // The flag is cleared before refresh runs, so each request refreshes once.
        if (needsRedraw) {
            needsRedraw = false;
            refresh(document);
        }
        if(layout) {
            // The caption is rebuilt only on a full layout. A relayout keeps the previous caption
            // object and its text.
            caption = null;
            String text;

            if((text = getCaptionText()) != null && text.length() > 0) {
                caption = new TextParagraph(this, text, true);
            }
            else { // check if a placeholder is required
                String placeholder;

                // A ghosted placeholder is offered only for non-leading boxes that have no caption
                // text.
                if(!leading && (placeholder = PlaceholderLookup.getInstance().placeholderFor(this)) != null) {
                    caption = new TextParagraph(this, placeholder, true);
                    caption.setGhosted(true);
                }
            }
        }
        // Reset on every pass. A box with no matching children never counts as collapsed, whatever
        // expanded holds.
        currentIcon = null;
        collapsed   = false;
        int totalWidth = 0;

        if(leading) {
            AlignedImageElement leadingParagraph = getLeadingParagraph();

            state.addBlock(leadingParagraph, leadingParagraph.getWidth(), leadingParagraph.getHeight(), 0);
            if(caption == null) {
                // Without a caption the leading image gets its own line. A caption would otherwise
                // follow on the same line.
                state.startNewLine(); // caption is on same line otherwise
            }
            totalWidth = leadingParagraph.getWidth();
            trailer = null;
        }
        else {
            // Steps back by the icon run so the toggle and marker occupy space before the
            // position.
            state.moveCursor(-ITEM_HEIGHT, 0);
            if(countMatching() > 0) {
                currentIcon = expanded ? expandedIcon : collapsedIcon;
                collapsed   = !expanded;
                currentIcon.compose(state);
                state.moveCursor(ICON_GAP, 0);
                totalWidth = currentIcon.getWidth() + ICON_GAP;

                // The trailer is replaced only when its kind must change, so the same icon object
                // is kept across layouts.
                if(collapsed && !(trailer instanceof CollapsedTopicIcon)) {
                    trailer = new CollapsedTopicIcon(this);
                }
                else if(!collapsed && !(trailer instanceof ExpandedTopicIcon)) {
                    trailer = new ExpandedTopicIcon(this);
                }
            }
            else {
                trailer = createTrailer();
            }

        }
        if(!leading) {
            // Each missing icon is replaced by blank space of the same width, so captions line up
            // whether or not icons are present.
            if(currentIcon == null) { // nothing to 'expand' so move over to leave space
                state.moveCursor(ROW_HEIGHT + ICON_GAP, 0);
            }
            if(trailer == null) { // nothing to indicate kind of item - move over to leave space
                state.moveCursor(MARKER_SIZE + ICON_GAP, 0);
            }
            else { // allocate container for trailing marker
                trailer.compose(state);
                state.moveCursor(ICON_GAP, 0);
                totalWidth += trailer.getWidth() + ICON_GAP;
            }
        }
        if(caption != null) {
            state.pushAttributes(getStyle(document));
            if(layout) {
                caption.compose(state);
            }
            else {
                caption.composeAgain(state);
            }
            state.popAttributes();
            state.startNewLine();
        }
        else if(currentIcon != null || trailer != null) {
            state.startNewLine();
        }
        // Children are shifted right by the state's indent, and their width is reduced by the same
        // amount.
        int indent = state.getIndent(); // indent contained items after icon
        Point cursor = state.getCursor();

        if(indent != 0) {
            cursor.translate(indent, 0);
        }
        state.pushState(null, cursor, state.getRemainingWidth() - indent);

        // Children of a collapsed box are not laid out, so their earlier positions are left as
        // they were.
        if(!collapsed) {
            ListIterator iterator = childIterator();

            while(iterator.hasNext()) {
                Node2 child;

                if(((child = (Node2)iterator.next()) instanceof LayoutElement)) {
                    if(layout) {
                        ((LayoutElement)child).layout(state, state.getCursor(), state.getRemainingWidth());
                    }
                    else {
                        ((LayoutElement)child).relayout(state, state.getCursor(), state.getRemainingWidth());
                    }
                    // Width is the larger of the icon run and the widest child plus indent. For
                    // example, an icon run of 40 and a child of 100 with indent 20 gives 120.
                    totalWidth = Math.max(totalWidth, child.getWidth(document) + indent);
                }
            }
        }
        state.popState();

        if(leading) {
            AlignedImageElement trailingParagraph = getTrailingParagraph();

            state.addBlock(trailingParagraph, trailingParagraph.getWidth(), trailingParagraph.getHeight(), 0);
            state.startNewLine();
            totalWidth = Math.max(totalWidth, trailingParagraph.getWidth());
        }
        setWidth(totalWidth);
        // Height is the vertical distance the cursor travelled, covering the caption line and all
        // child lines.
        setHeight(state.getCursor().y - position.y);
        state.popState();
        clearDirty();
    }

    /**
     * Draws this node to the specified graphics context.
     *
     * @param  document The currently active document.
     *
     * @param  graphics The graphics context to render content to.
     */
    @Override
    public final void paint(DocumentSession document, Graphics2D graphics) {

        // A leading block draws its image in place of the toggle icon. The trailer is drawn
        // whenever one is set.
        if(hasMarkers(document)) {
            getLeadingParagraph().paint(document, graphics);
        }
        else if(currentIcon != null) {
            currentIcon.paint(document, graphics);
        }
        if(trailer != null) {
            trailer.paint(document, graphics);
        }
        if(caption != null) {
            caption.paint(document, graphics);
        }
        if(!collapsed) {

        // Only Decorator children paint themselves here.
        for (int index = 0; index < childCount(); index++) {
            Node2 child;

            if ((child = childAt(index)) instanceof Decorator) {
                ((Decorator) child).paint(document, graphics);
            }
        }
        }
        if(hasMarkers(document)) {
            getTrailingParagraph().paint(document, graphics);
        }
    }

    /**
     * Draws the range of nodes between the specified start and end offsets to the given graphics context.
     *
     * @param  document The currently active document.
     *
     * @param  graphics The graphics context to render content to.
     *
     * @param  begin The caret position that is the start of the range of objects to draw.
     *
     * @param  end The caret position that is the end of the range of objects to draw.
     */
    @Override
    public final void paintRange(DocumentSession document, Graphics2D graphics, TextPosition begin, TextPosition end) {

        // Skipped unless the range overlaps this box's text span. While collapsed, the length is
        // 0, which narrows the test.
        if(end.getOffset() >= getOffset() && begin.getOffset() <= getOffset() + getLength() -1) {
            // The leading image is drawn only when the range starts before this box. The trailing
            // image is drawn only when the range reaches past its end.
            if(hasMarkers(document) && begin.getOffset() < getOffset()) {
                getLeadingParagraph().paint(document, graphics);
            }
            if(caption != null) {
                caption.paintRange(document, graphics, begin, end);
            }
            if(!collapsed) {
                Node2 child;

                // Children are in offset order, so the loop stops at the first child that starts
                // after the range end.
                for(int i = 0; i < childCount() && (child = childAt(i)).getOffset() <= end.getOffset(); i++) {
                    if(child.getOffset() + child.getLength() > begin.getOffset() && (child instanceof Decorator)) {
                        ((Decorator)child).paintRange(document, graphics, begin, end);
                    }
                }
            }
            if(hasMarkers(document) && end.getOffset() >= (getOffset() + getLength())) {
                getTrailingParagraph().paint(document, graphics);
            }
        }
    }

    /**
     * Shifts the computed position of this node and all of its children by the specified delta value.
     *
     * @param document The currently active document.
     *
     * @param delta The amount to adjust this node y-position.
     */
    @Override
    public final void shift(DocumentSession document, int delta) {

        super.shift(document, delta);
        // Both images are shifted together, gated on the trailing one being present.
        if(getTrailingParagraph() != null) {
            getLeadingParagraph().shift(document, delta);
            getTrailingParagraph().shift(document, delta);
        }
        if(caption != null) {
            caption.shift(document, delta);
        }
        // Both toggle icons are shifted, not only the current one, so the other is in place when a
        // toggle swaps them.
        expandedIcon.shift(document, delta);
        collapsedIcon.shift(document, delta);
        if(trailer != null) {
            trailer.shift(document, delta);
        }
    }

    /**
     * Tests the given absolute point to determine if it is within the control section of this parent node where the
     * leading icon and the like would be rendered.
     *
     * @param document The currently active document.
     *
     * @param location The view relative point where was 'clicked'.
     *
     * @return A reference to the object within this node that was probed or null.
     */
    @Override
    public final PlacedNode hitTest(DocumentSession document, Point location) {

        PlacedNode hitted;

        // Hit order is the toggle icon, then the children unless collapsed, then the caption. The
        // trailer is never hit.
        if(!hasMarkers(document) && currentIcon != null && (hitted = currentIcon.hitTest(document, location)) != null) {
            return hitted;
        }
        if(!collapsed && (hitted = super.hitTest(document, location)) != null) {
            return hitted;
        }
        if(caption != null && (hitted = caption.hitTest(document, location)) != null) {
            return hitted;
        }
        return null;
    }

    /**
     * Gets a group of screen regions that correspond to the given range of characters - used to compute the selection
     * highlight or provide caret placement.
     *
     * @param  document The currently open document.
     *
     * @param  begin The starting point where the probe should start from.
     *
     * @param  end The ending point that the probe should stop at.
     *
     * @param  left A value in graphics coordinates that specifies the left edge of a vertical range to include in a
     * highlight region.
     *
     * @param  right A value in graphics coordinates that specifies the right edge of a vertical range to include in a
     * highlight region.
     *
     * @return A vector of rectangular regions and/or line segments or null if there are no visible elements within
     * the range.
     */
    @Override
    public final Vector<HighlightRect> getRangeRegions(DocumentSession document, TextPosition begin, TextPosition end, int left, int right) {

        Vector<HighlightRect> regions = null;

        // A collapsed box yields null, so hidden content gets no highlight.
        if(!collapsed) {
            regions = super.getRangeRegions(document, begin, end, left, right);
        }
        return regions;
    }

    /**
     * Gets a RangeItem object that represents a logical point within the hierarchy of layout elements.
     *
     * @param  document The currently open document.
     *
     * @param  position A caret position that is used to probe the layout
     * structure.
     *
     * @return A reference to a Range object or null if the specified caret
     * position is outside of this view.
     */
    @Override
    public final RangeItem findOffsetBox(DocumentSession document, TextPosition position) {

        if(!collapsed) {

            // Returns null for positions outside this box. Otherwise the first child that resolves
            // the position wins.
            if(position.getNextOffset() < getOffset() || position.getIndex() > getOffset() + getLength()) {
                return null;
            }

            for(int i = 0; i < childCount(); i++) {
                Node2 child;
                RangeItem rangeItem;

                if((rangeItem = (child = childAt(i)).findOffsetBox(document, position)) != null) {
                    return rangeItem;
                }
            }
        }
        return null;
    }

    /**
     * Called when a hyper link is clicked by the user.
     *
     * @param uri      The target URI that is linked to.
     * @param location An optional location value.
     */
    @Override
    public void onLink(URI uri, String location) {
    }

    /**
     * Called when the user selects an icon that toggles a cell image.
     *
     * @param iconEvent The event that was generated by the toggle icon control.
     */
    @Override
    public final void onIconEvent(IconEvent iconEvent) {

        int priorLength = getLength();

        expanded = iconEvent.getSource() == collapsedIcon;
        collapsed = !expanded;

        // Measured after collapsed has changed, because getLength returns 0 while collapsed.
        // Expanding a 40-character body reports 40, and collapsing it reports -40.
        int currentLength = getLength();

        // The event carries 3 when expanding and 2 when collapsing.
        markDirty(new SelectionEvent(this, (expanded ? 3 : 2), (currentLength - priorLength)));
    }

    /**
     * Indicates whether this collapsible body has been collapsed.
     *
     * @return True when this node has been collapsed.
     */
    public final boolean isCollapsed() {
        return collapsed;
    }

    /**
     * Indicates whether this node should be included on a display update.
     *
     * @return True if this node is hidden and should not be displayed.
     */
    public final boolean isHidden() {
        // Hidden exactly when collapsed.
        return collapsed;
    }

    /**
     * Gets the text string that represents every character contained by this node and its children.
     *
     * @return A string that represents the text content for this node branch, empty when collapsed.
     */
    @Override
    public final String getTextContent() {
        // While collapsed, the children's text is left out of both content and length.
        if(collapsed) {
            return "";
        }
        return super.getTextContent();
    }

    /**
     * Returns the length of the text that is stored in this node and its children.
     *
     * @return The length of the text contained in this node and its children. This value is zero when the node is
     * collapsed.
     */
    @Override
    public final int getLength() {
        if(collapsed) {
            return 0;
        }
        return super.getLength();
    }
}
