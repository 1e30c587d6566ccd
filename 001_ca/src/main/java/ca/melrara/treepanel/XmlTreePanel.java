package ca.melrara.treepanel;

import ca.melrara.plugin.Log;
import ca.melrara.plugin.Pair;

import java.awt.BorderLayout;
import java.awt.LayoutManager;
import java.awt.Window;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Enumeration;

import javax.swing.JPanel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import ca.melrara.ui.rename.xmldoc.DocumentChangeEvent;
import ca.melrara.ui.rename.xmldoc.DocumentChangeListener;
import ca.melrara.ui.rename.xmldoc.DocumentRegistry;
import ca.melrara.ui.rename.xmldoc.DragDocument;
import ca.melrara.ui.rename.xmldoc.DragNode;

/**
 * Panel presenting the panel definition of an XML document as a drag and drop tree.
 */
public final class XmlTreePanel extends JPanel implements DocumentChangeListener {

	/** Tree presenting the document. */
	private DragTree tree = null;

	/** Document associated with this XmlTreePanel. */
	private DragDocument document = null;

	/**
	 * Constructor
	 * @param layout provides a layout manager
	 */
	private XmlTreePanel(LayoutManager layout) {
		super(layout);
	}

	/**
	 * @param owner window that initiated the call
	 * @param docref ID for the document in the registry
	 * @return Pair containing the name for the panel and the panel instance with the
	 * components ready to use.
	 */
	public static Pair<String, ? extends JPanel> create (final Window owner, final String docref) {

		final DragDocument document;
		Pair<String,XmlTreePanel> pair = null;

		// The method returns null when docref is not in the registry.
		if ((document = DocumentRegistry.getDocument(docref)) != null) {

			final Element root;

			// Check if we have a panel definition.
			if ((root = document.getDocument().getDocumentElement()) != null &&
					"panel".equals(root.getTagName())) {

				final String panelLabel = root.getAttribute("label");
				final XmlTreePanel dragPanel = new XmlTreePanel (new BorderLayout());
				// The panel label becomes the user object of the root, which is hidden once
				// building ends.
				final DefaultMutableTreeNode treeRoot = new DefaultMutableTreeNode (panelLabel);

				dragPanel.document = document;
				// The tree must exist before the children are built, because buildNode calls
				// enableDropping on it for drop groups.
				dragPanel.tree = new DragTree (owner, treeRoot, document);
				dragPanel.setFocusable(false);
				dragPanel.add(dragPanel.tree, BorderLayout.CENTER);

				// Add the child nodes of the panel to treeRoot.
				final NodeList panelChildren = root.getChildNodes();
				for (int i = 0; i < panelChildren.getLength(); i++) {
					final MutableTreeNode childNode;
					// Text, comment and other non-element children give null and are skipped.
					if ((childNode = dragPanel.buildNode (dragPanel.tree, panelChildren.item (i))) != null)
						treeRoot.add(childNode);
				}

				// Remove root from the tree and expand everything.
				dragPanel.tree.setRootVisible (false);
				// Expanding the hidden root makes its direct children visible as the top rows.
				dragPanel.tree.expandPath (new TreePath (treeRoot));

				pair = new Pair<>(panelLabel, dragPanel);

					} else
						Log.write("Document is missing <panel>.");
		}

		// The listener is registered only after the tree is fully built, so change events never
		// reach a partial tree.
		if (pair != null && pair.right != null)
			document.addListener(pair.right);

		// Null when the document is unregistered or its root element is not panel.
		return pair;
	}

