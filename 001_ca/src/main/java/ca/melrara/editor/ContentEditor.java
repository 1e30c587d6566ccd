package ca.melrara.editor;

import ca.melrara.Codex;
import ca.melrara.caret.Bias;
import ca.melrara.caret.CaretController;
import ca.melrara.caret.TextPosition;
import ca.melrara.caret.TextRange;
import ca.melrara.edit.BaseEdit;
import ca.melrara.edit.BlockInsertEdit;
import ca.melrara.edit.ColumnShiftEdit;
import ca.melrara.edit.ComposedTextEdit;
import ca.melrara.edit.InsertNodeEdit;
import ca.melrara.edit.MoveNodeEdit;
import ca.melrara.edit.RangeEdit;
import ca.melrara.edit.RangeRemoveEdit;
import ca.melrara.edit.RemoveTextEdit;
import ca.melrara.edit.ReparentCommand;
import ca.melrara.edit.ReplaceImageCommand;
import ca.melrara.edit.SetValueEdit;
import ca.melrara.edit.ShiftCellsEdit;
import ca.melrara.edit.TableStructureEdit;
import ca.melrara.edit.TextInsertEdit;
import ca.melrara.editor.attribute.event.SelectionEvent;
import ca.melrara.editor.attribute.listener.SelectionListener;
import ca.melrara.html.element.GridRow;
import ca.melrara.html.element.ImageElement;
import ca.melrara.html.element.PropertyGrid;
import ca.melrara.html.element.TableLayout;
import ca.melrara.overlay.CaretPanel;
import ca.melrara.overlay.ColourCaret;
import ca.melrara.overlay.DropTarget;
import ca.melrara.overlay.DropTargetPanel;
import ca.melrara.overlay.ElementDropTarget;
import ca.melrara.plugin.Pair;
import ca.melrara.richtext.block.Block;
import ca.melrara.richtext.block.EmbeddedNode;
import ca.melrara.richtext.block.Node2;
import ca.melrara.richtext.block.ParentNode;
import ca.melrara.richtext.block.TableCell;
import ca.melrara.richtext.block.TextBox;
import ca.melrara.richtext.layout.item.PlacedNode;
import ca.melrara.richtext.layout.item.RangeItem;
import ca.melrara.undo.DirtyListener;
import ca.melrara.undo.DirtyUndoManager;
import ca.melrara.window.EditorPane;

import java.awt.Color;
import java.awt.Point;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.InputEvent;
import java.awt.event.InputMethodListener;
import java.awt.event.KeyEvent;
import java.awt.im.InputMethodRequests;
import java.awt.image.BufferedImage;
import java.net.URI;
import java.text.AttributedString;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.Timer;
import javax.swing.TransferHandler;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoableEdit;
import javax.swing.undo.UndoableEditSupport;

/**
 * The edit manager of one editor pane. On top of the caret control of {@link CaretController} it
 * turns typing, input methods, clipboard, drag and drop and the structure commands into undoable
 * edits, which all go through one {@link DirtyUndoManager}.
 */
public class ContentEditor extends CaretController implements SelectionListener, DropTargetListener {
	final DirtyUndoManager undoManager = new DirtyUndoManager();
	DropTargetDragEvent lastDragEvent = null;

	private final UndoableEditSupport editSupport = new UndoableEditSupport(this);
	private final InputMethodHandler inputMethodHandler = new InputMethodHandler(this);
	private final CaretPanel dropCaret;
	private final DropTargetPanel dropTargetPanel;
	private final OverlayPanel dragImagePanel = new OverlayPanel();
	/**
	 * Polls for a pending selection change, so the caret and highlight are redrawn after each
	 * change.
	 */
	private final Timer repaintTimer = new Timer(50, new RepaintActionListener(this));
	/** Replays the last drag event while the pointer rests over the pane. */
	private final Timer dragOverTimer = new Timer(100, new DragOverActionListener(this));
	/** Hides the drop caret once a drag has left or dropped. */
	private final Timer dropEndTimer = new Timer(100, new EditorActionListener(this));
	/** The nodes dragged out of this editor, or null when no drag started here. */
	private List<Node2> draggedNodes = null;

	public ContentEditor(EditorPane view, DocumentView document) {
		super(view, document);

		dropCaret = new ColourCaret(document, 0, Color.red);
		dropCaret.hideCaret();
		dropTargetPanel = new DropTargetPanel(view);
		dragImagePanel.setVisible(false);

		editSupport.addUndoableEditListener(undoManager);
		editSupport.addUndoableEditListener(new UndoStateListener(this, view));

		new java.awt.dnd.DropTarget(view, DnDConstants.ACTION_COPY_OR_MOVE, this, true);
		DragSource.getDefaultDragSource().createDefaultDragGestureRecognizer(view, DnDConstants.ACTION_COPY_OR_MOVE, this);

		dropEndTimer.setRepeats(false);
		repaintTimer.start();
	}

	/* *************************************************************************
	 * Parts of the pane
	 * *************************************************************************/

