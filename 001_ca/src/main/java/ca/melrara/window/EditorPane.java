/*
 * Stacks the layers of one document editor (text, highlights, drop indicator, insertion and drop
 * carets, drag image and an inactive cover) and wires a document session, a view and a content
 * editor together. Selection changes reach rangeChanged, which shows the caret or repaints and
 * then recomputes which of the owner's actions are enabled and the breadcrumb path. setSize keeps
 * every layer at the pane's size. Saving first writes embedded alt images and copies temporary
 * image files next to the target file, then has the handler factory serialize the tree.
 */
package ca.melrara.window;

import ca.melrara.Codex;
import ca.melrara.actions.ActionRegistry;
import ca.melrara.caret.Bias;
import ca.melrara.caret.HighlightEvent;
import ca.melrara.caret.HighlightListener;
import ca.melrara.caret.TextPosition;
import ca.melrara.caret.TextRange;
import ca.melrara.ui.breadcrumb.BreadcrumbBar;
import ca.melrara.dita.DitaTransferHandler;
import ca.melrara.dita.DitaType;
import ca.melrara.dita.DocumentFile;
import ca.melrara.dita.DocumentValidator;
import ca.melrara.editor.ContentEditor;
import ca.melrara.editor.DocumentView;
import ca.melrara.editor.TransferFlowLoader;
import ca.melrara.element_handler.XmlFileTypeAdapter;
import ca.melrara.html.element.DefaultTableBox;
import ca.melrara.html.element.GridRow;
import ca.melrara.html.element.ImageElement;
import ca.melrara.html.element.TableBox;
import ca.melrara.html.element.TableLayout;
import ca.melrara.node_handler.AbstractHandlerFactory;
import ca.melrara.node_handler.Handler;
import ca.melrara.overlay.CaretPanel;
import ca.melrara.plugin.AppPreferences;
import ca.melrara.plugin.Declaration;
import ca.melrara.plugin.DocumentSession;
import ca.melrara.plugin.SupportProperties;
import ca.melrara.richtext.block.Node2;
import ca.melrara.richtext.block.ParentNode;
import ca.melrara.richtext.block.TableCell;
import ca.melrara.richtext.block.TextBox;
import ca.melrara.table.layout.Row;
import ca.melrara.topic.layout.TableRow;
import ca.melrara.editor.block.html.definition.BorderedTable;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.im.InputMethodRequests;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.UUID;
import java.util.prefs.Preferences;

import javax.swing.JLayeredPane;
import javax.swing.JPanel;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.util.Base64;

/**
 * A layered component that shows a document together with its carets and
 * overlay layers.
 *
 */
public final class EditorPane extends JLayeredPane implements HighlightListener {
	/** Label of the image icon resource. */
    private static final String imageLabel = SupportProperties.instance().getString("image.label", "img");

	/** Label of the file format attribute. */
    private static final String formatAttributeLabel = SupportProperties.instance().getString("image.attribute.format.label", "format");

    /** Define a 50% translucent white. */
    static final Color translucentWhite = new Color(255, 255, 255, 128);

    /**
     * Receives the breadcrumb path and status messages; it may be null, and each use checks for
     * that.
     */
    private final BreadcrumbBar listener;
	/**
	 * Holds the view mode (WYSIWYG, XML or hybrid) that several action checks and isEditable read.
	 */
	private final DocumentSession viewer;
	/**
	 * Supplies the action registry and the popup menu, and is brought to front when the pane
	 * becomes active.
	 */
	final MainFrame owner;
    /**
     * Lays out and sizes the document tree; the ancestor and resize listeners also drive its size.
     */
    final DocumentView controller;
    /**
     * Handles mouse input, selection, carets and undo; several of its panels are added as layers
     * of this pane.
     */
    public final ContentEditor interaction;

    /**
     * Each layer is a full-size panel placed at its Layer z-order; setSize keeps all three at the
     * pane's size.
     */
    private final LayerPanel textLayer;
    private final LayerPanel highlightLayer;
    private final LayerPanel inactiveLayer;

    private final DocumentFile document;

    /** Last selected node. */
    private Node2 lastSelection = null;