	/**
	 * Build the tree node for an element of the document.
	 *
	 * @param tree JTree on which the node is placed
	 * @param node node on the document
	 * @return node for the tree, or null if the node is not an element.
	 */
	private final MutableTreeNode buildNode (final DragTree tree, final Node node) {

		// Check for an element.
		if (! (node instanceof Element))
			return null;

		// It is an element, process it.
		final Element element = (Element) node;
		MutableTreeNode mtn = null;

		// Unknown tags are logged and give null, so the element and its whole subtree are left out
		// of the tree.
		switch (element.getTagName()) {

		case "accordion":
			String label = element.getAttribute("label");
			if (label == null)
				label = "";
			final DefaultMutableTreeNode accordionNode = new DefaultMutableTreeNode(label);

			final NodeList accordionChildren = element.getChildNodes();
			for (int i = 0; i < accordionChildren.getLength(); i++) {
				final MutableTreeNode childNode;
				if ((childNode = buildNode(tree, accordionChildren.item(i))) != null)
					accordionNode.add(childNode);
			}
			mtn = accordionNode;
			break;

		case "group":

			boolean dropSupported = false;

			String supported = element.getAttribute ("dropSupported");

			// Only "true" or "yes", in any case, make a drop group; any other value gives a plain
			// group.
			if (supported != null && ("true".equalsIgnoreCase(supported) || "yes".equalsIgnoreCase(supported)))
				dropSupported = true;

			label = element.getAttribute ("label");
			if (label == null)
				label = "";

			DefaultMutableTreeNode groupNode;

			if (dropSupported) {
				// A single drop group anywhere turns dropping on for the whole tree; repeated
				// calls have no further effect.
				tree.enableDropping();
				groupNode = new DropGroupNode(label, element);
			} else
				groupNode = new DefaultMutableTreeNode(label);

			final NodeList groupChildren = element.getChildNodes();
			for (int i = 0; i < groupChildren.getLength(); i++) {
				MutableTreeNode childNode;
				if ((childNode = buildNode(tree, groupChildren.item(i))) != null)
					groupNode.add(childNode);
			}

			mtn = groupNode;
			break;

		case "item":
			mtn = buildItem(element);
			break;

		default:
			Log.write(element.getTagName() + " unexpected element.");
			break;
		}

		return mtn;
	}

	/**
	 * Build the leaf node for an item element.
	 *
	 * @param item item element on the document
	 * @return node holding the DragNode for the item.
	 */
	private final MutableTreeNode buildItem (final Element item) {

		try {
			String content = item.getAttribute ("element");
			final String label = item.getAttribute ("label");
			String type = item.getAttribute ("type");
			final String editable = item.getAttribute ("editable");

			final StringBuilder main = new StringBuilder();

			// Without an element attribute, the item's children are serialized as its text.
			if (content == null || content.length() == 0) {

				final NodeList children = item.getChildNodes();

				for (int i = 0; children != null && i < children.getLength(); i++) {
					Node child = children.item(i);
					try {
						StringWriter sw = new StringWriter();
						try {
							// Each child node is serialized on its own and the results are
							// concatenated, without an XML declaration, so the pieces join as
							// plain markup.
							TransformerFactory tf = TransformerFactory.newInstance();
							Transformer transformer = tf.newTransformer();
							transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
							transformer.transform(new DOMSource(child), new StreamResult(sw));
							main.append(sw.toString());
						} catch (final Throwable t) {
							try {
								sw.close();
							} catch (final Throwable t1) {
								t.addSuppressed(t1);
							}
							throw t;
						}
						sw.close();
					} catch (final TransformerException|TransformerFactoryConfigurationError|IOException ex) {
						Log.write("DragPanel.processItem() threw " + ex.getClass().getSimpleName() +
								"\n\t" + ex.getMessage());
					}
				}
			}

			// When the element attribute is present, main stays empty and the DragNode gets the
			// attribute value as content.
			final DragNode dNode = new DragNode(document, item, label, content, type, main.toString());

			return new ItemNode(dNode);

		} catch (final Throwable t) {
			// Rethrows unchanged; nothing is caught here.
			throw t;
		}
	}