	/**
	 * Hides the drop caret.
	 *
	 * @return the caret that marks the drop position
	 */
	public final CaretPanel resetCaretState() {
		dropCaret.hideCaret();
		return dropCaret;
	}

	public final JPanel getDropIndicatorPanel() {
		return dropTargetPanel;
	}

	public final JPanel getDragImagePanel() {
		return dragImagePanel;
	}

	public final InputMethodListener getInputMethodListener() {
		return inputMethodHandler;
	}

	public final InputMethodRequests getInputMethodRequests() {
		return inputMethodHandler;
	}

	/**
	 * @return true while an input method composes text
	 */
	public final boolean isInputMethodActive() {
		return inputMethodHandler.isComposing();
	}

	public final ParentNode getRootNode() {
		return document.getRootNode();
	}

	/* *************************************************************************
	 * Selection
	 * *************************************************************************/

	/**
	 * @return true for a text selection that holds at least one character
	 */
	public final boolean hasRangeSelection() {
		return isLogicalMode() && getSelectionStart() != null && !getSelectionStart().sameAs(getSelectionEnd());
	}

	/**
	 * @return the siblings from the start node to the end node
	 */
	public final List<Node2> getSelectionNodes() {
		return TransferFlowLoader.siblingsBetween(getStartNode(), getEndNode());
	}

	/**
	 * Brings the caret and highlight up to date when the selection changed since the last call.
	 */
	public final void refresh(int pending) {
		if (isSelectionChanged()) {
			updateSelection();
		}
	}

	/**
	 * Lays the document out again and redraws the selection.
	 */
	public final void relayout() {
		document.layout((java.awt.Graphics2D) view.getGraphics());
		updateSelection();
		view.repaint();
	}

	/* *************************************************************************
	 * Undo
	 * *************************************************************************/

	public final DirtyUndoManager getUndoManager() {
		return undoManager;
	}

	public final void addUndoListener(DirtyListener listener) {
		undoManager.addListener(listener);
	}

	public final boolean canUndo() {
		return undoManager.canUndo();
	}

	public final void undo() {
		if (undoManager.canUndo()) {
			undoManager.undo();
			undoManager.fireDirtyChanged();
		}
	}

	/**
	 * Runs the edit and, when it succeeds, records it for undo.
	 *
	 * @return true if the edit changed the document
	 */
	private boolean perform(BaseEdit edit) {
		if (!edit.execute()) {
			return false;
		}
		editSupport.postEdit(edit);
		return true;
	}

	/**
	 * Runs the edits in order as one undo step. Edits that fail are left out.
	 *
	 * @return true if at least one edit changed the document
	 */
	private boolean performAll(List<? extends BaseEdit> edits) {
		CompoundEdit compound = new CompoundEdit();
		boolean changed = false;
		for (BaseEdit edit : edits) {
			if (edit.execute()) {
				compound.addEdit(edit);
				changed = true;
			}
		}
		compound.end();
		if (changed) {
			editSupport.postEdit(compound);
		}
		return changed;
	}

	/* *************************************************************************
	 * Text
	 * *************************************************************************/

	@Override
	public void onKeyTyped(KeyEvent e) {
		char ch = e.getKeyChar();
		// Shortcuts are left to the menus.
		if (ch == KeyEvent.CHAR_UNDEFINED || (e.getModifiersEx() & (InputEvent.CTRL_DOWN_MASK | InputEvent.META_DOWN_MASK)) != 0) {
			return;
		}

		if (ch == '\b' || ch == KeyEvent.VK_DELETE) {
			if (hasRangeSelection() || !isLogicalMode()) {
				deleteSelection();
			} else if (getSelectionStart() != null) {
				// Backspace removes the character before the caret, Delete the one after it.
				TextPosition caret = getSelectionStart();
				Block own = TransferFlowLoader.chunkAt(getRootNode(), caret.getOffset());
				if (own != null && own.isPlaceholder()) {
					// the placeholder of an empty block is no character: the key takes the one beyond it
					setSelectionAt(new TextPosition(own.getOffset(), Bias.LEADING));
					deleteCharacter(own.getOffset() + (ch == '\b' ? -1 : 1));
				} else {
					deleteCharacter(ch == '\b' ? caret.getCaretOffset() : caret.getNextOffset());
				}
			}
		} else if (ch == '\n') {
			// Enter splits the paragraph at the caret: the text after it goes into a new one.
			if (isLogicalMode() && getSelectionStart() != null) {
				splitParagraph(getSelectionStart());
			}
		} else if (ch == '\t' || !Character.isISOControl(ch)) {
			deleteSelectionOverBlocks();
			if (isLogicalMode() && getSelectionStart() != null) {
				insertText(getSelectionStart(), String.valueOf(ch), false);
			}
		} else {
			return;
		}
		e.consume();
	}

