package ca.melrara.html.element;

import ca.melrara.dita.DitaType;
import ca.melrara.element_handler.ElementHandler;
import ca.melrara.layout.element.AlignedImageElement;
import ca.melrara.layout.element.BaseElement;
import ca.melrara.layout.element.LayoutState;
import ca.melrara.layout.element.RootBlock;
import ca.melrara.layout.element.SequenceElement;
import ca.melrara.layout.element.TextMarkerElement;
import ca.melrara.layout.element.TextParagraph;
import ca.melrara.plugin.AppInfo;
import ca.melrara.plugin.DocumentSession;
import ca.melrara.richtext.block.ContentNode;
import ca.melrara.richtext.block.Layoutable;
import ca.melrara.richtext.block.Node2;
import ca.melrara.richtext.block.Paragraph;
import ca.melrara.richtext.block.PlaceholderLookup;
import ca.melrara.style.StyleAttributes;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.ResourceBundle;

/**
 * Represents notices and warnings.
 */

public final class NoteBlock extends ContentNode {

    
    /**
     * Label drawn before the note body. It always ends with a space, e.g. "Tip: ".
     */
    private String note = null;
    
    /**
     * Constructor for a NoteBlock.
     *
     * @param handler file type adapter for this node
     */

    public NoteBlock(ElementHandler handler) {
        super(handler);
        // Set at construction so the label exists before the first layout.
        setNoteText(getAttribute("type"), getAttribute("othertype"));
    }
    
    /**
     * Performs layout of the contents for this NoteBlock in WYSIWYG mode.
     *
     * @param state layout state used for definition of existing layout boxes
     * @param origin origin for this paragraph
     * @param indent text indent for initial line of paragraph
     */

    @Override
    public final void layout(LayoutState state, Point origin, int indent) {
        if (state.getDocument().isWysiwyg()) {
            layoutNote(state, origin, indent, true);
        } else {
            super.layout(state, origin, indent);
        }
    }
    
    /**
     * Redoes the layout of this NoteBlock without recomposing its children;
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
                layoutNote(state, origin, indent, false);
            } else {
                super.relayout(state, origin, indent);
            }
        }
    }
    
    /**
     * Updates layout for the contents of this NoteBlock.
     *
     * @param state layout state used for definition of existing layout boxes
     * @param origin origin for this paragraph
     * @param indent text indent for initial line of paragraph
     * @param compose true to execute composition for the first time,
     * false to redraw
     */
    
    private void layoutNote(LayoutState state, Point origin, int indent, boolean compose) {

        // With no matching content nothing is laid out, yet the dirty flag is cleared, so the
        // inline pass does not retry a full layout.
        if (countMatching() == 0) {
            clearDirty();
            return;
        }
        
        final DocumentSession doc = state.getDocument();
        setPosition(origin);
        setAvailableWidth(state.getRightLimit() - origin.x);
        state.pushState(getStyle(doc), origin, indent);
        state.startNewLine();
        // Rebuilt on every call. The compose flag only decides whether children compose or
        // recompose.
        layoutBox = new SequenceElement(this);
        
        // Display paragraph markers if in markup mode.
        
        if (hasMarkers(doc)) {
            final AlignedImageElement leadMarker = getLeadingParagraph();
            state.addBlock(leadMarker, leadMarker.getWidth(), leadMarker.getHeight(), 0);
            layoutBox.addChild(leadMarker);
        }

        // Display note type.
        
        final StyleAttributes style = doc.isWysiwyg() ? getStyle(doc) : null;
        // Top padding comes after the leading paragraph mark, so the mark sits above the padding.
        if (style != null) {
            state.moveCursor(0, style.getPaddingTop());
        }
        
        // The label is composed afresh on every pass, with zero indent, at the block's start
        // offset.
        final TextMarkerElement noteRun = new TextMarkerElement(this, note, 0, getOffset());
        noteRun.compose(state);
        state.addBlock(noteRun, noteRun.getAdvance(), noteRun.getAscent(), noteRun.getDescent());
        layoutBox.addChild(noteRun);
        
        final Point next = state.getCursor();
        // The body continues on the label's line, right after the label.
        state.pushState(getStyle(doc), next, state.getRemainingWidth());
        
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
        
        // Placeholder text is shown only in WYSIWYG mode, only for blank notes in documents that
        // are not plain XML, and only when the lookup returns one.
        if (doc.isWysiwyg() && doc.getDocument() != DitaType.XML && isBlank()) {
            final String ghostText = PlaceholderLookup.getInstance().placeholderFor(this);
            if (ghostText != null) {
                final TextParagraph ghost = new TextParagraph(this, ghostText, true);
                ghost.setGhosted(true);
                layoutBox.addChild(ghost);
                if (compose) {
                    ghost.compose(state);
                } else {
                    ghost.composeAgain(state);
                }
            }
        }
        
        if (hasMarkers(doc)) {
            final AlignedImageElement trailMarker = getTrailingParagraph();
            state.addBlock(trailMarker, trailMarker.getWidth(), trailMarker.getHeight(), 0);
            layoutBox.addChild(trailMarker);
        }
        
        state.startNewLine();
        // Pops the body state. The outer state stays in place for the bottom padding.
        state.popState();
        
        // Compute bounding rectangle of composed lines.
        
        Rectangle bounds = null;
        
        for (Rectangle lineBound : layoutBox.getRegions(doc)) {
            if (bounds == null) {
                bounds = new Rectangle(lineBound);
            } else {
                bounds.add(lineBound);
            }
        }
        
        // Width comes from the union of all line regions.
        setWidth(bounds.width);
        if (style != null) {
            state.moveCursor(0, style.getPaddingBottom());
        }
        // Height includes the bottom padding, because it is applied first.
        setHeight(state.getCursor().y - origin.y);
        
        state.popState();
        clearDirty();
    }
    
    /**
     * Updates the contents of this NoteBlock when an attribute value is changed.
     * When the type value changes to "other", incorporate the value of the
     * othertype property into the note text.
     *
     * @param name name of the attribute that was updated
     * @param value value to which attribute has been changed
     */
    
    @Override
    public final void applyAttribute(String name, Object value) {
        // The superclass handles the change first. Only the two note attributes are handled here;
        // other names are ignored. name must not be null, since switching on a null String throws.
        super.applyAttribute(name, value);

        switch (name) {
            case "type":
                // The new value is passed directly, and the other attribute is read from the node.
                setNoteText((String)value, getAttribute("othertype"));
                break;
                
            case "othertype":
            setNoteText(getAttribute("type"), (String)value);
            break;
        }
    }
    
    /**
     * Establishes the note text corresponding to a specified type.
     *
     * @param type note type selector
     * @param customType text to be used in case the note type is set to "other"
     */
    
    private void setNoteText(String type, String customType) {
        final ResourceBundle bundle;
        bundle = ResourceBundle.getBundle("CodexBundle", AppInfo.locale);
        
        String value;
        try {
            // A null type looks up "note.null". Any lookup failure falls back to "Note:".
            value = bundle.getString("note." + type);
        } catch (Exception e) {
            value = "Note:"; // fallback for a missing resource
        }
        
        // The custom text is used only for type "other" with a non-empty othertype. For example,
        // "Tip" gives "Tip: ".
        if ("other".equals(type) && customType != null && customType.length() > 0) {
            note = customType + ":";
        } else {
            note = value;
        }
        
        // The trailing space separates the label from the note body.
        note += " ";
    }
}