    public EditorPane(final MainFrame owner, final DocumentFile document, final BreadcrumbBar listener, boolean createLocation) {
        super();
    	// The transfer handler is set on the pane itself, so drag and drop onto any layer goes
    	// through it.
    	final DitaTransferHandler dataMover = new DitaTransferHandler();
        this.setTransferHandler(dataMover);
        this.setFocusable(false);

        this.document = document;

		// The session must exist before the mode switch below, because the mode setters act on it.
		this.viewer = new DocumentSession(this, document);

        final Preferences preferences = Preferences.userNodeForPackage(Codex.class);

        // XML-type documents always open in XML mode. Other documents use the stored view.mode,
        // where any value other than wysiwyg or xml selects hybrid mode.
        if (document.getType() == DitaType.XML) {
            this.viewer.setXmlMode();
        } else {
        	final String viewMode = preferences.get("view.mode", "wysiwyg");

        	switch (viewMode) {
        	case "wysiwyg":
            	this.viewer.setWysiwygMode();
            	break;

        	case "xml":
                this.viewer.setXmlMode();
                break;

            default:
                this.viewer.setHybridMode();
        	}
        }

        this.owner = owner;
        this.listener = listener;
        // With createLocation the document's location is reset to null, which also affects the
        // declaration choice in isXmlLike.
        if (createLocation) {
            setDocumentLocation(null);
        }
        // The view is built on the session and the content editor on the view, so this order is
        // required.
        controller = new DocumentView(this.viewer);
        interaction = new ContentEditor(this, controller);

        this.addMouseListener(interaction);
        this.addMouseMotionListener(interaction);

        this.highlightLayer = new LayerPanel(this, Layer.SECONDARY_HIGHLIGHT_LAYER);
        this.add(highlightLayer, highlightLayer.getLayerId());

        final JPanel dropIndicator = interaction.getDropIndicatorPanel();
        // The pane is still 0 by 0 at this point; setSize later brings these panels to the pane's
        // size.
        dropIndicator.setBounds(0, 0, getWidth(), getHeight());
        this.add(dropIndicator, Layer.DROP_TARGET_LAYER.getZOrder());

        final CaretPanel caret = interaction.getPainter();
        caret.setBounds(0, 0, getWidth(), getHeight());
        // The caret type picks the caret's layer: INSERTION_CARET_LAYER normally, or one above the
        // text layer in cylon mode, where it is added after the text layer.
        final String modeName = ContentEditor.getCaretType();
        if (!"cylon".equalsIgnoreCase(modeName)) {
            this.add(caret, Layer.INSERTION_CARET_LAYER.getZOrder());
        }

        this.textLayer = new LayerPanel(this, Layer.TEXT_LAYER);
        this.add(textLayer, textLayer.getLayerId());

        // resetCaretState returns the drop caret panel; setSize calls it again to resize the same
        // panel.
        final CaretPanel dropCaret = interaction.resetCaretState();
        dropCaret.setBounds(0, 0, getWidth(), getHeight());
        this.add(dropCaret, Layer.DROP_CARET_LAYER.getZOrder());

        // In "cylon" mode the insertion caret sits just above the text layer.
        if ("cylon".equalsIgnoreCase(modeName)) {
            this.add(caret, new Integer(textLayer.getLayerId().intValue() + 1));
        }

        // The drag image panel may be null, and then no drag layer is added; setSize makes the
        // same check.
        final JPanel dragPanel = interaction.getDragImagePanel();
        if (dragPanel != null) {
        	this.add(dragPanel, Layer.DRAG_LAYER.getZOrder());
        }

        this.inactiveLayer = new LayerPanel(this, Layer.INACTIVE_LAYER);
        this.add(inactiveLayer, inactiveLayer.getLayerId());
        // The cover starts hidden, so a new pane counts as active.
        inactiveLayer.setVisible(false);

        this.addHierarchyBoundsListener(new AncestorBoundsListener(this));

        interaction.addCaretListener(this);
        this.addMouseListener(new ContextMenuListener(this));
        // Widget resize events from the view come back as setSize calls on this pane.
        controller.applyStyle(new ResizeListener(this));

        // A document with content starts with a collapsed caret at offset 0 with leading bias; an
        // empty one starts with its root node selected.
        if (controller.getRootNode().hasContent()) {
        	interaction.setSelectionAt(new TextPosition(0, Bias.LEADING));
        } else {
        	interaction.selectNodeRange(controller.getRootNode());
        }
    }

	public final DocumentSession getViewer() {
		return this.viewer;
	}

	/**
	 * Returns the document file.
	 *
	 * @return DocumentFile of this editor
	 */
	public final DocumentFile getDocument() {
		return this.document;
	}