	/** Deletes a selection that runs over several blocks first: an insert replaces only one within its block. */
	private void deleteSelectionOverBlocks() {
		TextRange range = createSnapshot();
		if (hasRangeSelection() && TransferFlowLoader.chunkAt(getRootNode(), range.startOffset) != TransferFlowLoader.chunkAt(getRootNode(), range.endOffset)) {
			deleteSelection();
		}
	}

	private boolean deleteCharacter(int offset) {
		if (offset < 0 || offset >= getDotOffset()) {
			return false;
		}
		Block block = TransferFlowLoader.chunkAt(getRootNode(), offset);
		if (!(block instanceof TextBox) && !(block instanceof EmbeddedNode)) {
			return false;
		}
		// A character of another paragraph stays: that paragraph and the caret's are joined.
		Block here = TransferFlowLoader.chunkAt(getRootNode(), getSelectionStart().getOffset());
		if (here != null && here.getFlowAncestor() != block.getFlowAncestor()) {
			Pair<Node2, Node2> pair = TransferFlowLoader.commonAncestors(block, here);
			boolean back = block.getOffset() < here.getOffset(), empty = block.isPlaceholder();
			if (pair == null || !perform(new RangeRemoveEdit(createSnapshot(), pair.left, pair.right, true))) {
				return false;
			}
			// After Backspace the caret stays where the two met, also when an empty one went
			if (back) {
				setSelectionAt(new TextPosition(offset, empty ? Bias.LEADING : Bias.TRAILING));
			}
			return true;
		}
		return perform(new RemoveTextEdit(createSnapshot(), block, offset, offset, true, new TextRange(this, new TextPosition(offset, Bias.LEADING))));
	}

	/**
	 * Splits the paragraph that holds the caret, where the schema allows one more of it there;
	 * the caret goes to the start of the new paragraph.
	 */
	private boolean splitParagraph(TextPosition caret) {
		Block block = TransferFlowLoader.chunkAt(getRootNode(), caret.getOffset());
		ParentNode wrapper = (block instanceof TextBox) ? block.getFlowAncestor() : null;
		if (wrapper == null || wrapper.getParent() == null
				|| !wrapper.getParent().isValidSequenceFor(wrapper, Collections.singletonList(wrapper.getName()), true)) {
			return false;
		}
		ReparentCommand split = new ReparentCommand(createSnapshot(), wrapper, (TextBox) block, caret, false);
		if (!perform(split)) {
			return false;
		}
		setSelectionAt(new TextPosition(split.getNewNode().getOffset(), Bias.LEADING));
		return true;
	}

	/**
	 * Inserts plain text at a position, replacing the selected text.
	 *
	 * @return true if the text was inserted
	 */
	public final boolean insertText(TextPosition position, String text, boolean keepSelection) {
		if (position == null || text == null || text.isEmpty()) {
			return false;
		}
		// The caret belongs to the block of the character its bias leans on.
		Block block = TransferFlowLoader.chunkAt(getRootNode(), position.getOffset());
		if (!(block instanceof TextBox) && !(block instanceof EmbeddedNode)) {
			return false;
		}
		return perform(new TextInsertEdit(createSnapshot(), block, position, text, keepSelection));
	}

	/**
	 * Inserts text composed by an input method at a position.
	 *
	 * @return the block that holds the composed text, or null if nothing was inserted
	 */
	public final Block insertStyledText(TextPosition position, AttributedString text, TextPosition caret) {
		Block block = TransferFlowLoader.chunkAt(getRootNode(), position.getOffset());
		if (block == null) {
			return null;
		}
		return insertStyledTextAt(block, position, text, caret, true) ? block : null;
	}

	/**
	 * Inserts composed text into a block. Unless kept, the composed text inserted before is
	 * replaced.
	 *
	 * @return true if the text was inserted
	 */
	public final boolean insertStyledTextAt(Block block, TextPosition position, AttributedString text, TextPosition caret, boolean keep) {
		if (!keep) {
			undoManager.discardRedos();
		}
		return perform(new ComposedTextEdit(createSnapshot(), block, position, text, caret));
	}

	/**
	 * Takes the composed text out of the block again once the composition ends.
	 */
	public final void clearNodeState(Block block) {
		undoManager.discardRedos();
		removeNode(block);
	}

