package ca.melrara.element_handler;

import ca.melrara.schema.element.Attribute;
import ca.melrara.schema.element.Element2;
import ca.melrara.node_handler.Handler;
import ca.melrara.plugin.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Ties a DOM element to its schema model. When there is no model, the methods return neutral
 * answers: no valid sequence, mixed content, null groups, no attributes.
 */
public class ElementHandler
extends Handler {
	private final Element2 model;
	private List<String> childNames = null;

	public ElementHandler(Element2 model) {
		assert model != null;
		this.model = model;
	}

	protected ElementHandler() {
		this.model = null;
	}
	// ******************************************************************
	// whether the model accepts this sequence of child names.
	public boolean hasChildNamesMatching(List<String> names) {
		// Without a model, no child sequence is accepted.
		if (model == null) {
			return false;
		}
		return model.isValid(names);
	}

	// whether a schema model backs this element.
	public final boolean hasModel() {
		return model != null;
	}

	// does this element's content take text (mixed)? An element without a model does.
	public final boolean isMixed() {
		if (model == null) {
			return true;
		}
		return model.isMixed();
	}

	// returns all possible children.
	public final List<List<String>> getChildNameGroups() {
		if (model == null) {
			return null;
		}
		return model.getPermutations();
	}

	public final List<String> getChildNames() {
		// Holds element tag names only, in document order. Text, comments and processing
		// instructions are skipped. The cache is reset only by removeChild and addAfter, so DOM
		// changes made elsewhere are not reflected.
		if (childNames == null) {
			childNames = new Vector<String>();
			Node node = getNode();
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				Node child = node.getFirstChild();
				while (child != null) {
					if (child.getNodeType() == Node.ELEMENT_NODE) {
						childNames.add(((Element) child).getTagName());
					}
					child = child.getNextSibling();
				}
			}
		}
		return childNames;
	}

	/**
	 * Removes the handler's node from this node.
	 */
	public final void removeChild(Handler handler) {
		if (handler == null) {
			return;
		}
		Node node = getNode();
		node.removeChild(handler.getNode());
		childNames = null;
	}

	/**
	 * Inserts the handler's node after the cursor's node, or as the first
	 * child when there is no cursor.
	 */
	public final void addAfter(Handler cursor, Handler handler) {
		Node node = getNode();
		if (node.getNodeType() == Node.ELEMENT_NODE) {
			Node child = handler.getNode();
			// Nodes are often built in another document, such as the factory's dummy document.
			// Without adoptNode, insertBefore and appendChild raise WRONG_DOCUMENT_ERR.
			node.getOwnerDocument().adoptNode(child);
			Node next = null;
			// With no cursor the node goes before the first child, or is appended when there are
			// no children.
			if (cursor == null) {
				next = node.getFirstChild();
			} else {
				Node obj = cursor.getNode();
				if (obj != null) {
					next = obj.getNextSibling();
				}
			}
			if (next == null) {
				node.appendChild(child);
			} else {
				node.insertBefore(child, next);
			}
		} else {
			Log.write(getClass().getSimpleName() + ".addAfter got a " + node.getClass().getSimpleName());
		}
		childNames = null;
	}

	// which element this is.
	@Override
	public final String getAttributeNames() {
		if (model != null) {
			return model.getName();
		} else {
			Node node = getNode();
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				return ((Element) node).getTagName();
			}
			// Non-element nodes use their DOM node name, for example "#text".
			return node.getNodeName();
		}
	}
	// ******************************************************************
	public final Map<String, Attribute> getAttributeHandlers() {
		if (model == null) {
			// Returns a new empty map, so callers can iterate without checking for null.
			return new HashMap<>();
		}
		return model.getAttributes();
	}

	// ******************************************************************
	/**
	 * Does the tag include this proposed child in the sequence.
	 */
	public final boolean isValidInsertion(Handler handler, List<String> names) {
		if (names == null || names.isEmpty()) {
			return false;
		}
		// The names are placed before the handler's node among its siblings: for siblings [a, b,
		// c] with the node b and names [x], the list is [a, x, b, c]. The check uses this parent's
		// model.
		Node node = handler.getNode();
		Node container = node.getParentNode();
		NodeList children = container.getChildNodes();
		List<String> tmp = new Vector<String>();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child.equals(node)) {
				tmp.addAll(names);
			}
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				tmp.add(((Element) child).getTagName());
			}
		}
		return hasChildNamesMatching(tmp);
	}

	/**
	 * Does the tag include this proposed child in the sequence after the
	 * handler's node.
	 * 
	 * @param inclusive
	 *            also keep the siblings after the handler's node.
	 */
	public final boolean isValidInsertionAt(Handler handler, List<String> names, boolean inclusive) {
		if (names == null || names.isEmpty()) {
			return false;
		}
		Node node = handler.getNode();
		Node container = node.getParentNode();
		NodeList children = container.getChildNodes();
		List<String> tmp = new Vector<String>();
		// The names go after the node. For [a, b, c] with the node b and names [x], the list is
		// [a, b, x], or [a, b, x, c] when inclusive.
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child.getNodeType() == Node.ELEMENT_NODE) {
				tmp.add(((Element) child).getTagName());
			}
			if (child.equals(node)) {
				tmp.addAll(names);
				if (inclusive == false) {
					break;
				}
			}
		}
		return hasChildNamesMatching(tmp);
	}

	/**
	 * Does the tag include this proposed set of names at the beginning of the
	 * sequence.
	 * 
	 * @param middle
	 *            include children.
	 */
	public final boolean isValidSequence(List<String> names, boolean middle) {
		if (names == null || names.isEmpty()) {
			return false;
		}
		List<String> tmp = new Vector<String>();
		if (middle) {
			tmp.addAll(getChildNames());
		}
		// The names go before the current children. For children [p, q] and names [x], the list is
		// [x, p, q], or just [x] when middle is false.
		tmp.addAll(0, names);
		return hasChildNamesMatching(tmp);
	}

	/**
	 * Get the list of possible children at the given position.
	 */
	public final List<List<String>> getChildNameGroupsAt(List<String> names, int position) {
		if (model == null) {
			return null;
		}
		return model.getCompletions(names, position);
	}
	// ******************************************************************
}
