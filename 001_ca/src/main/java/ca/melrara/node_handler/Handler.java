/*
 * Base class that pairs one DOM node with the factory that made it; NodeHandlerFactory sets both
 * right after construction.
 */
package ca.melrara.node_handler;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public abstract class Handler {
	/**
	 * Stays null until setFactory is called; getResolvedName returns null while it is unset.
	 */
	private AbstractHandlerFactory factory = null;
	private Node node;

	// ******************************************************************
	// get current handler's name.
	public String getAttributeNames() {
		return null;
	}

	public final String getResolvedName() {
		if (factory == null) {
			return null;
		} else {
			// The name is resolved through the factory's getAttributeValue, so the result depends
			// on which factory is in use.
			return factory.getAttributeValue(getAttributeNames());
		}
	}

	public final void setFactory(AbstractHandlerFactory context) {
		this.factory = context;
	}

	public final AbstractHandlerFactory getFactory() {
		return factory;
	}

	public final void setNode(Node node) {
		this.node = node;
		if (node instanceof Element) {
			Element element = (Element) node;
			NamedNodeMap attributes = node.getAttributes();
			if (attributes != null && attributes.getLength() > 0) {
				for (int i = 0; i < attributes.getLength(); i++) {
					Node n = attributes.item(i);
					if (n instanceof Attr) {
						@SuppressWarnings("unused")
						String v = element.getAttribute(((Attr) n).getName());
					}
				}
			}
		}
	}

	public final Node getNode() {
		return node;
	}

	/**
	 * Whether the factory knows this handler's name.
	 */
	public boolean getAttributeTypes() {
		// Asks the factory whether it knows the name; the text, comment and processing-instruction
		// handlers answer this without the factory.
		return factory.isKnownElement(getAttributeNames());
	}
	// ******************************************************************
}