	/**
	 * Deletes the selected text, or the selected nodes in node mode.
	 *
	 * @return true if anything was deleted
	 */
	public final boolean deleteSelection() {
		TextRange range = createSnapshot();
		List<BaseEdit> edits = new ArrayList<BaseEdit>();

		if (isLogicalMode()) {
			if (!hasRangeSelection()) {
				return false;
			}
			// The blocks are emptied from the last one back, so the offsets still to be visited
			// do not move.
			int start = range.startOffset;
			Block first = TransferFlowLoader.chunkAt(getRootNode(), start);
			for (int offset = range.endOffset; offset >= start; ) {
				Block block = TransferFlowLoader.chunkAt(getRootNode(), offset);
				if (block == null) {
					offset--;
					continue;
				}
				int blockStart = Math.max(block.getOffset(), start);
				if (block instanceof TextBox || block instanceof EmbeddedNode) {
					edits.add(new RemoveTextEdit(range, block, blockStart, offset, true, null));
				}
				offset = Math.min(blockStart, block.getOffset()) - 1;
			}
			// the caret stays in the first block, after the character before the selection
			boolean inside = first != null && first.getOffset() < start;
			edits.add(new ca.melrara.edit.RefreshEdit(range, new TextRange(this, inside ? new TextPosition(start - 1, Bias.TRAILING) : new TextPosition(start, Bias.LEADING))));

		} else {
			List<Node2> nodes = getSelectionNodes();
			if (nodes == null || nodes.isEmpty() || nodes.get(0).getParent() == null) {
				return false;
			}
			for (int i = nodes.size() - 1; i >= 0; i--) {
				edits.add(new RangeEdit(range, nodes.get(i), true, i == 0));
			}
		}

		return performAll(edits);
	}

	/* *************************************************************************
	 * Clipboard and drag and drop
	 * *************************************************************************/

	/**
	 * Inserts the content of a clipboard or drop at the caret, replacing the selected text.
	 *
	 * @return true if anything was inserted
	 */
	public final boolean pasteTransferable(Transferable data) {
		List<Node2> nodes = TransferFlowLoader.fromTransferable(view, data);
		if (nodes == null || nodes.isEmpty()) {
			return false;
		}

		// Plain text goes into the text at the caret.
		StringBuilder text = new StringBuilder();
		for (Node2 node : nodes) {
			if (!(node instanceof TextBox)) {
				text = null;
				break;
			}
			text.append(((TextBox) node).getText());
		}
		if (text != null && isLogicalMode()) {
			deleteSelectionOverBlocks();
			return insertText(getSelectionStart(), text.toString(), false);
		}

		if (hasRangeSelection()) {
			deleteSelection();
		}
		return insertAtCaret(nodes);
	}

	/**
	 * Puts nodes in at the caret. Inside a text box the box is split first; in node mode the nodes
	 * follow the selected node.
	 */
	private boolean insertAtCaret(List<Node2> nodes) {
		TextRange range = createSnapshot();
		List<BaseEdit> edits = new ArrayList<BaseEdit>();
		ParentNode parent;
		int index;

		if (isLogicalMode() && getSelectionStart() != null) {
			TextPosition caret = getSelectionStart();
			Block block = TransferFlowLoader.chunkAt(getRootNode(), caret.getOffset());
			if (block == null || block.getParent() == null) {
				return false;
			}
			parent = block.getParent();
			index = parent.indexOfChild(block);
			Node2 place = placeFor(block, nodes);
			if (place != null && place != block) {
				parent = place.getParent();
				index = parent.indexOfChild(place) + 1;
			} else if (caret.getNextOffset() > block.getOffset()) {
				index++;
				if (block instanceof TextBox && caret.getNextOffset() < block.getOffset() + block.getLength()) {
					edits.add(new ReparentCommand(range, (TextBox) block, caret));
				}
			}
		} else {
			Node2 node = getEndNode();
			if (node == null || node.getParent() == null) {
				return false;
			}
			Node2 place = placeFor(node, nodes);
			node = (place != null) ? place : node;
			parent = node.getParent();
			index = parent.indexOfChild(node) + 1;
		}

		edits.add(new BlockInsertEdit(range, parent, index, nodes, 3));
		return performAll(edits);
	}

	/**
	 * @return the node after which the schema takes the elements among the nodes: the given node,
	 *         or else the nearest of its ancestors that its parent takes them after; the given
	 *         node when there are no elements, and null when no level takes them
	 */
	private static Node2 placeFor(Node2 node, List<Node2> nodes) {
		List<String> names = new ArrayList<String>();
		for (Node2 item : nodes) {
			if (item instanceof ParentNode) {
				names.add(item.getName());
			}
		}
		for (Node2 at = node; !names.isEmpty() && at.getParent() != null; at = at.getParent()) {
			if (at.getParent().isValidSequenceFor(at, names, true)) {
				return at;
			}
		}
		return names.isEmpty() ? node : null;
	}

	@Override
	public void dragGestureRecognized(DragGestureEvent event) {
		super.dragGestureRecognized(event);

		// A drag of whole nodes carries them along; a text drag only selects.
		if (!isLogicalMode() && getStartNode() != null && view.getTransferHandler() != null) {
			draggedNodes = getSelectionNodes();
			BufferedImage image = document.renderToImage(createSnapshot());
			dragImagePanel.setImage(image);
			dragImagePanel.setOrigin(event.getDragOrigin());
			dragImagePanel.setVisible(true);
			view.getTransferHandler().exportAsDrag(view, event.getTriggerEvent(), TransferHandler.MOVE);
		}
	}

	@Override
	public void dragEnter(DropTargetDragEvent event) {
		dropTargetPanel.clear();
		dropTargetPanel.setVisible(true);
		dragOver(event);
	}

