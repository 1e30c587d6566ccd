package ca.melrara.html.element;

import ca.melrara.element_handler.ElementHandler;
import ca.melrara.layout.element.BaseElement;
import ca.melrara.layout.element.FrameElement;
import ca.melrara.layout.element.TextParagraph;
import ca.melrara.plugin.DocumentSession;
import ca.melrara.richtext.block.ElementBox;
import ca.melrara.richtext.block.Layoutable;
import ca.melrara.richtext.block.Node2;

import java.util.ListIterator;

/**
 * Element representing a cascade of menu entries.
 */

public class MenuCascade extends ElementBox {
    
    /**
     * Constructor for a MenuCascade element.
     *
     * @param adapter reference to the file type adapter within the parent document
     */
    
    public MenuCascade(ElementHandler adapter) {
        super(adapter);
        // Checked only when assertions are enabled, and with exact case, unlike the list tags.
        assert("menucascade".equals(adapter.getAttributeNames()));
    }
    
    /**
     * Creates a composite object representing a cascade of menu steps.
     *
     * @param doc document to which this element belongs
     * @param regenerate true to construct the layout tree for the first time,
     * false to redraw
     * @return composite object representing all layout elements representing this cascade
     */
    
    @Override
    public final BaseElement toElement(DocumentSession doc, boolean regenerate) {
        // The cached tree is reused unless regeneration is requested or no tree exists yet.
        if (layoutRoot == null || regenerate) {
            layoutRoot = new FrameElement(this);
 
            // Show start part if in markup mode.
            
            if (hasMarkers(doc)) {
                layoutRoot.addChild(getStartPart()); 
            }
            
            // Display menu cascade as a sequence of menu names
            // interspersed with right arrows.
            
            final ListIterator iter = childIterator();
            while (iter.hasNext()) {
                Node2 item;
                if ((item = (Node2)iter.next()) instanceof Layoutable) {
                    // A child without a layout builder adds nothing, but it still counts when
                    // placing separators.
                    layoutRoot.addChild(((Layoutable)item).toElement(doc, regenerate));
                }
                
                // Insert text element for right pointing arrow.
                
                if (iter.hasNext()) {
                    // An arrow follows every child that has a successor. Three children give item,
                    // arrow, item, arrow, item.
                    layoutRoot.addChild(new TextParagraph(this, " \u21fe ", true));
                }
            }
            
            // Show end part if in markup mode.

            if (hasMarkers(doc)) {
                layoutRoot.addChild(getEndPart());
            }
        }
        
        return layoutRoot;
    }
}
