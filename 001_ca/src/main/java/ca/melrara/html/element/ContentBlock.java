package ca.melrara.html.element;

import ca.melrara.plugin.DocumentSession;
import ca.melrara.editor.TransferFlowLoader;
import ca.melrara.caret.TextPosition;
import ca.melrara.richtext.block.Decorator;
import ca.melrara.richtext.block.LayoutElement;
import ca.melrara.richtext.block.Node2;
import ca.melrara.richtext.block.Paragraph;
import ca.melrara.style.StyleAttributes;
import ca.melrara.layout.element.AlignedImageElement;
import ca.melrara.layout.element.LayoutState;
import ca.melrara.layout.element.TextMarkerElement;
import ca.melrara.element_handler.ElementHandler;

import java.awt.Graphics2D;
import java.awt.Point;
import java.util.ListIterator;

/**
 * A list item block. In WYSIWYG mode it lays out its label (the tag supplied
 * by the layout state) followed by its child elements.
 */
public final class ContentBlock extends Paragraph {
    /**
     * Null until a layout finds a tag in the layout state.
     */
    private TextMarkerElement label = null;

    ///////////////////
    // CONSTRUCTOR
    ///////////////////

    /**
     * Constructs the new ContentBlock with the provided information
     *
     * @param handler the element handler for this list-item block element
     */
    public ContentBlock(ElementHandler handler) { super(handler); }
    
    ///////////////////
    // PAGINATION
    ///////////////////

    @Override
    public final void layout(LayoutState state, Point start, int intendedate){
    	if (state.getDocument().isWysiwyg()){
    		layoutRow(state, start, intendedate, true);
    	}else{
    		super.layout(state, start, intendedate);
    	}        
    }

    @Override
    public final void relayout(
      LayoutState state, Point currentPoint,  int amountLaidOut)
    {
        if ( this.isExpanded() )
            this.layout(state, currentPoint, amountLaidOut);
        else if ( state.getDocument().isWysiwyg() )
            this.layoutRow(state, currentPoint, amountLaidOut, false);
        else
            super.relayout(state, currentPoint, amountLaidOut);
    }

    private void layoutRow(LayoutState state, Point start, int intendedate, boolean shouldBuilt){
        DocumentSession document = state.getDocument();

        /* Set the location */
        StyleAttributes style = getStyle(document);
        String labelTag;

        // A forward layout rebuilds the label whenever the state has a tag, while a reverse layout
        // builds it only if none exists. The label is laid out below only if the state has
        // supplied a tag at least once.
        if ( ( shouldBuilt ) || (this.label == null) ) {
            if ((labelTag = state.getTag()) != null)
              this.label = new TextMarkerElement(this, labelTag,
                    state.getMarkerIndent(), this.getOffset());
        }

        this.setPosition(start);
        this.setAvailableWidth(state.getRightLimit() - start.x);
        state.pushState(style, start, intendedate);
        state.startNewLine();

        /* Add top padding if wysiwyg mode is enabled */
        if(style != null && document.isWysiwyg()) {
            state.moveCursor(0, style.getPaddingTop());
        }

        int maxWidth = 0;

        if(hasMarkers(document)) {
            /* Add the leading marker block */
            AlignedImageElement leadingPara = this.getLeadingParagraph();
            state.addBlock(leadingPara, leadingPara.getWidth(), leadingPara.getHeight(), 0);
            state.startNewLine();
            maxWidth = leadingPara.getWidth();
        }

        // 1.5 - Lay out the label
        if (this.label != null) {
        if ( shouldBuilt )
            this.label.compose(state);
        else
            this.label.composeAgain(state);
        // The label is added with zero width. Children are moved right by the marker indent
        // instead, so the label sits in that indent.
        state.addBlock(this.label, 0, this.label.getAscent(), this.label.getDescent());
        }
        
        Point contentStart = state.getCursor();
        contentStart.translate(state.getMarkerIndent(), 0);
        // Children are laid out in a nested state narrowed by the indent. It is popped once all
        // children are done.
        state.pushState(style, contentStart, state.getRemainingWidth() - state.getMarkerIndent());

        // 2 - Add children to our compositor
        for(ListIterator it = childIterator(); it.hasNext();) {
            Node2 child = (Node2) it.next();
            if(!(child instanceof LayoutElement))
                continue;
            if (shouldBuilt)
                ((LayoutElement) child).layout(state, state.getCursor(),
                        state.getRemainingWidth());
            else
                ((LayoutElement) child).relayout(state, state.getCursor(),
                        state.getRemainingWidth());

            // The width includes the indent, so the block covers both the label column and the
            // content.
            maxWidth = Math.max(maxWidth, child.getWidth(document) + state.getMarkerIndent());
        }
        state.popState();

        if(hasMarkers(document)) {
            /* Add the trailing marker block */
            AlignedImageElement trailingPara = this.getTrailingParagraph();
            state.addBlock(trailingPara, trailingPara.getWidth(), trailingPara.getHeight(), 0);
            state.startNewLine();
            maxWidth = Math.max(maxWidth, trailingPara.getWidth());
        }

        this.setWidth(maxWidth);

        if(style != null && document.isWysiwyg()) {
            state.moveCursor(0, style.getPaddingBottom());
        }
        
        // The height is the distance the cursor moved, including the padding and the marker
        // blocks.
        this.setHeight(state.getCursor().y - start.y);
        
        state.popState();

        /* Clear the dirty flag */
        this.clearDirty();
    }