	@Override
	public void dragOver(DropTargetDragEvent event) {
		lastDragEvent = event;
		Point point = event.getLocation();

		dropTargetPanel.setPointer(point);
		dragImagePanel.setOrigin(point);
		dragImagePanel.repaint();

		PlacedNode hit = document.findHitAt(point);
		if (hit instanceof RangeItem) {
			dropCaret.moveToNode((RangeItem) hit);
		} else {
			dropCaret.hideCaret();
		}
		fireBoundsAt(point);
		dragOverTimer.restart();
		event.acceptDrag(event.getDropAction());
	}

	@Override
	public void dropActionChanged(DropTargetDragEvent event) {
		dragOver(event);
	}

	@Override
	public void dragExit(DropTargetEvent event) {
		endDrag();
	}

	@Override
	public void drop(DropTargetDropEvent event) {
		Point point = event.getLocation();
		boolean copy = event.getDropAction() == DnDConstants.ACTION_COPY;
		// A move within this editor is done here, so the drag source is told of a copy and
		// deletes nothing afterwards.
		event.acceptDrop(copy || draggedNodes != null ? DnDConstants.ACTION_COPY : DnDConstants.ACTION_MOVE);

		PlacedNode hit = document.findHitAt(point);
		List<DropTarget> targets = dropTargetPanel.findTargets(view.getViewer(), point);
		DropTarget target = (targets == null) ? null : targets.get(0);

		// Nodes dragged out of this editor are moved unless copied; anything else is converted.
		List<Node2> items = (draggedNodes != null && !copy) ? draggedNodes : TransferFlowLoader.fromTransferable(view, event.getTransferable());
		new DropAction(this, "drop", event, hit, items, target, copy || draggedNodes == null).actionPerformed(null);
		endDrag();
	}

	private void endDrag() {
		dragOverTimer.stop();
		lastDragEvent = null;
		draggedNodes = null;
		dropTargetPanel.setVisible(false);
		dragImagePanel.setImage(null);
		dragImagePanel.setVisible(false);
		dropEndTimer.restart();
		view.repaint();
	}

	/**
	 * Puts dropped nodes in beside the chosen target, or beside the node hit. A copy inserts the
	 * nodes; otherwise the existing nodes are moved.
	 */
	public final void performDrop(DropTargetDropEvent event, PlacedNode hit, List items, DropTarget target, boolean copy) {
		Node2 node = (target != null) ? target.getNode() : (hit != null ? hit.getNode() : null);
		if (items == null || items.isEmpty() || node == null) {
			event.dropComplete(false);
			return;
		}

		ParentNode parent;
		int index;
		if (target instanceof ElementDropTarget) {
			parent = (ParentNode) node;
			index = parent.childCount();
		} else {
			// The items go after the node hit, or after its ancestor where the schema takes them.
			Node2 place = placeFor(node, items);
			if (place != null) {
				node = place;
			} else if (node instanceof TextBox && node.getParent() != null) {
				node = node.getParent();
			}
			parent = node.getParent();
			if (parent == null) {
				event.dropComplete(false);
				return;
			}
			index = parent.indexOfChild(node) + 1;
		}

		TextRange range = createSnapshot();
		List<BaseEdit> edits = new ArrayList<BaseEdit>();
		if (copy) {
			edits.add(new BlockInsertEdit(range, parent, index, (List<Node2>) items, 3));
		} else {
			for (Object item : items) {
				// A node moved further on within its parent leaves its place first.
				if (((Node2) item).getParent() == parent && parent.indexOfChild((Node2) item) < index) {
					index--;
				}
				edits.add(new InsertNodeEdit(range, parent, index++, (Node2) item));
			}
		}
		event.dropComplete(performAll(edits));
	}

	/* *************************************************************************
	 * Structure
	 * *************************************************************************/

	/**
	 * Applies the choice of the insert element dialog: "Add Child" appends the items to the
	 * target, "Add Sibling" puts them after it (at the caret within a text box), and "Tag Text"
	 * wraps the selected text of the target text box in the first item.
	 */
	@Override
	public final void selectionMade(SelectionEvent event) {
		List<Node2> items = event.getItems();
		Node2 target = event.getTarget();
		if (items == null || items.isEmpty() || target == null) {
			return;
		}
		TextRange range = createSnapshot();

		if ("Add Child".equals(event.getLabel()) && target instanceof ParentNode) {
			ParentNode parent = (ParentNode) target;
			perform(new BlockInsertEdit(range, parent, parent.childCount(), items, 3));

		} else if ("Add Sibling".equals(event.getLabel()) && target instanceof TextBox && isLogicalMode()) {
			// Beside a text box the items go in at the caret, splitting the text.
			insertAtCaret(items);

		} else if ("Add Sibling".equals(event.getLabel()) && target.getParent() != null) {
			ParentNode parent = target.getParent();
			perform(new BlockInsertEdit(range, parent, parent.indexOfChild(target) + 1, items, 3));

		} else if ("Tag Text".equals(event.getLabel()) && target instanceof TextBox && items.get(0) instanceof ParentNode) {
			tagText((TextBox) target, event.getContext(), (ParentNode) items.get(0));
		}
	}

