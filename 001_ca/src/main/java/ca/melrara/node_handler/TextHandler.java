/*
 * Handler for DOM text nodes, named "#text", always counted as known, reading its text straight
 * from the node.
 */
package ca.melrara.node_handler;

import org.w3c.dom.Node;

public final class TextHandler
extends Handler {
	@Override
	public final boolean getAttributeTypes() {
		return true;
	}

	@Override
	public final String getAttributeNames() {
		return "#text";
	}

	public final String getText() {
		Node node = getNode();
		return node.getTextContent();
	}
}