    public final boolean isDirty() {
    	return document.isDirty();
    }

    /**
     * Gets the document's XML-like declaration.
     *
     * @return <code>true</code> if the document needs an XML or DTD declaration
     */
    public final boolean isXmlLike() {
    	// The declaration setting depends on whether the document has a location. DTD always
    	// yields true; Original yields true only when both a public and a system identifier are
    	// present; any other setting yields false.
    	final Declaration enumeration = AppPreferences.instance().declaration(document.getLocation() == null);

    	return ((
    				    enumeration.equals(Declaration.Original)
    				&& (document.getPublicId() != null)
    				&& (document.getSystemId() != null)
    			)
    			|| enumeration.equals(Declaration.DTD));
    }

    /**
     * Gets the root node of the document.
     *
     * @return root element of the Document object model
     */
    public final ParentNode getRootElement() {
    	return controller.getRootNode();
    }

    /**
     * Tests the document for editability.
     *
     * @return true if the document is editable
     */
    public final boolean isEditable() {
    	// Editable exactly when the session is in XML mode.
    	return this.viewer.isXml();
    }

    /**
     * Sets the editor into WYSIWYG (View) mode and stores the mode.
     */
    public final void showWysiwyg() {
    	this.viewer.setWysiwygMode();
    	// Stored under view.mode in the user preferences, where the constructor reads it for the
    	// next document that is not of XML type.
    	saveViewMode("wysiwyg");
    }

    /**
     * Sets the editor into XML (Text) mode and stores the mode.
     */
    public final void showXml() {
    	this.viewer.setXmlMode();
    	saveViewMode("xml");
    }

    private static void saveViewMode(String mode) {
	    final Preferences preferences = Preferences.userNodeForPackage(Codex.class);

	    preferences.put("view.mode", mode);
    }

    /**
     * Set editor activity flag.
     *
     * <p>The inactive layer covers the component if the activity flag is set
     * to <code>false</code>.</p>
     */
    public final void setActive(final boolean active) {
    	// The inactive layer has the highest z-order, so showing it covers the whole pane.
    	inactiveLayer.setVisible(!active);
    	if (active) {
    		owner.toFront();
    	}
    }

    /**
     * Tests whether the component is active.
     *
     * @return <code>true</code> if the component is active
     */
    public final boolean isActive() {
    	// Active is the inverse of the inactive layer's visibility.
    	return (inactiveLayer.isVisible() ? false : true);
    }

    /** {@inheritDoc} */
    @Override
    public final void rangeChanged(final HighlightEvent event) {
    	final TextRange range = event.getRange();

    	// A collapsed node-based range only needs the caret shown, unless the caret painter is
    	// suspended; every other case repaints the whole pane. The actions are updated either way.
    	if (range.isUseNodes()
    			&& range.start.sameAs(range.end)
    			&& !interaction.getPainter().isSuspended()) {
    		interaction.getPainter().showCaret();
    	} else {
    		repaint();
    	}

    	updateActions(range);
    }

    /**
     * Refreshes selection of navigation Action commands.
     *
     * <p>An Action command is made available from the navigation
     * controls while the selection range is valid for the Action.</p>
     */
    public final void refreshActions() {
    	// Runs the same action update as a selection change, from a snapshot of the current range,
    	// without repainting.
    	final TextRange range = interaction.createSnapshot();

    	updateActions(range);
    }