	/**
	 * Splits the text box at both ends of the range and moves the middle part into the wrapper; a
	 * range without text positions (a selected element) wraps the whole text box.
	 */
	private void tagText(TextBox box, TextRange context, ParentNode wrapper) {
		TextRange range = createSnapshot();
		TextPosition start = context.minPosition;
		TextPosition end = context.maxPosition;
		if (box.getParent() == null) {
			return;
		}

		CompoundEdit compound = new CompoundEdit();
		// The end is split off first, so the start offset still lies in the same box.
		TextBox middle = box;
		if (end != null && end.getNextOffset() < box.getOffset() + box.getLength()) {
			ReparentCommand split = new ReparentCommand(range, box, end);
			if (split.execute()) {
				compound.addEdit(split);
			}
		}
		if (start != null && start.getNextOffset() > box.getOffset()) {
			ReparentCommand split = new ReparentCommand(range, box, start);
			if (split.execute()) {
				compound.addEdit(split);
				middle = (TextBox) split.getOldNode();
			}
		}

		// The selected text goes into the wrapper in place of its placeholder text, and the
		// wrapper then takes the text's place. Inserting the wrapper last keeps the text boxes
		// around it from being merged.
		ParentNode parent = middle.getParent();
		int index = parent.indexOfChild(middle);
		List<BaseEdit> edits = new ArrayList<BaseEdit>();
		for (int i = 0; i < wrapper.childCount(); i++) {
			if (wrapper.childAt(i) instanceof TextBox && ((TextBox) wrapper.childAt(i)).isPlaceholder()) {
				edits.add(new RangeEdit(range, wrapper.childAt(i), false, false));
			}
		}
		edits.add(new InsertNodeEdit(range, wrapper, 0, middle));
		edits.add(new BlockInsertEdit(range, parent, index, wrapper, 3));
		for (BaseEdit edit : edits) {
			if (edit.execute()) {
				compound.addEdit(edit);
			}
		}
		compound.end();
		editSupport.postEdit(compound);
	}

	/**
	 * Replaces each element by its children.
	 */
	public final boolean untagSelection(List<Node2> nodes) {
		if (nodes == null) {
			return false;
		}
		TextRange range = createSnapshot();
		CompoundEdit compound = new CompoundEdit();
		boolean changed = false;
		for (Node2 node : nodes) {
			if (!(node instanceof ParentNode) || node.getParent() == null) {
				continue;
			}
			ParentNode element = (ParentNode) node;
			ParentNode parent = element.getParent();
			int index = parent.indexOfChild(element);
			while (element.childCount() > 0) {
				BaseEdit move = new InsertNodeEdit(range, parent, ++index, element.childAt(0));
				if (!move.execute()) {
					break;
				}
				compound.addEdit(move);
			}
			BaseEdit remove = new RangeEdit(range, element, true, true);
			if (remove.execute()) {
				compound.addEdit(remove);
				changed = true;
			}
		}
		compound.end();
		if (changed) {
			editSupport.postEdit(compound);
		}
		return changed;
	}

	/**
	 * Sets the attributes of a node; a null value removes the attribute.
	 */
	public final boolean setAttributes(Node2 node, Map<String, String> values) {
		List<BaseEdit> edits = new ArrayList<BaseEdit>();
		TextRange range = createSnapshot();
		for (Map.Entry<String, String> entry : values.entrySet()) {
			edits.add(new SetValueEdit(range, node, entry.getKey(), entry.getValue()));
		}
		return performAll(edits);
	}

	/**
	 * Sets the attributes of a new link element and puts it in at the caret.
	 */
	public final boolean insertLink(Node2 link, Map<String, String> values) {
		for (Map.Entry<String, String> entry : values.entrySet()) {
			link.setAttribute(entry.getKey(), entry.getValue());
		}
		return insertAtCaret(Collections.singletonList(link));
	}

	/**
	 * Opens the target of a link in a window of its own.
	 */
	public final void openLink(Node2 node) {
		String href = node.getAttribute("href");
		if (href == null) {
			return;
		}
		URI uri;
		try {
			uri = URI.create(href);
		} catch (IllegalArgumentException e) {
			return;
		}
		URI base = view.getDocumentLocation();
		if (base != null) {
			uri = base.resolve(uri);
		}
		if (!Codex.isHandled(uri)) {
			Codex.findWindow(uri);
		}
	}

	public final boolean insertImage(URI uri, String placement, String align) {
		ImageElement image = ImageElement.createFromUri(view, uri);
		return image != null && insertImageElement(image, uri.toString(), placement, align);
	}

	/**
	 * Puts an image element in at the caret. Null or empty attribute values are not set.
	 */
	public final boolean insertImageElement(ImageElement image, String href, String placement, String align) {
		setIfGiven(image, "href", href);
		setIfGiven(image, "placement", placement);
		setIfGiven(image, "align", align);
		return insertAtCaret(Collections.<Node2>singletonList(image));
	}

