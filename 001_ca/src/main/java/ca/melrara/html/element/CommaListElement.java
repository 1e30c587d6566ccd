/*
 * Lays out a content node whose children appear as a comma-separated list when the session is in
 * WYSIWYG mode, and otherwise defers to the inherited ContentNode layout. Both layout and relayout
 * route into layoutItems, and the only difference is whether each child element is composed from
 * scratch or recomposed. layoutItems opens with a name label or a leading marker and lays each
 * child out after a localized separator. In XML mode it closes with a trailing marker, and it then
 * sizes this node from the union of the regions its layout box reports. The separator string is
 * built once, when the class loads, from the CodexBundle resource bundle for the application
 * locale.
 */
package ca.melrara.html.element;

import ca.melrara.element_handler.ElementHandler;
import ca.melrara.layout.element.AlignedImageElement;
import ca.melrara.layout.element.BaseElement;
import ca.melrara.layout.element.LayoutState;
import ca.melrara.layout.element.RootBlock;
import ca.melrara.layout.element.TextMarkerElement;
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
 * A Handler for comma separated elements.
 *
 */
public final class CommaListElement extends ContentNode {


    /** The comma separator includes a trailing space. */
    private static final String separator;

    static {
        // The bundle lookup runs in a static initializer, so a missing bundle or key makes class
        // loading fail rather than a single layout call.
        ResourceBundle bundle =
            ResourceBundle.getBundle("CodexBundle", AppInfo.locale);
        // The comma text comes from the keywords.comma key and gets a trailing space appended, so
        // consecutive items read "a, b" rather than "a,b".
        separator = bundle.getString("keywords.comma") + ' ';
    }

    /**
     * Constructor.
     * @param handler The handler for this element.
     */
    public CommaListElement(final ElementHandler handler) {
        super(handler);
    }

    @Override
    public final void layout(final LayoutState state, final Point point,
                                final int indent) {
        // Only WYSIWYG mode gets the custom list layout; any other mode keeps the parent class's
        // default node layout.
        if (state.getDocument().isWysiwyg()) {
            layoutItems(state, point, indent, true);
        } else {
            super.layout(state, point, indent);
        }
    }

    @Override
    public final void relayout(final LayoutState state, final Point point,
                              final int indent) {
        // An expanded node always falls back to a full layout, so its children are composed rather
        // than recomposed.
        if (isExpanded()) {
            layout(state, point, indent);
            return;
        }

        if (state.getDocument().isWysiwyg()) {
            // Passing false makes each child element go through composeAgain instead of compose.
            layoutItems(state, point, indent, false);
        } else {
            super.relayout(state, point, indent);
        }
    }

    
    /**
     * Layout just the children.
     * @param state The current layout state.
     * @param point The top left corner.
     * @param indent The current left indent.
     * @param compose <strong>true</strong> to do a full compose.
     */
    private void layoutItems(final LayoutState state, final Point point,
                             final int indent, final boolean compose) {

        DocumentSession session = state.getDocument();

        StyleAttributes style = getStyle(session);

        setPosition(point);
        // Available width is the distance from this node's left edge to the state's right limit.
        setAvailableWidth(state.getRightLimit() - point.x);

        // This outer state carries the node's style and indent and is popped last, after the
        // height has been measured from the cursor.
        state.pushState(style, point, indent);
        state.startNewLine();
        if (style != null) {
            // Top padding moves the cursor down before anything is placed, so it is counted in the
            // height computed at the end.
            state.moveCursor(0, style.getPaddingTop());
        }

        // A fresh layout box is built on every pass, so elements added on an earlier pass are
        // discarded.
        layoutBox = new ca.melrara.layout.element.SequenceElement(this);

        // In XML mode the list is framed by start and end marker images instead of a text label,
        // and no separators are drawn between items.
        boolean isXml = hasMarkers(session);
        if (isXml) {
            AlignedImageElement child = getLeadingParagraph();
            state.addBlock(child, child.getWidth(), child.getHeight(), 0);
            layoutBox.addChild(child);
        } else {
            StyleAttributes textStyle = getLabelStyle(session);
            // The list opens with its resolved name followed by a colon and a space; a name of
            // "Authors" gives the label "Authors: ".
            String label = getResolvedName() + ": ";
            TextMarkerElement child = new TextMarkerElement(this, label, 0,
                                                            getOffset());
            child.composeWithStyle(state, textStyle);
            state.addBlock(child, child.getAdvance(), child.getAscent(),
                         child.getDescent());
            layoutBox.addChild(child);
        }

        // A second state is pushed at the cursor left by the label or marker, with the remaining
        // width passed in the indent position; it is popped right after the items and the trailing
        // marker.
        state.pushState(style, state.getCursor(), state.getRemainingWidth());
        int childCount = childCount();
        // first only turns false once a child actually yields an element, so children skipped
        // below never cause a leading separator.
        boolean first = true;
        for (int i = 0; i < childCount; i++) {
            Node2 childNode = childAt(i);
            BaseElement handler = null;

            // Children that are neither Layoutable nor Paragraph produce no element and are
            // skipped.
            if (childNode instanceof Layoutable) {
                handler = ((Layoutable) childNode).toElement(session, compose);
            } else if (childNode instanceof Paragraph) {
                handler = new RootBlock((Paragraph) childNode);
            }

            if (handler != null) {
                // A separator goes before each laid-out child except the first one laid out, so
                // items read "a, b, c".
                if (!isXml && !first) {
                    TextRun textRun = new TextRun(this, separator,
                                                  getOffset());
                    textRun.compose(state);
                    state.addBlock(textRun, textRun.getAdvance(),
                            textRun.getAscent(), textRun.getDescent());
                    layoutBox.addChild(textRun);
                }

                first = false;
                layoutBox.addChild(handler);
                // The compose flag passed down from layout or relayout chooses between a full
                // compose and a recompose of the child element.
                if (compose) {
                    handler.compose(state);
                } else {
                    handler.composeAgain(state);
                }

            }
        }

        if (isXml) {
            AlignedImageElement child = getTrailingParagraph();
            state.addBlock(child, child.getWidth(), child.getHeight(), 0);
            layoutBox.addChild(child);
        }

        // The line is closed before the inner state is popped, so the cursor sits below the last
        // item when the outer state measures the height.
        state.startNewLine();
        state.popState();

        Rectangle bounds = null;
        // The width comes from the union of every region the box reports; regions spanning x 10–60
        // and x 40–120 give a width of 110.
        for (Rectangle regions : layoutBox.getRegions(session)) {
            if (bounds == null) {
                bounds = new Rectangle(regions);
            } else {
                bounds.add(regions);
            }
        }

        // Bottom padding is added after the items and before the height is read, so the height
        // includes both paddings.
        if (style != null && session.isWysiwyg()) {
            state.moveCursor(0, style.getPaddingBottom());
        }

        setWidth(bounds.width);
        // Height is how far the cursor has moved down from the node's top corner.
        setHeight(state.getCursor().y - point.y);
        state.popState();

        clearDirty();
    }



    /**
     * Returns true in XML mode.
     * @param session The document session.
     * @return true if the hander should force a new block box.
     */
    @Override
    public final boolean hasMarkers(final DocumentSession session) {
        return session.isXml();
    }
}