    /**
     * Apply the <code>TextRange</code> to update the enabled state of the
     * Actions and the breadcrumb path.
     *
     * @param range current range of selected nodes (Ranges)
     */
    private void updateActions(final TextRange range) {
    	// Sets the enabled state of the owner's actions in four steps. Delete and context
    	// insertion depend on whether the range is collapsed. Image and equation insertion depend
    	// on the range's editor. Table and structure actions are recomputed only when the selected
    	// node changes. Undo, redo and save are set on every call.
    	final ActionRegistry registry = owner.actions;
    	Node2 startNode;
    	Node2 endNode;
    	boolean editable = false;

    	// Node-based ranges resolve both ends to leaves through the view, and context insertion is
    	// always off for them. Other ranges take their nodes directly from the range.
    	if (range.isUseNodes()) {
    		final boolean isEmpty = range.start.sameAs(range.end);

    		registry.getDeleteAction().setEnabled(isEmpty);
    		registry.getInsertContextAction().setEnabled(false);

    		startNode = controller.findLeaf(range.start);
    		endNode = controller.findLeaf(range.end);
    	} else {
    		// The range counts as collapsed only when both ends are the same non-null node; a null
    		// end leaves delete and context insert disabled.
    		final boolean isEmpty = (range.endNode != null) && (range.endNode == range.startNode);

    		registry.getDeleteAction().setEnabled(isEmpty);
    		registry.getInsertContextAction().setEnabled(isEmpty);

        	// A text box is represented by its parent.
    		startNode = range.startNode instanceof TextBox
    				? range.startNode.getParent()
    				: range.startNode;

    		endNode = range.endNode instanceof TextBox
    				? range.endNode.getParent()
    				: range.endNode;
    	}

    	// The range's owner must be a ContentEditor, or this cast throws ClassCastException.
    	editable = ((ContentEditor) range.getOwner()).canInsertImage();

    	registry.getInsertImageAction().setEnabled(editable);
    	registry.getInsertEquationAction().setEnabled(editable);

    	// A selection spanning two nodes, or with no start node, clears the breadcrumb and
    	// lastSelection. The table actions are then recomputed with tableLayout, tr and td all
    	// null. Selecting the same single node again skips the structure step entirely.
    	final boolean handleChanged = (startNode != endNode) || (startNode == null);
    	ParentNode tableLayout = null;
    	ParentNode tr = null;
    	TableCell td = null;
    	boolean structureChanged = true;

    	if (handleChanged) {
    		lastSelection = null;

    		if (listener != null) {
    			listener.setPath((Node2[]) null);
    		}
    	} else if (startNode == lastSelection) {
    		structureChanged = false;
    	} else {
    		lastSelection = startNode;

    		final List<Node2> path = new ArrayList<Node2>(20);
    		Node2[] parts;

    		// Walks from the start node up to the root. Later matches overwrite earlier ones, so
    		// tableLayout, tr and td end as the outermost table, row and cell that enclose the
    		// node. Text boxes are left out of the path.
    		for (Node2 parent = startNode; parent != null; parent = parent.getParent()) {
    			if (parent instanceof TableLayout) {
    				tableLayout = (ParentNode) parent;
    			} else if ((parent instanceof Row)
    					||  (parent instanceof TableBox)
    					||  (parent instanceof TableRow)
    					||  (parent instanceof BorderedTable)) {
    				tr = (ParentNode) parent;
    			} else if (parent instanceof TableCell) {
    				td = (TableCell) parent;
    			}

    			if (!(parent instanceof TextBox)) {
    				path.add(parent);
    			}
    		}

    		// The path was collected leaf first and is reversed for the breadcrumb, so [leaf,
    		// cell, row, root] becomes [root, row, cell, leaf]. An empty path leaves the
    		// breadcrumb as it was.
    		if (path.size() > 0) {
    			parts = new Node2[path.size()];

	    		for (int ii = 0; ii < parts.length; ii++) {
	    			parts[ii] = path.get(parts.length - ii - 1);
	    		}

	    		if (listener != null) {
	    			listener.setPath(parts);
	    		}
	    	}
    	}

    	if (structureChanged) {
    		// Row insertion needs an enclosing row and WYSIWYG mode. Insert-before also reads
    		// insert-after's state set here and is off for a DefaultTableBox row, so these two
    		// statements must stay in this order.
    		registry.getInsertRowAfterAction().setEnabled((tr != null)
    					&& viewer.isWysiwyg());
    		registry.getInsertRowBeforeAction().setEnabled(!(tr instanceof DefaultTableBox)
    				&& registry.getInsertRowAfterAction().isEnabled());
    		// Column, entry, row and move actions are each decided by a ContentEditor check on the
    		// table, row or cell found above, and several of them also require WYSIWYG mode.
    		registry.getInsertColumnAfterAction().setEnabled(viewer.isWysiwyg()
					&& interaction.canInsertBetween(tableLayout, tr, td, false));
    		registry.getInsertColumnBeforeAction().setEnabled(viewer.isWysiwyg()
					&& interaction.canInsertBetween(tableLayout, tr, td, true));
    		registry.getInsertEntryAction().setEnabled(ContentEditor.isEmptySection(tr));
    		registry.getInsertEntryBeforeAction().setEnabled(interaction.canInsertNodeAt(td, false));
    		registry.getInsertEntryAfterAction().setEnabled(interaction.canInsertNodeAt(td, true));
    		registry.getDeleteEntryAction().setEnabled(ContentEditor.isInsertable(td));
    		registry.getDeleteColumnAction().setEnabled((tr != null) && ContentEditor.hasMultipleColumns(tableLayout));

    		registry.getDeleteRowAction().setEnabled(viewer.isWysiwyg()
    				&& ContentEditor.restoreSnapshot(tableLayout));

    		registry.getMoveColumnLeftAction().setEnabled(ContentEditor.hasSameNamedSibling(tr, false));
    		registry.getMoveColumnRightAction().setEnabled(ContentEditor.hasSameNamedSibling(tr, true));
    		registry.getMoveRowDownAction().setEnabled(viewer.isWysiwyg()
    				&& ContentEditor.hasSiblingIn(tableLayout, tr, td, true));
    		registry.getMoveRowUpAction().setEnabled(viewer.isWysiwyg()
    				&& ContentEditor.hasSiblingIn(tableLayout, tr, td, false));

    		// Reference insertion needs a node-based range whose ends resolve to the same node and
    		// that the editor accepts as XML-editable.
    		editable = range.isUseNodes() && (startNode == endNode) && interaction.isXmlEditable(startNode);

    		registry.getInsertReferenceAction().setEnabled(editable);
    		registry.getUntagAction().setEnabled(ContentEditor.isCompleteSelection(range));
    		registry.getEditEquationAction().setEnabled(TransferFlowLoader.findImageInRange(range) != null);

    		registry.getTopicLinkAction().setEnabled(interaction.canLinkTopic());
    	}

    	// Undo and redo are off while an input method is active. Save follows the undo manager's
    	// modified flag, not the document's dirty flag used by isDirty.
    	registry.getUndoAction().setEnabled(interaction.getUndoManager().canUndo() && !interaction.isInputMethodActive());
    	registry.getRedoAction().setEnabled(interaction.getUndoManager().canRedo() && !interaction.isInputMethodActive());
    	registry.getSaveAction().setEnabled(interaction.getUndoManager().isModified());
    }

