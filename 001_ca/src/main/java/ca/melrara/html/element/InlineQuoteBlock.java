package ca.melrara.html.element;

import ca.melrara.plugin.AppInfo;
import ca.melrara.plugin.DocumentSession;
import ca.melrara.richtext.block.ElementBox;
import ca.melrara.richtext.block.Layoutable;
import ca.melrara.richtext.block.Node2;
import ca.melrara.layout.element.BaseElement;
import ca.melrara.layout.element.FrameElement;
import ca.melrara.layout.element.TextParagraph;
import ca.melrara.element_handler.ElementHandler;

import java.util.ListIterator;
import java.util.ResourceBundle;

/**
 * Block element for <q> quotations. Its content is wrapped in opening and
 * closing quotation marks, or in the start and end parts when markers are
 * shown.
 */
public class InlineQuoteBlock extends ElementBox {
    /**
     * Quotation marks surrounding the quoted content.
     */
    private static final String openQuote;
    private static final String closeQuote;

    static {
        // The marks are read once, when the class loads, from the bundle for AppInfo.locale. A
        // missing key makes getString throw, and the class then fails to initialise.
        ResourceBundle bundle = ResourceBundle.getBundle("CodexBundle", AppInfo.locale);
        openQuote = bundle.getString("quote.open");
        closeQuote = bundle.getString("quote.close");
    }

    /**
     * Constructs the new QuoteBlock with the provided information
     *
     * @param handler the element handler for this block element
     *
     * @exception AssertionError when the supplied handler is not a <q> element
     * handler
     */
    public InlineQuoteBlock(ElementHandler handler) {
        super(handler);
        // This check runs only when assertions are enabled. Otherwise any handler is accepted.
        assert("q".equals(handler.getAttributeNames()));
    }

    /**
     * Builds the layout object that will be used to compose the contents of
     * this block.
     *
     * @param document the document session for the layout calculations
     * @param forward true to rebuild the layout even if one already exists
     */
    @Override
    public final BaseElement toElement(DocumentSession document,
            boolean forward)
    {
        // An existing layout is reused unless forward is true. Rebuilding replaces the whole
        // frame, not only the changed children.
        if(layoutRoot == null || forward) {
            layoutRoot = new FrameElement(this);

            // The opening part is the start marker when markers are shown and the quotation mark
            // otherwise. The same choice is made again for the closing part, after the children.
            if(hasMarkers(document))
                layoutRoot.addChild(getStartPart());
            else
                layoutRoot.addChild(new TextParagraph(this, openQuote, true));

            /* Add the runs now */
            for(ListIterator it = childIterator(); it.hasNext();) {
                Node2 child = (Node2) it.next();
                // Children that are not Layoutable add nothing to the frame.
                if(child instanceof Layoutable) {
                    layoutRoot.addChild(((Layoutable) child).
                            toElement(document, forward));
                }
            }

            if(hasMarkers(document))
                layoutRoot.addChild(getEndPart());
            else
                layoutRoot.addChild(new TextParagraph(this, closeQuote, true));
        }

        return layoutRoot;
    }
}