	private static void setIfGiven(Node2 node, String key, String value) {
		if (value != null && !value.isEmpty()) {
			node.setAttribute(key, value);
		}
	}

	/**
	 * Replaces the row that holds an equation with a new row and shows the new image.
	 */
	public final boolean replaceNodeWithImage(ImageElement image, GridRow oldRow, GridRow newRow, BufferedImage newImage) {
		ParentNode parent = oldRow.getParent();
		if (parent == null) {
			return false;
		}
		TextRange range = createSnapshot();
		List<BaseEdit> edits = new ArrayList<BaseEdit>();
		// the old row goes out first, at the index its RangeEdit fixes when built; the new row takes it
		edits.add(new RangeEdit(range, oldRow, false, false));
		edits.add(new BlockInsertEdit(range, parent, parent.indexOfChild(oldRow), newRow, 0));
		edits.add(new ReplaceImageCommand(range, image, newImage));
		return performAll(edits);
	}

	/**
	 * Puts map references to the URIs in as children of the selected node, or after it where its
	 * parent accepts them.
	 */
	public final boolean insertUriList(List<URI> uris, boolean asChild) {
		List<Node2> nodes = TransferFlowLoader.fromUriList(view, uris);
		Node2 node = getStartElement();
		if (nodes == null || nodes.isEmpty() || node == null) {
			return false;
		}
		if (asChild && node instanceof ParentNode) {
			ParentNode parent = (ParentNode) node;
			return perform(new BlockInsertEdit(createSnapshot(), parent, parent.childCount(), nodes, 3));
		}
		ParentNode parent = node.getParent();
		return parent != null && parent.isValidWithName(node, nodes.get(0).getName(), false)
				&& perform(new BlockInsertEdit(createSnapshot(), parent, parent.indexOfChild(node) + 1, nodes, 3));
	}

	/**
	 * Inserts a new row into a table at the index; the row is made like the row it goes before, or
	 * like the last row at the end, so a row next to the header row is a body row; it holds one
	 * cell for each column, named like the model row's cells (a property row, which need not fill
	 * every column, holds one like each of the model's cells).
	 */
	public final boolean addStructureChild(ParentNode table, int index) {
		Node2 model = table.childAt(Math.min(index, table.childCount() - 1));
		Node2 row = (model == null) ? null : createLike(model), grid = table;
		while (grid != null && !(grid instanceof TableLayout)) {
			grid = grid.getParent();
		}
		if (row instanceof ParentNode && grid != null && model instanceof ParentNode && ((ParentNode) model).childCount() > 0) {
			ParentNode cells = (ParentNode) model, fill = (ParentNode) row;
			while (fill.childCount() > 0) {
				fill.removeChildAt(0);
			}
			for (int i = 0; i < (model instanceof PropertyGrid ? cells.childCount() : ((TableLayout) grid).getColumnCount()); i++) {
				fill.insertChild(i, createLike(cells.childAt(Math.min(i, cells.childCount() - 1))));
			}
		}
		return row != null && perform(new BlockInsertEdit(createSnapshot(), table, index, row, 1));
	}

	/**
	 * Inserts a new cell before or after the given one; given a row, puts a first cell into it,
	 * named like the cells of the rows of its kind, else like the first cell of its table.
	 */
	public final boolean addDefaultChildren(Node2 cell, boolean after) {
		if (cell instanceof ParentNode && !(cell instanceof TableCell)) {
			ParentNode row = (ParentNode) cell, table = row.getParent();
			Node2 entry = null;
			for (int i = 0; table != null && entry == null && i < table.childCount(); i++) {
				if (table.childAt(i) instanceof ParentNode && row.getName().equals(table.childAt(i).getName())) {
					entry = findCell((ParentNode) table.childAt(i));
				}
			}
			entry = (entry != null || table == null) ? entry : findCell(table);
			return entry != null && perform(new BlockInsertEdit(createSnapshot(), row, row.childCount(), createLike(entry), 1));
		}
		ParentNode row = (cell == null) ? null : cell.getParent();
		Node2 entry = (cell == null) ? null : createLike(cell);
		if (row == null || entry == null) {
			return false;
		}
		return perform(new BlockInsertEdit(createSnapshot(), row, row.indexOfChild(cell) + (after ? 1 : 0), entry, 1));
	}

	private static Node2 findCell(ParentNode node) {
		for (int i = 0; i < node.childCount(); i++) {
			Node2 child = node.childAt(i);
			Node2 cell = (child instanceof TableCell) ? child : (child instanceof ParentNode) ? findCell((ParentNode) child) : null;
			if (cell != null) {
				return cell;
			}
		}
		return null;
	}

	private Node2 createLike(Node2 model) {
		return view.getDocumentType().getProvider().createNode(view.getViewer(), model.getName());
	}

	/**
	 * Adds a column to the table at the column index.
	 */
	public final boolean insertChildAt(ParentNode table, int column) {
		return perform(new TableStructureEdit(createSnapshot(), table, column));
	}