    public final MainFrame getOwner() {
    	return this.owner;
    }

    public final void setDocumentLocation(final URI location) {
    	document.setLocation(location);
    }

    public final URI getDocumentLocation() {
    	return document.getLocation();
    }

    public final DitaType getDocumentType() {
    	return document.getType();
    }

    public final void setMessage(final String message) {
    	// A null message is passed on to the bar as it is.
    	if (listener != null) {
    		listener.showMessage(message);
    	}
    }

    /**
     * Validates the document as it stands after an edit: the status bar shows the first message,
     * without its schema code, or the path again when there is none.
     */
    public final void validateDocument() {
    	final DocumentValidator validator = new DocumentValidator();
    	// Validates the DOM document that owns the root handler's node against this document's
    	// type.
    	final boolean valid = validator.validate(getDocumentType(), controller.getRootNode().getHandler().getNode().getOwnerDocument());
    	// For example, "cvc-complex-type.2.4.a: Invalid content" is shown as "Invalid content",
    	// and a valid result or one without a message passes null.
    	setMessage(valid || validator.getMessage() == null ? null : validator.getMessage().replaceFirst("^cvc[^:]+: ", ""));
    }

    @Override
    public final InputMethodRequests getInputMethodRequests() {
    	// Delegated so that composed input-method text goes to the content editor.
    	return interaction.getInputMethodRequests();
    }

    @Override
    public final void setSize(final int width, final int height) {
    	// Every layer, including the optional drag panel, tracks the pane's size so that the
    	// overlays line up with the text.
    	super.setSize(width, height);

    	textLayer.setSize(width, height);
    	inactiveLayer.setSize(width, height);
    	highlightLayer.setSize(width, height);
    	interaction.getPainter().setSize(width, height);
    	interaction.resetCaretState().setSize(width, height);
    	interaction.getDropIndicatorPanel().setSize(width, height);

    	final JPanel dragPanel = interaction.getDragImagePanel();
    	if (dragPanel != null) {
    		dragPanel.setSize(width, height);
    	}

    	// The view is resized here only while its renderer's count is zero; otherwise this call
    	// leaves the view's size alone.
    	if (controller.getRenderer().getCount() == 0) {
    		controller.resize(width, height);
    	}
    }