    @Override
    public final void paint(DocumentSession document, Graphics2D graphics) {
        /* Use the default rendering when the document is not in WYSIWYG mode */
        if(!document.isWysiwyg()) {
            super.paint(document, graphics);
            return;
        }

        if(hasMarkers(document))
            this.getLeadingParagraph().paint(document, graphics);

        if(label != null)
            label.paint(document, graphics);

        // Draw all content decorators of this block
        for(int i = 0; i < childCount(); ++i) {
            Node2 child = childAt(i);
            // Only content nodes that are Decorators are drawn; other children are skipped.
            if(!(TransferFlowLoader.isContentNode(child) && (child instanceof Decorator)))
                continue;
            ((Decorator) child).paint(document, graphics);
        }

        if(hasMarkers(document))
            this.getTrailingParagraph().paint(document, graphics);
    }
    
    /**
     * Paints the highlighted contents of this ContentBlock. The contents are
     * painted only when the highlighted range overlaps this block.
     */
    @Override
    public final void paintRange(DocumentSession document, Graphics2D graphics, TextPosition start, TextPosition end) {
        /* Nothing to paint outside the range */
        if(end.getOffset() < this.getOffset() ||
           start.getOffset() > this.getOffset() + this.getLength() - 1)
            return;

        /* Use the default rendering when not in WYSIWYG mode */
        if(!document.isWysiwyg()) {
            super.paintRange(document, graphics, start, end);
            return;
        }

        /* Render */
        if(hasMarkers(document) && start.getOffset() < this.getOffset())
            this.getLeadingParagraph().paint(document, graphics);

        // The label is drawn only when the range starts at or before this block's offset.
        if(this.label != null && start.getOffset() <= this.getOffset())
            label.paint(document, graphics);

        for(int i = 0; i < this.childCount(); ++i) {
            Node2 child = this.childAt(i);
            // The children are expected in offset order, so the scan stops at the first child
            // starting after the range.
            if(child.getOffset() > end.getOffset())
                break;
            if(child.getOffset() + child.getLength() <= start.getOffset())
                continue;
            if(child instanceof Decorator) {
                ((Decorator) child).paintRange(document, graphics, start, end);
            }
        }

        if(hasMarkers(document) && end.getOffset() >= this.getOffset() +
                this.getLength())
            this.getTrailingParagraph().paint(document, graphics);
    }

    /**
     * Performs neccessary actions when the layout of this block has moved.
     *
     * @param document the DocumentSession containing this node
     * @param distance the amount and direction of movement
     */
    @Override
    public final void shift(DocumentSession document, int distance) {
        super.shift(document, distance);
        // The label is not a child, so it has to be shifted separately.
        if(label != null)
            label.shift(document, distance);
    }
}
