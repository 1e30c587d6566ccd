package ca.melrara.html.element;

import ca.melrara.element_handler.ElementHandler;
import ca.melrara.layout.element.AlignedImageElement;
import ca.melrara.layout.element.BaseElement;
import ca.melrara.layout.element.LayoutState;
import ca.melrara.layout.element.RootBlock;
import ca.melrara.layout.element.SequenceElement;
import ca.melrara.layout.element.TextRun;
import ca.melrara.plugin.AppInfo;
import ca.melrara.plugin.DocumentSession;
import ca.melrara.richtext.block.ContentNode;
import ca.melrara.richtext.block.Layoutable;
import ca.melrara.richtext.block.Node2;
import ca.melrara.richtext.block.Paragraph;
import ca.melrara.style.StyleAttributes;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.ResourceBundle;

/**
 * Represents inline quotations.
 */

public final class QuoteBlock extends ContentNode {
    
    /**
     * Quote glyphs are read once, at class load, from the locale's bundle. A missing key makes
     * class initialization fail.
     */
    private final static String openQuote;
    private final static String closeQuote;
    static {
        final ResourceBundle bundle = ResourceBundle.getBundle("CodexBundle", AppInfo.locale);
        openQuote = bundle.getString("quote.open");
        closeQuote = bundle.getString("quote.close");
    }
    
    /**
     * Constructor for a QuoteBlock.
     *
     * @param handler file type adapter within the parent document
     */

    public QuoteBlock(ElementHandler handler) {
        super(handler);
    }
    
    /**
     * Performs layout of the contents for this QuoteBlock node in WYSIWYG mode.
     *
     * @param state layout state used for definition of existing layout boxes
     * @param origin origin for this paragraph
     * @param indent text indent for initial line of paragraph
     */

    @Override
    public final void layout(LayoutState state, Point origin, int indent) {
        if (state.getDocument().isWysiwyg()) {
            layoutQuote(state, origin, indent, true);
        } else {
            super.layout(state, origin, indent);
        }
    }
    
    /**
     * Redoes the layout of this QuoteBlock node without recomposing its children;
     * a dirty node gets a full layout instead.
     *
     * @param state layout state used for definition of existing layout boxes
     * @param origin origin for this paragraph
     * @param indent text indent for initial line of paragraph
     */

    @Override
    public final void relayout(LayoutState state, Point origin, int indent) {
        if (isDirty()) {
            layout(state, origin, indent);
        } else {
            if (state.getDocument().isWysiwyg()) {
                layoutQuote(state, origin, indent, false);
            } else {
                super.relayout(state, origin, indent);
            }
        }
    }
    
    /**
     * Performs layout of the contents for this QuoteBlock node.
     *
     * @param state layout state used for definition of existing layout boxes
     * @param origin origin for this paragraph
     * @param indent text indent for initial line of paragraph
     * @param compose true to update layout objects for the first time,
     * false to redraw
     */
    
    private void layoutQuote(LayoutState state, Point origin, int indent, boolean compose) {

        // With no matching content the block is not laid out, but it is still marked clean, so the
        // inline pass will not force another full layout.
        if (countMatching() == 0) {
            clearDirty();
            return;
        }

        final DocumentSession doc = state.getDocument();
        final StyleAttributes style = getStyle(doc);      
        setPosition(origin);
        setAvailableWidth(state.getRightLimit() - origin.x);
        state.pushState(style, origin, indent);
        
        state.startNewLine();

        if (style != null) {
            state.moveCursor(0, style.getPaddingTop());
        }

        // A new sequence is built on every call, redraws included. Only the children choose
        // between compose and composeAgain.
        layoutBox = new SequenceElement(this);
        
        // Process open quote glyph.
        
        if (hasMarkers(doc)) {
            // In markup mode the leading paragraph mark replaces the opening quote glyph.
            final AlignedImageElement leadMarker = getLeadingParagraph();
            state.addBlock(leadMarker, leadMarker.getWidth(), leadMarker.getHeight(), 0);
            layoutBox.addChild(leadMarker);
        } else { // non-markup mode
            // Outside markup mode the glyph is an ordinary text run, and its advance is used as
            // its width.
            final TextRun openRun = new TextRun(this, openQuote, getOffset());
            openRun.compose(state);
            state.addBlock(openRun, openRun.getAdvance(), openRun.getAscent(), openRun.getDescent());
            layoutBox.addChild(openRun);
        }
        
        // Process quotation.
        
        state.pushState(style, state.getCursor(), state.getRemainingWidth());
        
        // The quotation continues from the cursor after the opening glyph. Its state is popped
        // after the closing glyph.
        for (int i = 0; i < childCount(); ++i) {
            final Node2 node = childAt(i);
            
            BaseElement nodeLayout = null;
            
            if (node instanceof Layoutable) {
                nodeLayout = ((Layoutable)node).toElement(doc, compose);
            } else if (node instanceof Paragraph) {
                // Plain paragraphs without a layout builder of their own are wrapped in a
                // RootBlock.
                nodeLayout = new RootBlock((Paragraph)node);
            }
            
            if (nodeLayout != null) {
                layoutBox.addChild(nodeLayout);
                
                if (compose) {
                    nodeLayout.compose(state);
                } else {
                    nodeLayout.composeAgain(state);
                }
            }
        }


        // Process close quote glyph.
        
        if (hasMarkers(doc)) {
            final AlignedImageElement trailMarker = getTrailingParagraph();
            state.addBlock(trailMarker, trailMarker.getWidth(), trailMarker.getHeight(), 0);
            layoutBox.addChild(trailMarker);
        } else {
            // This mirrors the opening glyph, so markup mode and text mode each add a matching
            // pair.
            final TextRun closeRun = new TextRun(this, closeQuote, getOffset());
            closeRun.compose(state);
            state.addBlock(closeRun, closeRun.getAdvance(), closeRun.getAscent(), closeRun.getDescent());
            layoutBox.addChild(closeRun);
        }
        
        // The last line is ended before popping, so the outer cursor continues below the
        // quotation.
        state.startNewLine();
        state.popState();
        
        // Compute bounding rectangle of composed lines.
        
        Rectangle bounds = null;
        
        // The union of all line regions is taken; its width becomes the content width.
        for (Rectangle lineBound : layoutBox.getRegions(doc)) {
            if (bounds == null) {
                bounds = new Rectangle(lineBound);
            } else {
                bounds.add(lineBound);
            }
        }
        
        if (style != null && doc.isWysiwyg()) {
            state.moveCursor(0, style.getPaddingBottom());
        }
        
        setWidth(bounds.width);
        // Height includes both paddings, because the bottom padding is applied first.
        setHeight(state.getCursor().y - origin.y);
        state.popState();
        
        clearDirty();
    }
}