    @Override
    public final Dimension getPreferredSize() {
    	// The result is at least the parent's size in each direction, so the pane fills a larger
    	// viewport. For example, content of 400 by 1200 in an 800 by 600 parent gives 800 by 1200.
    	final Dimension size = controller.getPreferredSize();
    	final Container parent = getParent();

    	if (parent == null) {
    		return size;
    	}

    	final Dimension parentSize = parent.getSize();
    	return new Dimension(Math.max(parentSize.width, size.width),
    			Math.max(parentSize.height, size.height));
    }

    public final Dimension getContentSize() {
    	return controller.getPreferredSize();
    }

    public final void repaintCanvas() {
    	controller.layout((Graphics2D) getGraphics());
    }

    public final void save(final File file) throws IOException {
    	// Images are handled first, so that the serialized tree already holds their updated href
    	// values. The factory then writes the tree with the document's charset and declaration
    	// choice, the document records the file, and the view is laid out again. Any failure is
    	// rethrown as an IOException wrapping its cause.
    	try {
    		embedImages(file, controller.getRootNode());

        	final AbstractHandlerFactory factory = viewer.getDocument().getProvider();
        	factory.saveHandler(file, document.getCharset(), controller.getRootNode().getHandler(), isXmlLike());
 		    document.setFile(file);

            controller.layout((Graphics2D) getGraphics());
            interaction.relayout();
    		repaint();
    	} catch (Exception oops) {
    		throw new IOException(oops);
    	}
    }

