/*
 * Handler for processing instructions, named "#pi", that can rewrite its node from one "target
 * data" string.
 */
package ca.melrara.node_handler;

import org.w3c.dom.Document;
import org.w3c.dom.ProcessingInstruction;

public final class ProcessingInstructionHandler
extends Handler {
	@Override
	public final boolean getAttributeTypes() {
		return false;
	}

	@Override
	public final String getAttributeNames() {
		return "#pi";
	}

	public final void setData(String attributes) {
		String target = null;
		String value = null;
		// The first space splits target from data: "a b=c" gives target "a" and data "b=c". With
		// no space, or only a trailing one, the data is empty.
		int index = attributes.indexOf(' ');
		if (attributes.isEmpty() == false && index >= 0) {
			target = attributes.substring(0, index);
		} else {
			target = attributes;
		}
		if (attributes.isEmpty() == false && index >= 0 && index != attributes.length() - 1) {
			value = attributes.substring(index + 1);
		} else {
			value = "";
		}
		// A leading space leaves the target empty, so the rest is parsed again: " x y" becomes
		// target "x" and data "y".
		if (target.isEmpty() && value.isEmpty() == false) {
			setData(value);
		} else {
			ProcessingInstruction node = (ProcessingInstruction) getNode();
			// A DOM target is read-only, so a new target needs a new node, which replaces the old
			// one in its parent and is rebound.
			if (node.getTarget().equals(target)) {
				node.setData(value);
			} else {
				Document document = node.getOwnerDocument();
				ProcessingInstruction n = document.createProcessingInstruction(target, value);
				node.getParentNode().replaceChild(n, node);
				setNode(n);
			}
		}
	}
}