	/**
	 * Update the tree for nodes added to the document and for changed labels.
	 *
	 * @param dce details about the change event.
	 */
	@Override
	public final void documentChanged (final DocumentChangeEvent dce) {

		switch (dce.getType()) {

		case NODE_ADDED: {

			// Get document changes.
			final Element added = dce.getNode();
			final Element parent = dce.getChild();

			// The tree root must be a TreeNode.
			final Object rootNode;

			// Both cases assume the model root is a TreeNode; any other root leaves the tree
			// untouched.
			if (((rootNode = tree.getModel().getRoot()) instanceof TreeNode)) {

				// Precondition: the event's node is bound to a DropGroupNode in this tree, and the
				// new tree node is built from the event's child element.
				final TreePath treePath = findGroupPath (new TreePath ((TreeNode)rootNode), (TreeNode) rootNode, added);
				final MutableTreeNode node = buildNode (tree, parent);

				final DropGroupNode dropGroup = (DropGroupNode)treePath.getLastPathComponent();
				final TreeModel model = tree.getModel();
				// Inserting through DefaultTreeModel fires the insert event so the view refreshes;
				// the plain add notifies no listeners.
				if (model instanceof DefaultTreeModel)
					((DefaultTreeModel) model).insertNodeInto (node, dropGroup, dropGroup.getChildCount());
				else
					dropGroup.add (node);

				// Expands the group so the appended child is visible.
				if (!tree.isExpanded(treePath))
					tree.expandPath(treePath);
			}
		}
		break;

		// Element label has changed.
		case LABEL_CHANGED: {

			// Get document changes.
			final Element changed = dce.getNode();

			// The tree root must be a TreeNode.
			final Object rootNode;

			if (((rootNode = tree.getModel().getRoot()) instanceof TreeNode)) {

				// The path ends on an ItemNode only when one is bound to the changed element.
				final TreePath treePath = findItemPath (new TreePath ((TreeNode)rootNode), (TreeNode)rootNode, changed);

				final Object object;
				if (treePath != null && (object = treePath.getLastPathComponent()) instanceof ItemNode) {

					final ItemNode item = (ItemNode) object;
					item.getItem().setLabel(changed.getAttribute("label"));

					final TreeModel model;
					// nodeChanged makes the view redraw the row with the new label.
					if ((model = tree.getModel()) instanceof DefaultTreeModel)
						((DefaultTreeModel) model).nodeChanged (item);
				}
			}

		}
		break;

		default:
			// Other event types change nothing and are only logged.
			Log.write("DragPanel.documentChanged(): " + dce.getType() + " not supported.");
			break;
		}
	}

	/** Find the path to the DropGroupNode bound to the element, or null. */
	private final TreePath findGroupPath(final TreePath path, final TreeNode node, final Element element) {

		TreePath treePath;

		// Depth-first, pre-order search; the first group whose element is equal wins, and the path
		// grows by one child per level.
		if (node instanceof DropGroupNode) {
			if (element.equals(((DropGroupNode) node).getElement()))
				return path;
		}

		// Parse through the children if none of the parents matched.
		for (Enumeration<?> children = node.children(); children.hasMoreElements(); ) {
			final TreeNode child = (TreeNode) children.nextElement();
			if ((treePath = findGroupPath(path.pathByAddingChild(child), child, element)) != null)
				return treePath;
		}

		return null;
	}

	/** Find the path to the ItemNode bound to the element, or null. */
	private final TreePath findItemPath(final TreePath path, final TreeNode node, final Element element) {

		TreePath treePath;

		// Same depth-first search as findGroupPath, matching the element held by each ItemNode's
		// DragNode.
		if (node instanceof ItemNode) {

			if (element.equals(((ItemNode) node).getItem().getElement()))
				return path;
		}

		// Parse through the children if none of the parents matched.
		for (Enumeration<?> children = node.children(); children.hasMoreElements(); ) {
			final TreeNode child = (TreeNode) children.nextElement();
			if ((treePath = findItemPath(path.pathByAddingChild(child), child, element)) != null)
				return treePath;
		}

		return null;
	}
}