    /**
     * Embed images within the alt icon into the referenced file.
     *
     * @param targetfile current document's file
     * @param container a node of the current document
     */
	private void embedImages(final File targetfile, final ParentNode container) throws IOException, URISyntaxException {
	    // Descends into parent nodes that are not images; image elements are processed but their
	    // subtrees are not searched further.
	    ListIterator<Node2> i = container.childIterator();

		nodes: while (i.hasNext()) {
			final Node2 node = i.next();

			if (!(node instanceof ParentNode)) {
				continue;
			}

			final ParentNode subtree = (ParentNode) node;

			if (subtree instanceof ImageElement) {
				final ImageElement image = (ImageElement) subtree;
				final ListIterator<Node2> j = image.childIterator();

				while (j.hasNext()) {
					final Node2 child = j.next();

					// Only the first alt child of an image is examined. After it, the loop moves
					// on to the next sibling node, so such an image skips the temporary file check
					// below.
					if ("alt".equals(child.getName())) {
						final ParentNode alt = (ParentNode) child;
						final ListIterator<Node2> k = alt.childIterator();

						while (k.hasNext()) {
							final Node2 aChild = k.next();

							// Inside each GridRow, candidates are children handled by
							// XmlFileTypeAdapter whose DOM node is an element with the configured
							// image tag and non-empty text.
							if (aChild instanceof GridRow) {
								final GridRow row = (GridRow) aChild;
								boolean embedded = false;
								final ListIterator<Node2> l = row.childIterator();

								while (l.hasNext()) {
									final Node2 child2 = l.next();
									final Handler handler = child2.getHandler();

									if (!(handler instanceof XmlFileTypeAdapter)) {
										continue;
									}

									final Node icon = handler.getNode();

									if (!(icon instanceof Element)) {
										continue;
									}

									final Element el = (Element) icon;

									if (!imageLabel.equals(el.getTagName())) {
										continue;
									}

									String s;

									if (((s = el.getTextContent()) == null) || s.isEmpty()) {
										continue;
									}

									s = s.replaceAll("\\s*", "");

									Base64.Decoder dec = Base64.getMimeDecoder();
									final byte[] bytes = dec.decode(s);
									String suffix;

									// An icon that decodes to no bytes or has no format attribute
									// is skipped, and the next child is tried.
									if ((bytes == null) || (bytes.length == 0)) {
										/** Malformed */
									} else if ((((suffix = el.getAttribute(formatAttributeLabel)) == null) || suffix.isEmpty())) {
										/** Malformed */
									} else if (writeImageFile(targetfile, image, bytes, suffix)) {
										// After a successful write the icon is removed from the
										// row and the in-memory image is cleared. The first
										// written icon ends both the child loop and the GridRow
										// loop.
										row.removeChild(child2);
										image.setEmbeddedImage((BufferedImage) null);
										embedded = true;
										break;
									}
								} /** End child loop. */

								if (embedded) {
									break;
								}
							} /** End GridRow loop. */
						}

						// An image with an alt child skips the temporary file check.
						continue nodes;
					}
				}

				/** Check for temporary file reference. */
				final File dir = new File(System.getProperty("java.io.tmpdir"));
				// For images without an alt child, an href naming a file directly in the temporary
				// directory is copied beside the target file, replacing any file of that name. The
				// href then becomes the bare file name.
				final String name = image.getAttribute("href");

				if ((name != null) && (name.length() > 0)) {
					// An href starting with file:, in any letter case, is parsed as a URI.
					// Anything else is treated as a path, so "pic.png" becomes an absolute file
					// URI resolved against the working directory.
					final URI uri = name.regionMatches(true, 0, "file:", 0, 5) ? new URI(name) : new File(name).toURI();
					File file = null;
					String s;

					if (((s = uri.getScheme()) == null) || s.isEmpty() || "file".equalsIgnoreCase(s)) {
						file = new File(uri.getPath());
					}

					if (file != null) {
						/** Test for temporary directory. */
						final File canonicalTemp = dir.getCanonicalFile();
						final File parentFile = file.getParentFile();
						final File canonicalParent = parentFile.getCanonicalFile();

						// Canonical parents are compared, so only direct children of the temporary
						// directory qualify; files in its subfolders are left in place.
						if (canonicalTemp.equals(canonicalParent)) {
							File target = new File(targetfile.getParentFile(), file.getName());
							Files.copy(file.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
							image.setAttribute("href", target.getName());
						}
					}
				}
			} else {
				embedImages(targetfile, subtree);
			}
		}
	}

	/**
	 * Write the decoded image bytes to the image file.
	 *
	 * @param targetfile current document's file
	 * @param image element that may in the current document
	 * @param bytes decoded image file
	 * @param suffix from the format attribute
	 * @return <code>true</code> if the image file was written
	 * @throws IOException if the file cannot be written
	 * @throws URISyntaxException if the href attribute is not a valid URI
	 */
	private static boolean writeImageFile(File targetfile, ImageElement image, final byte[] bytes, final String suffix) throws IOException, URISyntaxException {
		/** Set file name and URI. */
		String href = image.getAttribute("href");
		// A missing or empty href gets a random UUID name with the format suffix, for example a
		// name ending ".png" for suffix png, in the target file's folder.
		String name = null;
		File file;

		if ((href == null) || href.isEmpty()) {
			final UUID uuid = UUID.randomUUID();
			name = uuid.toString() + '.' + suffix;
			file = new File(targetfile.getParentFile(), name);
		} else {
			URI uri;
			String scheme;

			uri = new URI(href);

			// An href with a scheme other than file is not written and returns false, so the icon
			// stays embedded.
			if (((scheme = uri.getScheme()) != null) && !scheme.isEmpty()
					&& !"file".equalsIgnoreCase(scheme)) {
				return false;
			} else {
				/** Get file name, relative to the document folder. */
				final String path = uri.getPath();

				if ((path == null) || path.isEmpty()) {
					return false;
				}

				// A relative path resolves against the target file's folder. The result must lie
				// inside that folder, so a path such as ../x.png returns false.
				final File baseDir = targetfile.getAbsoluteFile().getParentFile();
				file = new File(path);

				if (!file.isAbsolute()) {
					file = new File(baseDir, path);
				}

				if ((baseDir == null) || !isInsideFolder(baseDir, file)) {
					return false;
				}
			}
		}

		// Writes the bytes over any existing file; write errors propagate to save.
		try (FileOutputStream fos = new FileOutputStream(file)) {
			fos.write(bytes);
		} catch (Exception oops) {
			throw oops;
		}

		/** Update the image element. */
		if (((href == null) || href.isEmpty()) && (name != null)) {
			image.setAttribute("href", name);
		}

		return true;
	}

	/**
	 * Tests whether a file lies within a folder.
	 *
	 * @param folder the containing folder
	 * @param file the file to test
	 * @return <code>true</code> if the file lies within the folder
	 * @throws IOException if a canonical path cannot be determined
	 */
	private static boolean isInsideFolder(final File folder, final File file) throws IOException {
		// Canonical paths resolve ".." and links before the prefix test. The added separator stops
		// a sibling such as /docs2/a.png from matching folder /docs, and a folder path that
		// already ends in a separator, such as a root, is used as it is.
		final String folderPath = folder.getCanonicalPath();
		final String prefix = folderPath.endsWith(File.separator) ? folderPath : folderPath + File.separator;

		return file.getCanonicalPath().startsWith(prefix);
	}
}