	/**
	 * Removes the column at the index from the table.
	 */
	public final boolean insertRowAt(ParentNode table, int column) {
		return perform(new ShiftCellsEdit(createSnapshot(), table, column));
	}

	/**
	 * Moves the column of the cell one place left or right.
	 */
	public final boolean insertBlock(TableCell cell, boolean left) {
		return perform(new ColumnShiftEdit(createSnapshot(), cell, left));
	}

	/**
	 * Swaps the node with its next or previous sibling.
	 */
	public final boolean wrapNode(Node2 node, boolean down) {
		return node instanceof ParentNode && hasSiblingIn(null, (ParentNode) node, null, down) && perform(new MoveNodeEdit(createSnapshot(), node, down));
	}

	/**
	 * Removes the node, merging the text around it when asked to.
	 */
	public final boolean removeNode(Node2 node, boolean merge) {
		return perform(new RangeEdit(createSnapshot(), node, merge, true));
	}

	/* *************************************************************************
	 * Queries
	 * *************************************************************************/

	/**
	 * @return true if an image may go in at the selection
	 */
	public final boolean canInsertImage() {
		Node2 node = getStartNode();
		if (node instanceof TextBox) {
			node = node.getParent();
		}
		return node instanceof ParentNode && ((ParentNode) node).isValidSequence(Collections.singletonList("image"), true);
	}

	/**
	 * @return the node at the start of the selection, where a text box (a bare caret) is
	 *         represented by its parent, the element that holds it
	 */
	public final Node2 getStartElement() {
		Node2 node = getStartNode();
		return node instanceof TextBox ? node.getParent() : node;
	}

	/**
	 * @return true if a link to a topic (an xref) may go in at the selection
	 */
	public final boolean canLinkTopic() {
		Node2 node = getStartElement();
		return node instanceof ParentNode && ((ParentNode) node).isValidSequence(Collections.singletonList("xref"), true);
	}

	/**
	 * @return true if a column may be added before or after the cell
	 */
	public final boolean canInsertBetween(ParentNode table, ParentNode row, TableCell cell, boolean before) {
		return table != null && row != null && cell != null;
	}

	/**
	 * @return true if a cell may be added before or after the cell
	 */
	public final boolean canInsertNodeAt(TableCell cell, boolean after) {
		return cell != null && cell.getParent() != null;
	}

	/**
	 * @return true if the node is a line of text, which can be edited as XML in any view
	 */
	public final boolean isXmlEditable(Node2 node) {
		return node instanceof TextBox;
	}

	/**
	 * @return true if the row has no cell yet, so a first cell may be put into it
	 */
	public static boolean isEmptySection(ParentNode row) {
		return row != null && findCell(row) == null;
	}

	/**
	 * @return true if there is a cell to take out
	 */
	public static boolean isInsertable(TableCell cell) {
		return cell != null;
	}

	/**
	 * @return true if the table has more than one column, so one may be taken out
	 */
	public static boolean hasMultipleColumns(ParentNode table) {
		return table instanceof TableLayout && ((TableLayout) table).getColumnCount() > 1;
	}

	/**
	 * @return true if the selection lies in a table, whose row may be taken out
	 */
	public static boolean restoreSnapshot(ParentNode table) {
		return table != null;
	}

	/**
	 * @return true if a cell of the row has a cell of its own name after it (or before it), so a
	 *         column may move that way
	 */
	public static boolean hasSameNamedSibling(ParentNode row, boolean after) {
		for (int i = 1; row != null && i < row.childCount(); i++) {
			Node2 cell = row.childAt(after ? i - 1 : i);
			if (cell instanceof TableCell && cell.getName().equals(row.childAt(after ? i : i - 1).getName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @return true if the row can move one place down, or up: past a row of its own kind, never
	 *         past the header row
	 */
	public static boolean hasSiblingIn(ParentNode table, ParentNode row, TableCell cell, boolean down) {
		if (row == null || row.getParent() == null) {
			return false;
		}
		ParentNode parent = row.getParent();
		int index = parent.indexOfChild(row);
		Node2 next = down ? TransferFlowLoader.nextContent(parent, index + 1) : TransferFlowLoader.previousContent(parent, index - 1);
		return next != null && row.getName().equals(next.getName());
	}

	/**
	 * @return true if the range selects whole nodes
	 */
	public static boolean isCompleteSelection(TextRange range) {
		return range != null && !range.isUseNodes() && range.getStartNode() != null;
	}

	/**
	 * @return true if references may be added as children of the node
	 */
	public static boolean canAddReferenceChild(ParentNode node) {
		return node.isValidSequence(Collections.singletonList("topicref"), true);
	}

	/**
	 * @return true if references may be added after the node
	 */
	public static boolean canAddReferenceAfter(ParentNode node) {
		ParentNode parent = node.getParent();
		return parent != null && parent.isValidWithName(node, "topicref", false);
	}
}
