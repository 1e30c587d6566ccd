package ca.melrara.richtext.block;

import ca.melrara.plugin.DocumentSession;
import ca.melrara.layout.element.BaseElement;

// a node that can convert itself into a layout element
public interface Layoutable {
    // builds the layout element for this node
    BaseElement toElement(DocumentSession session, boolean draw);

    // returns the associated content node
    ContentNode getFlowAncestor();
}
