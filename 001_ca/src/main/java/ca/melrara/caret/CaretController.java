/*
 * Tracks the caret and selection of a DocumentView and changes them in response to mouse,
 * drag-gesture, focus and key events. Selection has two modes, switched by logicalMode: a text
 * mode where dot and mark are TextPositions, and a node mode where the nodes passed to
 * selectBetween are reduced to an anchorNode/focusNode pair through
 * TransferFlowLoader.commonAncestors. Event handlers funnel into setSelection for text or
 * selectBetween for nodes; these redirect to a parent node in the cases they check, update the
 * owner's action menus and notify highlight listeners. updateSelection paints the resulting
 * highlight or moves the caret painter, and fireBoundsAt asks bounds listeners to bring a point
 * into view. Static settings are read once from SupportProperties and pick the painter, blink
 * rate, colour, platform modifier keys and Home/End behaviour.
 */
package ca.melrara.caret;

import ca.melrara.Codex;
import ca.melrara.overlay.ArrowOverlay;
import ca.melrara.overlay.ColourCaret;
import ca.melrara.overlay.CaretPanel;
import ca.melrara.overlay.CylonCaret;
import ca.melrara.overlay.GradientCaret;
import ca.melrara.overlay.PulsingCaret;
import ca.melrara.richtext.block.Block;
import ca.melrara.richtext.block.ContentNode;
import ca.melrara.richtext.block.Node2;
import ca.melrara.richtext.block.ParentNode;
import ca.melrara.richtext.block.TextBox;
import ca.melrara.editor.BoundsChangedEvent;
import ca.melrara.editor.BoundsListener;
import ca.melrara.editor.DocumentView;
import ca.melrara.editor.TransferFlowLoader;
import ca.melrara.widget.base.SelectionEvent;
import ca.melrara.richtext.layout.item.CaretNavigator;
import ca.melrara.richtext.layout.item.ClippedRangeItem;
import ca.melrara.richtext.layout.item.FlaggedItem;
import ca.melrara.richtext.layout.item.HiddenRangeItem;
import ca.melrara.richtext.layout.item.PlacedNode;
import ca.melrara.richtext.layout.item.RangeItem;
import ca.melrara.topic.layout.ItemBox;
import ca.melrara.widget.base.hit.ClickHit;
import ca.melrara.actions.ActionRegistry;
import ca.melrara.plugin.AppInfo;
import ca.melrara.plugin.Pair;
import ca.melrara.plugin.SupportProperties;
import ca.melrara.window.EditorPane;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JApplet;
import javax.swing.Timer;
import javax.swing.event.MouseInputAdapter;

/**
 * This class implements all the methods required for navigating the text content of a {@linkplain DocumentView} and
 * controlling the caret. It stores some state about the last mouse event to ensure if a MouseReleased occurs after a
 * DragGesture has been initiated, that event will be ignored.
 */
public class CaretController extends MouseInputAdapter implements DragGestureListener, FocusListener {
	/**
	 * Read once at class load; "soft", "gradient", "cylon" and "triangle" each select their own
	 * painter in the constructor, and any other value, including the default "basic", gives a
	 * ColourCaret.
	 */
	private static final String CARET_TYPE = SupportProperties.instance().getString("caret.type", "basic");
	private static final boolean HOME_END_LINE;
	private static final int BLINK_RATE;
	private static final Color CARET_COLOUR;

	private static int WORD_MODIFIER;
	private static int LINE_MODIFIER;
	static {
		// A configured rate of -1, which is also the value when the property is unset, means
		// choose by caret type: 100 ms for soft and cylon, 500 ms otherwise, so an unset rate with
		// type "gradient" gives 500.
		int delay = SupportProperties.instance().getInt("caret.blinkRate", -1);
		if (delay == -1) {
			if ("soft".equalsIgnoreCase(CARET_TYPE) || "cylon".equalsIgnoreCase(CARET_TYPE)) {
				delay = 100;
			} else {
				delay = 500;
			}
		}
		BLINK_RATE = delay;

		// Only the ColourCaret branch of the constructor uses this colour.
		CARET_COLOUR = SupportProperties.instance().getColor("caret.colour", new Color(0, 178, 255));

		String defaultHomeEnd;
		// On Mac, Meta is the word modifier, Alt the line modifier and Home/End default to
		// document scope; elsewhere Alt and Ctrl are used and the default is line scope.
		// HOME_END_LINE is true only when the property, or that default, equals "line" ignoring
		// case.
		if (AppInfo.isMac) {
			WORD_MODIFIER = InputEvent.META_DOWN_MASK;
			LINE_MODIFIER = InputEvent.ALT_DOWN_MASK;
			defaultHomeEnd = "document";
		} else {
			WORD_MODIFIER = InputEvent.ALT_DOWN_MASK;
			LINE_MODIFIER = InputEvent.CTRL_DOWN_MASK;
			defaultHomeEnd = "line";
		}
		HOME_END_LINE = "line".equalsIgnoreCase(SupportProperties.instance().getString("richtexteditor.home_end", defaultHomeEnd));
	}

	public EditorPane view;

	protected DocumentView document;
	private CaretPanel painter = null;

	private List<HighlightListener> caretListeners = null;
	private List<BoundsListener> boundsListeners = null;

	/**
	 * True means the selection lives in dot and mark; false means it lives in the node fields
	 * below. setSelection sets it and selectBetween and clearSelectionState clear it.
	 */
	private boolean logicalMode = true;
	/**
	 * Both ends start as the same object, so the initial state is a collapsed caret at offset 0.
	 * dot receives the first argument of setSelection and mark the second; key handling moves mark
	 * and keeps dot only while Shift is held.
	 */
	private TextPosition dot = new TextPosition(0, Bias.LEADING);
	private TextPosition mark = dot;

	/**
	 * The raw nodes given to selectBetween; selectionStartNode is also the fixed end when a node
	 * selection is extended by Shift+click or drag.
	 */
	private Node2 selectionStartNode = null;
	private Node2 selectionEndNode = null;

	/**
	 * Common-ancestor pair of the selected nodes. In text mode getStartNode fills them lazily and
	 * selectNode(null) clears them so they are recomputed after the next change.
	 */
	private Node2 anchorNode = null;
	private Node2 focusNode = null;

	/**
	 * Set by every selection change and cleared only by updateSelection.
	 */
	private boolean selectionChanged = false;
	/**
	 * Latest drag event, stored on each mouseDragged call; the autoscroll action is built with
	 * this controller.
	 */
	MouseEvent lastMouseEvent;
	/**
	 * Ticks every 100 ms; restarted by each drag gesture and drag event, stopped on release and
	 * when the mouse leaves.
	 */
	private Timer autoScrollTimer = new Timer(100, new DragScrollAction(this));

	/**
	 * Horizontal position reused across consecutive Up/Down presses so the caret keeps its column
	 * over shorter lines; -1 means not yet measured.
	 */
	private int savedX = -1;
	/**
	 * Click count of the latest press: 2 chooses word selection and word-wise drags, 3 chooses
	 * block selection and block-wise drags.
	 */
	private int clickCount = 0;
	/**
	 * dragging marks a text drag, dndActive a node drag; either one makes mouseReleased ignore the
	 * release that ends it.
	 */
	private boolean dragging = false;
	private boolean dndActive = false;
	/**
	 * Selection bounds captured when a text drag begins; they stay fixed while the drag grows the
	 * selection from them.
	 */
	private TextPosition anchorStart = new TextPosition(0, Bias.LEADING);
	private TextPosition anchorEnd = anchorStart;
	private PlacedNode dragStartHit = null;
	/**
	 * Last node given the hover highlight, so mouseMoved only repaints when the hovered node
	 * changes.
	 */
	private Node2 lastHover = null;

	/**
	 * Creates a new CaretController object.
	 * 
	 * @param view
	 * @param document
	 */
	public CaretController(EditorPane view, DocumentView document) {
		super();

		this.document = document;
		this.view = view;

		// Picks the painter from CARET_TYPE; every branch assigns one, so painter is set once the
		// constructor finishes.
		if ("soft".equalsIgnoreCase(CARET_TYPE)) {
			painter = new PulsingCaret(document, BLINK_RATE);

		} else if ("gradient".equalsIgnoreCase(CARET_TYPE)) {
			painter = new GradientCaret(document, BLINK_RATE);

		} else if ("cylon".equalsIgnoreCase(CARET_TYPE)) {
			painter = new CylonCaret(document, BLINK_RATE);

		} else if ("triangle".equalsIgnoreCase(CARET_TYPE)) {
			painter = new ArrowOverlay(document, Color.red);

		} else {
			painter = new ColourCaret(document, BLINK_RATE, CARET_COLOUR);
		}
	}

	/**
	 * 
	 * @return the CaretPanel instance that is used to paint the caret
	 */
	public final CaretPanel getPainter() {
		return painter;
	}

	/**
	 * @return the type of caret configured for use
	 */
	public static String getCaretType() {
		return CARET_TYPE;
	}

	/**
	 * @param offset
	 */
	public final void setDotPosition(int offset) {
		// Only passes the offset to document.setHighlightStyle; dot, mark and the node fields are
		// left unchanged.
		document.setHighlightStyle(offset);
	}

	/**
	 * @return the EditorPane this caret belongs to
	 */
	public final EditorPane getView() {
		return view;
	}

	/**
	 * @return the caret's current bounds
	 */
	public final Rectangle getCaretRect() {
		return document.getHighlightBounds();
	}

	/**
	 * True while the selection is held as dot and mark rather than as nodes.
	 */
	public final boolean isLogicalMode() {
		return logicalMode;
	}

	/**
	 * 
	 * @return the total length of the document
	 */
	public final int getDotOffset() {
		// Returns 0 when no document is attached.
		return document == null ? 0 : document.getRootNode().getLength();
	}

	/**
	 * Returns the empty string when no document is attached, otherwise the root node's whole text.
	 */
	public final String getText() {
		return document == null ? "" : document.getRootNode().getText();
	}

	public final boolean isSelectionChanged() {
		return selectionChanged;
	}

	/**
	 * Returns the earlier of dot and mark, falling back to mark when dot is null or the two are
	 * equal; with dot at 10 and mark at 4 this gives mark, and getSelectionEnd gives dot.
	 */
	public final TextPosition getSelectionStart() {
		return dot != null && dot.isBefore(mark) ? dot : mark;
	}

	public final TextPosition getSelectionEnd() {
		return dot != null && dot.isAfter(mark) ? dot : mark;
	}

	/**
	 * Collapses both ends to the given position, which may be null, and disables the insert, undo
	 * and paste actions; callers enable them again when a real range results.
	 */
	private void resetSelection(TextPosition dot) {
		this.mark = dot;
		this.dot = dot;

		ActionRegistry actionDelegate = view.getOwner().actions;
		actionDelegate.setInsertMenuEnabled(false);
		actionDelegate.setUndoMenuEnabled(false);
		actionDelegate.getPasteAction().setEnabled(false);
	}

	/**
	 * Captures positions in text mode and the anchor/focus nodes in node mode, so a later
	 * restoreSnapshot can rebuild either kind.
	 */
	public final TextRange createSnapshot() {
		return logicalMode ? new TextRange(this, dot, mark) : new TextRange(this, anchorNode, focusNode);
	}

	protected final boolean isPointSelected(Point2D point) {
		// A point counts as selected only when the current mode has a non-empty selection and the
		// document reports the point inside its painted highlight.
		boolean isset = (logicalMode && !dot.sameAs(mark)) || (!logicalMode && (selectionStartNode != null || selectionEndNode != null));
		return isset && document.hitsHighlight(point) ? true : false;
	}

	protected final boolean isRangeSelected(TextPosition item) {
		TextPosition start, end;
		// In node mode the range runs from the start node's first offset, leading, to the end
		// node's offset plus length, trailing.
		if (logicalMode) {
			start = getSelectionStart();
			end = getSelectionEnd();

		} else {
			Node2 startNode = getStartNode();
			Node2 endNode = getEndNode();
			start = new TextPosition(startNode.getOffset(), Bias.LEADING);
			end = new TextPosition(endNode.getOffset() + endNode.getLength(), Bias.TRAILING);
		}

		// Both bounds are inclusive: with start 5 and end 9, item 9 is selected and item 10 is
		// not.
		if (!(item.sameAs(start) || item.isAfter(start))) {
			return false;

		} else if (!(item.sameAs(end) || item.isBefore(end))) {
			return false;
		}

		return true;
	}

	protected final boolean intersectsSelection(Node2 node) {
		if (logicalMode) {
			// A node intersects unless it starts after the selection's caret end or ends before
			// the selection start's next offset.
			if (node.getOffset() > getSelectionEnd().getCaretOffset()) {
				return false;

			} else if (node.getOffset() + node.getLength() < getSelectionStart().getNextOffset()) {
				return false;
			}

			return true;

		} else {
			// collect a list of ANY Node2 that is in the range
			List<Node2> editables = new LinkedList<Node2>();

			// The loop walks anchorNode's parent from anchorNode's index to focusNode's index in
			// that same parent; an anchor without a parent stands alone in the list.
			ParentNode parent = anchorNode.getParent();
			if (parent == null) {
				editables.add(anchorNode);

			} else {
				for (int i = parent.indexOfChild(anchorNode); i <= parent.indexOfChild(focusNode); i++) {
					editables.add(parent.childAt(i));
				}
			}

			return containsAnyOf(node, editables);
		}
	}

	/**
	 * Climbs from the node through its parents and returns true at the first one, the node
	 * included, that is in the list; reaching the root without a match returns false.
	 */
	private boolean containsAnyOf(Node2 node, List<Node2> other) {
		while (node != null) {
			if (other.contains(node)) {
				return true;
			}

			node = node.getParent();
		}

		return false;
	}

	/**
	 * Selects a node directly.
	 */
	private void selectNode(Node2 item) {
		// One chained assignment sets all four node fields, so passing null clears any node
		// selection and forces getStartNode to recompute. Paste is enabled here while insert and
		// undo are disabled.
		focusNode = anchorNode = selectionEndNode = selectionStartNode = item;

		ActionRegistry actionDelegate = view.getOwner().actions;
		actionDelegate.setInsertMenuEnabled(false);
		actionDelegate.setUndoMenuEnabled(false);
		actionDelegate.getPasteAction().setEnabled(true);
	}

	public final Node2 getStartNode() {
		// computes the nodes when required
		if (anchorNode == null && logicalMode) {
			RangeItem range1 = document.findFragment(dot.isBefore(mark) ? dot : mark);

			if (range1 != null) {
				RangeItem range2 = dot.sameAs(mark) ? range1 : document.findFragment(dot.isAfter(mark) ? dot : mark);
				Pair pair = TransferFlowLoader.commonAncestors(range1.getNode(), range2.getNode());
				anchorNode = (Node2)pair.left;
				focusNode = (Node2)pair.right;
			}
		}

		return anchorNode;
	}

	public final Node2 getEndNode() {
		// Runs the same lazy computation so focusNode is filled in together with anchorNode.
		if (focusNode == null && logicalMode) {
			getStartNode();
		}

		return focusNode;
	}

	public final String getSelectedText() {
		// Returns null for an empty selection; otherwise substring takes text from the start's
		// next offset up to, not including, the end's next offset.
		if (getSelectionStart() == null || getSelectionEnd() == null || getSelectionStart().sameAs(getSelectionEnd())) {
			return null;

		} else {
			return document.getRootNode().getText().substring(getSelectionStart().getNextOffset(), getSelectionEnd().getNextOffset());
		}
	}

	/* *************************************************************************
	 * Event Handlers
	 * *************************************************************************/

	@Override
	public void mousePressed(MouseEvent event) {
		// Clearing savedX makes the next Up or Down measure the column again.
		savedX = -1;

		// When running as an applet without focus, the first press only requests focus and is
		// consumed, leaving the selection as it was.
		JApplet applet = Codex.getApplet();
		if (applet != null && !applet.hasFocus()) {
			applet.requestFocusInWindow();
			event.consume();
			return;
		}

		// Clearing both drag flags makes the matching release count as a click unless a drag
		// gesture is recognised in between.
		clickCount = event.getClickCount();
		dragging = false;
		dndActive = false;

		if (clickCount == 2) {
			// a double-click occurred
			PlacedNode range = document.findHitAt(event.getPoint());

			if (range instanceof RangeItem && range.getNode() instanceof Block) {
				view.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

				TextPosition dot1 = ((RangeItem)range).getMetrics();
				TextPosition dot0;
				TextPosition dot2;

				// The character at the hit offset decides the word range: whitespace with leading
				// bias selects from the previous word start up to the hit, whitespace with
				// trailing bias from the hit to the next word end, and any other character from
				// the word start to the word end around it.
				char ch = document.getRootNode().getText().charAt(dot1.getOffset());
				if (Character.isWhitespace(ch)) {
					if (dot1.isLeading()) {
						dot0 = previousPosition(dot1);
						dot2 = dot1;

					} else {
						dot0 = dot1;
						dot2 = nextPosition(dot1);
					}

				} else {
					dot0 = previousPosition(dot1);
					dot2 = nextPosition(dot1);
				}

				setSelection(dot0, dot2);
			}

		} else if (clickCount == 3) {
			// Triple click selects the whole block at the hit offset, or, when that block is a
			// TextBox, its flow ancestor.
			PlacedNode range = document.findHitAt(event.getPoint());
			if (range instanceof RangeItem && range.getNode() instanceof Block) {
				view.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

				TextPosition position = ((RangeItem)range).getMetrics();

				Block parent = TransferFlowLoader.chunkAt(document.getRootNode(), position.getOffset());
				if (parent instanceof TextBox) {
					ContentNode flow = ((TextBox)parent).getFlowAncestor();
					selectBetween(flow, flow);

				} else {
					selectBetween(parent, parent);
				}
			}
		}
	}

	/**
	 * Every release stops autoscrolling; only a plain single left click that did not end a drag
	 * changes the selection here.
	 */
	@Override
	public void mouseReleased(MouseEvent event) {
		autoScrollTimer.stop();

		if (!dragging && !dndActive) {
			if (event.getButton() == MouseEvent.BUTTON1) {
				if (clickCount == 1) {
					PlacedNode range = document.findHitAt(event.getPoint());

					// Clipped items, non-blank hidden items, flagged items and ClickHit select a
					// whole node through handleSelectionClick; a blank hidden item falls through
					// to the RangeItem branch if it is one.
					if (range instanceof ClippedRangeItem) {
						handleSelectionClick(event, range);

					} else if ((range instanceof HiddenRangeItem && !range.getNode().isBlank()) || range instanceof FlaggedItem
							|| range instanceof ClickHit) {
						handleSelectionClick(event, range);

					} else if (range instanceof RangeItem) {
						TextPosition position = ((RangeItem)range).getMetrics();
						// A hidden range puts the caret at the trailing side of its node's offset
						// instead of the hit metrics.
						if (range instanceof HiddenRangeItem) {
							position = new TextPosition(range.getNode().getOffset(), Bias.TRAILING);
						}

						// Shift+click extends from the current dot in text mode and from
						// selectionStartNode in node mode; a plain click collapses to the hit
						// position.
						if (event.isShiftDown()) {
							// we support Shift+Click for extending selection
							if (logicalMode) {
								setSelection(dot, position);
							} else {
								selectBetween(selectionStartNode, range.getNode());
							}

						} else if (painter != null) {
							setSelection(position, position);
						}
					}
				}
			}
		}
	}

	@Override
	public void mouseEntered(MouseEvent event) {
		view.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}

	/**
	 * Leaving the component stops autoscrolling and clears the hover highlight.
	 */
	@Override
	public void mouseExited(MouseEvent event) {
		autoScrollTimer.stop();
		repaintCaret();
	}

	/* *************************************************************************
	 * Drag and mouse motion
	 * *************************************************************************/

	@Override
	public void dragGestureRecognized(DragGestureEvent event) {
		// Both flags are cleared first, so a gesture that hits nothing leaves neither drag mode
		// active.
		dndActive = false;
		dragging = false;

		InputEvent input = event.getTriggerEvent();
		if (!(input instanceof MouseEvent)) {
			return;
		}

		MouseEvent mouse = (MouseEvent)input;
		dragStartHit = document.findHitAt(mouse.getPoint());

		if (dragStartHit == null) {
			return;
		}

		// case 1: clicked inside of a range item
		else if (dragStartHit instanceof RangeItem
				&& !(dragStartHit instanceof HiddenRangeItem) && clickCount < 3) {

			view.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));

			if (clickCount == 1) {
				anchorStart = anchorEnd = document.positionAt(event.getDragOrigin());

			} else {
				anchorStart = getSelectionStart();
				anchorEnd = getSelectionEnd();
			}

			dragging = true;
			logicalMode = true;
		}

		// case 2: dnd also occurs when outside of a range item
		else {
			dndActive = true;
			selectBetween(dragStartHit.getNode(), dragStartHit.getNode());
		}

		autoScrollTimer.restart();
	}

	@Override
	public void mouseDragged(MouseEvent t) {
		// Motion without a recognised gesture does nothing.
		if (!dragging && !dndActive) {
			return;
		}

		lastMouseEvent = t;
		autoScrollTimer.restart();

		// Firing bounds at the pointer lets listeners scroll the view to follow the drag.
		fireBoundsAt(t.getPoint());

		if (dragging) {
			if (dragStartHit instanceof RangeItem) {
				RangeItem startRange = (RangeItem)dragStartHit;
				Point position = startRange.getPosition();
				// The search looks backwards when the pointer is above the top of the starting
				// item's row (its y minus getStart) or left of its x, and findFragmentNear
				// searches within 20 pixels.
				boolean before = t.getPoint().y < position.y - startRange.getStart() || t.getPoint().x < position.x;

				RangeItem range = document.findFragmentNear(t.getPoint(), before, 20);
				// Nothing near the pointer, or only a hidden range, leaves the selection
				// unchanged.
				if (range == null || range instanceof HiddenRangeItem) {
					return;
				}

				TextPosition dot0 = anchorStart;
				TextPosition dot2 = range.getMetrics();

				if (clickCount == 2) {
					// multiple-click drag grows the selection word by word
					if (dot2.isAfter(anchorStart)) {
						TextPosition dot1 = nextPosition(dot2);

						PlacedNode range1 = document.findFragment(dot1);
						PlacedNode range2 = document.findFragment(dot2);

						Node2 block1 = range1.getNode();
						Node2 block2 = range2.getNode();

						if (block1 == block2) {
							dot2 = dot1;
						}

						else {
							// stop at the end of the node the word end lies in
							dot2 = new TextPosition(block1.getOffset() + block1.getLength() - 1, Bias.TRAILING);
						}

						dot0 = anchorStart;

					} else {
						TextPosition dot1 = previousPosition(dot2);

						PlacedNode range1 = document.findFragment(dot1);
						PlacedNode range2 = document.findFragment(dot2);

						if (range1.getNode() == range2.getNode()) {
							dot2 = dot1;
						}

						dot0 = anchorEnd;
					}

				} else if (clickCount == 3) {
					// multiple-click drag grows the paragraph block selected, not word first
					if (dot2.isBefore(anchorStart)) {
						dot0 = getStartOf(dot2, true);
						dot2 = getEndOf(anchorEnd, true);

					} else {
						dot0 = getStartOf(anchorStart, true);
						dot2 = getEndOf(dot2, true);
					}
				}

				setSelection(dot0, dot2);
			}

		} else {
			// A node drag extends from selectionStartNode to the node under the pointer, using a
			// TextBox's parent in its place.
			PlacedNode range = document.findHitAt(t.getPoint());

			if (range != null) {
				Node2 node = range.getNode();
				if (node instanceof TextBox) {
					node = node.getParent();
				}
				selectBetween(selectionStartNode, node);
			}
		}
	}

	@Override
	public void mouseMoved(MouseEvent event) {
		// Updates the tooltip, hover highlight and cursor for the item under the pointer.
		PlacedNode hit = document.findHitAt(event.getPoint());

		if (hit == null) {
			view.setToolTipText(null);
			repaintCaret();
			lastHover = null;

		} else {
			Node2 obj = hit.getNode();
			if (obj instanceof TextBox) {
				obj = obj.getParent();
			}

			// WYSIWYG viewing shows the node's resolved name, otherwise its raw name.
			if (view.getViewer().isWysiwyg()) {
				view.setToolTipText(obj.getResolvedName());
			} else {
				view.setToolTipText(obj.getName());
			}

			// Hover highlighting is redone only when the hovered node changes, avoiding a repaint
			// on every move.
			if (obj != lastHover) {
				lastHover = obj;
				updateHover(obj, obj);
			}
		}

		// The text cursor shows over a block's text unless the item's position lies inside the
		// current selection, but always over placeholder blocks and hidden ranges; everything else
		// gets the default cursor.
		if (hit instanceof RangeItem) {
			if (hit.getNode() instanceof Block
					&& (!isPointSelected((Point2D)hit.getPosition()) || ((Block)hit.getNode()).isPlaceholder())) {
				view.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
				return;
			}

			if (hit instanceof HiddenRangeItem) {
				view.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
				return;
			}
		}

		view.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}

	/* *************************************************************************
	 * Key handling
	 * *************************************************************************/

	public void onKeyTyped(KeyEvent e) {
		return;
	}

	/**
	 * Does nothing.
	 */
	public static void reserved() {
		return;
	}

	/**
	 * Performs actions for arrow keys, such as moving to the end/beginning of the line/document (Home/End). Moving up and
	 * down is supported.
	 * 
	 * @param evt
	 */
	public void handleKeyPressed(KeyEvent evt) {
		// dot0 is the end kept while Shift is held and dot2 the end the key moves; in node mode,
		// where dot or mark can be null, they default to the start of the start node and the last
		// offset of the end node.
		TextPosition dot0 = dot;
		TextPosition dot2 = mark;

		// With no start node there is no selection to move, so the key is ignored.
		Node2 startNode = getStartNode();
		if (startNode == null) {
			return;
		} else if (dot0 == null) {
			dot0 = new TextPosition(startNode.getOffset(), Bias.LEADING);
		}

		if (dot2 == null) {
			startNode = getEndNode();
			dot2 = new TextPosition(startNode.getOffset() + startNode.getLength() - 1, Bias.TRAILING);
		}

		int keyCode = evt.getKeyCode();

		// The column is measured once, from the fragment at dot2, on the first Up or Down press
		// and reused afterwards; any other key clears it.
		if (keyCode != KeyEvent.VK_UP && keyCode != KeyEvent.VK_DOWN) {
			savedX = -1;
		} else {
			if (savedX == -1) {
				RangeItem range = document.findFragment(dot2);
				if (range != null) {
					savedX = range.getPosition().x;
				}
			}
		}

		switch (keyCode) {
		//
		case KeyEvent.VK_UP:

			if (hasWordModifier(evt, true)) {
				// move the caret to the start of the document
				dot2 = new TextPosition(0, Bias.LEADING);

			}

			// element selection mode
			else if (hasAllModifiers(evt, KeyEvent.ALT_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK)) {
				if (logicalMode && !dot.sameAs(mark)) {
					return;
				}

				if (!logicalMode && selectionStartNode != selectionEndNode) {
					return;
				}

				// The current block is the chunk at the caret in text mode or the selected node in
				// node mode.
				Node2 block = logicalMode ? TransferFlowLoader.chunkAt(document.getRootNode(), dot.getOffset())
						: selectionStartNode;

				ParentNode parent = block.getParent();
				if (parent != null) {
					selectBetween(parent, parent);
					fireBoundsAt(parent.locate(view.getViewer()));
				}

				return;

			}

			else {
				dot2 = document.getPositionBelow(dot2, savedX);

				if (dot2 == null) {
					return;
				}
			}
			break;

		//
		case KeyEvent.VK_DOWN:
			if (hasWordModifier(evt, true)) {
				// move the caret down to the end of the document
				dot2 = document.getEndFragment().getMetrics();

			}

			// element selection mode
			else if (hasAllModifiers(evt, KeyEvent.ALT_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK)) {
				// Alt+Shift+Down selects the first child of a single selected ParentNode; in every
				// other case it does nothing.
				if (!logicalMode && selectionStartNode == selectionEndNode) {
					if (selectionStartNode instanceof ParentNode) {
						ParentNode parent = (ParentNode)selectionStartNode;
						if (parent.childCount() > 0) {
							Node2 child = parent.childAt(0);
							selectBetween(child, child);
							fireBoundsAt(child.locate(view.getViewer()));
						}
					}

					return;
				}

				return;
			}

			else {
				// move the caret down 1 line
				TextPosition dot3 = document.getPositionAbove(dot2, savedX);

				// return early, no change
				if (dot2.sameAs(dot3) || dot3 == null) {
					return;

				}
				// carry on processing the event
				else {
					dot2 = dot3;
				}
			}

			break;

		// moves the caret left
		case KeyEvent.VK_LEFT:

			// At the very start of the document Left has nothing to move to.
			if (dot2.getOffset() == 0 && dot2.isLeading()) {
				return;
			}

			// With LINE_MODIFIER Left jumps to the previous word start; with WORD_MODIFIER it
			// jumps to the line start.
			if (hasLineModifier(evt, true)) {
				dot2 = previousPosition(dot2.toLeading());
			} else if (hasWordModifier(evt, true)) {
				dot2 = document.getLineStart(dot2);

			}

			// element selection mode
			else if (hasAllModifiers(evt, KeyEvent.ALT_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK)) {
				if (logicalMode && !dot.sameAs(mark)) {
					return;
				}

				if (!logicalMode && selectionStartNode != selectionEndNode) {
					return;
				}

				Node2 block = logicalMode ? TransferFlowLoader.chunkAt(document.getRootNode(), dot.getOffset())
						: selectionStartNode;

				ParentNode parent = block.getParent();
				if (parent == null || parent.indexOfChild(block) <= 0) {
					// do nothing if on the first child of the parent
					return;
				} else {
					Node2 node = parent.childAt(parent.indexOfChild(block) - 1);
					selectBetween(node, node);
					fireBoundsAt(node.locate(view.getViewer()));
					return;
				}
			}

			else if (dot2.getOffset() == 0) {
				dot2 = new TextPosition(0, Bias.LEADING);

			} else {
				// A plain Left asks a CaretNavigator built on the fragment at dot2 for the
				// previous caret position.
				CaretNavigator navigator = new CaretNavigator(view.getViewer(), document.findFragment(dot2));
				dot2 = navigator.previousCaretPosition();
			}

			break;

		// moves the caret right
		case KeyEvent.VK_RIGHT:
			// With LINE_MODIFIER Right jumps to the next word end, with WORD_MODIFIER to the line
			// end.
			if (hasLineModifier(evt, true)) {
				dot2 = nextPosition(dot2.toTrailing());
			}

			// element selection mode
			else if (hasAllModifiers(evt, KeyEvent.ALT_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK)) {
				if (logicalMode && !dot.sameAs(mark)) {
					return;
				}

				if (!logicalMode && selectionStartNode != selectionEndNode) {
					return;
				}

				Node2 block = logicalMode ? TransferFlowLoader.chunkAt(document.getRootNode(), dot.getOffset())
						: selectionStartNode;

				ParentNode parent = block.getParent();
				// Alt+Shift+Right selects the next content node after the current block; nothing
				// happens when the block is its parent's last content.
				if (parent == null || parent.isLastContent(block)) {
					return;
				} else {
					Node2 node = TransferFlowLoader.nextContent(parent, parent.indexOfChild(block) + 1);
					selectBetween(node, node);
					fireBoundsAt(node.locate(view.getViewer()));
					return;
				}
			}

			else if (hasWordModifier(evt, true)) {
				dot2 = document.getLineEnd(dot2);
			}

			else {
				RangeItem range;
				// Only a missing fragment together with a null mark stops the key; a missing
				// fragment alone leaves dot2 where it is and the selection is simply reapplied.
				if ((range = document.findFragment(dot2)) == null && mark == null) {
					// end of stream was reached
					return;
				}

				if (range != null) {
					CaretNavigator navigator = new CaretNavigator(view.getViewer(), range);
					dot2 = navigator.nextCaretPosition();
				}
			}

			break;

		// moves the caret up a whole pane
		case KeyEvent.VK_PAGE_UP:
			// Page Up moves up by the visible content height: with height 400 and the caret at y
			// 1000 it searches upwards near y 600; within the first page it goes to offset 0.
			Dimension dimension = document.getRenderer().getContentSize();
			Point point = document.findFragment(dot2).getPosition();
			if (dimension.height < point.getY()) {
				RangeItem range = document.findFragmentNear(new Point(point.x, point.y - dimension.height), true, dimension.height);
				if (range != null) {
					dot2 = range.getMetrics();
				}
			} else {
				dot2 = new TextPosition(0, Bias.LEADING);
			}

			break;

		// moves the caret down a whole pane
		case KeyEvent.VK_PAGE_DOWN:

			// Page Down searches near one page lower while more than a page remains above the end
			// fragment, and otherwise moves to the end fragment.
			dimension = document.getRenderer().getContentSize();
			point = document.findFragment(dot2).getPosition();
			RangeItem endNode = document.getEndFragment();
			if (point.getY() + dimension.height < endNode.getPosition().y) {
				RangeItem range = document.findFragmentNear(new Point(point.x, point.y + dimension.height), false, dimension.height);
				if (range != null) {
					dot2 = range.getMetrics();
				}
			} else {
				dot2 = endNode.getMetrics();
			}

			break;

		case KeyEvent.VK_HOME:
			// When HOME_END_LINE is false, Home and End act only with the word modifier; in both
			// cases they go to the start or end of the line.
			if (!HOME_END_LINE && !hasWordModifier(evt, true)) {
				return;
			}

			dot2 = document.getLineStart(dot2);
			break;

		case KeyEvent.VK_END:
			if (!HOME_END_LINE && !hasWordModifier(evt, true)) {
				return;
			}

			dot2 = document.getLineEnd(dot2);
			break;

		default:

			return;
		}

		// dot stays where it is if SHIFT is pressed
		if (!evt.isShiftDown()) {
			dot0 = dot2;
		}

		// setSelection clamps the positions and notifies listeners; the bounds event afterwards
		// scrolls the new dot2 into view.
		setSelection(dot0, dot2);

		PlacedNode range = document.findFragment(dot2);

		// make sure the caret is visible
		if (range != null) {
			fireBoundsAt(range.getPosition());
		}
	}

	/**
	 * Accepts the word modifier alone or with Shift and nothing else, so an extra Ctrl makes it
	 * false.
	 */
	private boolean hasWordModifier(KeyEvent event, boolean altOn) {
		if (hasAllModifiers(event, WORD_MODIFIER) || hasAllModifiers(event, WORD_MODIFIER | KeyEvent.SHIFT_DOWN_MASK)) {
			return true;

		} else {
			return false;
		}
	}

	private boolean hasLineModifier(KeyEvent event, boolean altOn) {
		if (hasAllModifiers(event, LINE_MODIFIER) || hasAllModifiers(event, LINE_MODIFIER | KeyEvent.SHIFT_DOWN_MASK)) {
			return true;

		} else {
			return false;
		}
	}

	/**
	 * Requires the pressed modifiers to equal the mask exactly: with mask Alt|Shift, Alt+Shift
	 * gives true while Alt alone or Alt+Shift+Ctrl gives false.
	 */
	private static boolean hasAllModifiers(KeyEvent event, int mask) {
		int modifiers = event.getModifiersEx();
		int results = modifiers & mask;

		if (results == modifiers && results == mask) {
			return true;

		} else {
			return false;
		}
	}

	/**
	 * Unlike hasAllModifiers, extra pressed modifiers are allowed as long as every bit of the mask
	 * is set.
	 */
	protected static boolean hasModifiers(KeyEvent event, int mask) {
		int modifiers = event.getModifiersEx();
		if ((modifiers & mask) == mask) {
			return true;

		} else {
			return false;
		}
	}

	/**
	 * Text-mode Shift+click selects between the caret and the node's span low..high, where high is
	 * its last offset: a node at 20 with length 5 gives 20..24, so a caret whose next offset is 10
	 * yields selectRange(10, 24).
	 */
	private void handleSelectionClick(MouseEvent event, PlacedNode range) {
		if (event.isShiftDown()) {
			// we support Shift+Click for extending selection
			if (!logicalMode) {
				selectBetween(selectionStartNode, range.getNode());

			} else {
				int low = range.getNode().getOffset();
				int high = low + range.getNode().getLength() - 1;

				// node lies after the caret
				if (low > dot.getNextOffset()) {
					selectRange(dot.getNextOffset(), high);

				}

				// node reaches the caret
				else if (high >= dot.getCaretOffset()) {
					selectRange(low, high);

				}

				// node lies before the caret
				else {
					selectRange(dot.getCaretOffset(), low);
				}
			}

		} else {
			selectBetween(range.getNode(), range.getNode());
		}
	}

	/**
	 * Clears document highlights and hides the painter, leaving a blank state for the next
	 * highlight.
	 */
	private void resetCaretState() {
		// clear highlight states on any nodes previously highlighted
		document.clearHighlight();
		painter.hideCaret();
	}

	/**
	 * Paints the current state: a text range highlight, a node highlight when anchorNode is set,
	 * or the painter moved to dot when the text selection is collapsed; selectionChanged is then
	 * cleared.
	 */
	public final void updateSelection() {
		resetCaretState();

		// check whether a highlight requested
		if (!logicalMode || !dot.sameAs(mark)) {
			if (logicalMode) {
				// repaint all nodes in the selection range; partial nodes will be highlighted
				document.setHighlightRange(getSelectionStart(), getSelectionEnd());

			} else if (anchorNode != null) {
				document.setHighlight(anchorNode, focusNode);
			}

		} else {
			painter.moveTo(dot);
		}

		selectionChanged = false;
	}

	public final void resetDot(int definetly_not_redudnant) {
		selectRange(0, 0);
	}

	/**
	 * Delegate convenience methods
	 */
	public final void selectNodeRange(Node2 obj) {
		selectBetween(obj, obj);
	}

	/**
	 * Collapses the selection to a single position.
	 */
	public final void setSelectionAt(TextPosition dot0) {
		setSelection(dot0, dot0);
	}

	/**
	 * A snapshot whose start node is atomic or inside a collapsed item selects that node's parent
	 * instead; otherwise isUseNodes true restores positions and false restores nodes.
	 */
	public final void restoreSnapshot(TextRange snapshot) {
		Node2 block = snapshot.getStartNode();
		if (block != null && (isInsideProtected(block) || block.isAtomic())) {
			ParentNode parent = block.getParent();
			selectBetween(parent, parent);
			return;
		}

		if (snapshot.isUseNodes()) {
			setSelection(snapshot.getStartPosition(), snapshot.getEndPosition());

		} else {
			selectBetween(snapshot.getStartNode(), snapshot.getEndNode());
		}
	}

	/**
	 * Clears highlights, node fields and positions, switches to node mode and notifies listeners,
	 * which receive a snapshot with null nodes.
	 */
	public final void clearSelectionState() {
		resetCaretState();
		selectNode(null);
		resetSelection(null);
		logicalMode = false;
		fireCaretChanged();
	}

	/**
	 * Sets the selection to encompass the given range 
	 * 
	 * @param start inclusive start
	 * @param end inclusive end
	 */
	public final void selectRange(int start, int end) {
		// Bias makes both ends inclusive: selectRange(3, 7) gives 3 leading to 7 trailing,
		// covering characters 3 to 7; selectRange(7, 3) gives 7 trailing to 3 leading; equal
		// values give a caret at the leading side.
		if (start == end) {
			setSelection(new TextPosition(start, Bias.LEADING), new TextPosition(start, Bias.LEADING));

		} else if (start < end) {
			setSelection(new TextPosition(start, Bias.LEADING), new TextPosition(end, Bias.TRAILING));

		} else {
			setSelection(new TextPosition(start, Bias.TRAILING), new TextPosition(end, Bias.LEADING));
		}
	}

	public final void setSelection(TextPosition dot0, TextPosition dot2) {
		// clears the selection only when both values are null
		if (dot0 == null && dot2 == null) {
			clearSelectionState();
			selectionChanged = true;
			return;

		} else if (dot0 == null) {
			dot0 = dot2;

		} else if (dot2 == null) {
			dot2 = dot0;
		}

		// Ends are clamped to 0 leading and length - 1 trailing; for a 50-character root, position
		// 60 becomes 49 trailing.
		TextPosition min = new TextPosition(0, Bias.LEADING);
		TextPosition max = new TextPosition(document.getRootNode().getLength() - 1, Bias.TRAILING);

		if (dot0.isAfter(max)) {
			dot0 = max;

		} else if (dot0.isBefore(min)) {
			dot0 = min;
		}

		if (dot2.isAfter(max)) {
			dot2 = max;

		} else if (dot2.isBefore(min)) {
			dot2 = min;
		}

		// The chunks at both ends are looked up, reusing the first when the ends coincide.
		Block block1 = TransferFlowLoader.chunkAt(document.getRootNode(), dot0.getOffset());
		Block block2 = dot0.sameAs(dot2) ? block1 : TransferFlowLoader.chunkAt(document.getRootNode(), dot2.getOffset());

		// inside a collapsed item or an atomic node the parent is selected instead
		if (block1 != null && (isInsideProtected(block1) || block1.isAtomic())) {
			ParentNode parent = block1.getParent();
			selectBetween(parent, parent);
			return;
		}

		// The node selection, highlights and old range are cleared and both ends collapsed to dot0
		// before mark is moved to dot2.
		selectNode(null);
		resetCaretState();
		resetSelection(dot0);

		// a range within a single fixed block stays a caret
		if (!dot0.sameAs(dot2) && !(block1 == block2 && block1 instanceof Block && ((Block)block1).isPlaceholder())) {
			mark = dot2;

			if (mark != null && dot == null) {
				dot = mark;
			}

			// Both branches enable insert, undo and paste whenever dot and mark differ.
			if (dot.getIndex() < mark.getIndex()) {
				ActionRegistry actionDelegate = view.getOwner().actions;
				actionDelegate.setInsertMenuEnabled(true);
				actionDelegate.setUndoMenuEnabled(true);
				actionDelegate.getPasteAction().setEnabled(true);

			} else if (!mark.sameAs(dot)) {
				ActionRegistry actionDelegate = view.getOwner().actions;
				actionDelegate.setInsertMenuEnabled(true);
				actionDelegate.setUndoMenuEnabled(true);
				actionDelegate.getPasteAction().setEnabled(true);
			}
		}

		// Any path that reaches here leaves the controller in text mode with a pending repaint and
		// notifies listeners.
		logicalMode = true;
		selectionChanged = true;
		fireCaretChanged();
	}

	public final void selectBetween(Node2 start, Node2 end) {
		// Recursion climbs through parents until the start is no longer inside a collapsed
		// ItemBox.
		if (start != null && isInsideProtected(start)) {
			ParentNode parent = start.getParent();
			selectBetween(parent, parent);
			return;
		}

		// a single text box selects its text instead
		if (start instanceof TextBox && start == end) {
			selectRange(start.getOffset(), start.getOffset() + start.getLength() - 1);

		} else {
			resetSelection(null);
			// A null start falls back to end, so both fields hold end; when both are null the
			// anchor and focus nodes are cleared.
			selectNode(start == null ? end : start);

			this.selectionEndNode = end;
			if (this.selectionStartNode == null) {
				this.selectionStartNode = end;
			}

			if (this.selectionStartNode == null) {
				focusNode = anchorNode = null;

			} else {
				// The common-ancestor pair becomes the highlighted range, and the action menus are
				// enabled for it.
				Pair pair = TransferFlowLoader.commonAncestors(this.selectionStartNode, this.selectionEndNode);
				anchorNode = (Node2)pair.left;
				focusNode = (Node2)pair.right;

				ActionRegistry actionDelegate = view.getOwner().actions;
				actionDelegate.setInsertMenuEnabled(true);
				actionDelegate.setUndoMenuEnabled(true);
				actionDelegate.getPasteAction().setEnabled(true);
			}

			logicalMode = false;
			selectionChanged = true;
			// Listeners are asked to scroll to the start node's location in the viewer.
			if (start != null) {
				fireBoundsAt(start.locate(view.getViewer()));
			}

			fireCaretChanged();
		}
	}

	/**
	 * Only ancestors are checked, not the node itself: a collapsed ItemBox selected directly is
	 * not protected.
	 */
	private boolean isInsideProtected(Node2 node) {
		while (node != null) {
			Node2 parent = node.getParent();
			if (parent instanceof ItemBox && ((ItemBox)parent).isCollapsed()) {
				return true;
			}

			node = parent;
		}

		return false;
	}

	/**
	 * Clears the hover highlight and lastHover so the next mouse move highlights again, then
	 * repaints the view.
	 */
	public final void repaintCaret() {
		lastHover = null;
		document.clearSelection();

		view.repaint();
	}

	/**
	 * Hover uses document.setSelection, separate from the caret highlight set by updateSelection.
	 */
	public final void updateHover(Node2 start, Node2 end) {
		// clear the previous highlight range
		repaintCaret();

		// highlight the new range
		if (start != null) {
			document.setSelection(start, end);
			view.repaint();
		}
	}

	/**
	 * Bias makes the hovered range inclusive of both start and end.
	 */
	public final void updateSelectionRange(int start, int end) {
		// clear the previous highlight range
		repaintCaret();

		// highlight the new range
		document.setSelectionRange(new TextPosition(start, Bias.LEADING), new TextPosition(end, Bias.TRAILING));
		view.repaint();
	}

	/**
	 * @return the end of the word at the given position
	 */
	protected final TextPosition nextPosition(TextPosition item) {
		// Word end found by a CaretNavigator placed on the fragment at the given position.
		CaretNavigator navigator = new CaretNavigator(view.getViewer(), document.findFragment(item));
		return navigator.nextWordEnd();
	}

	/**
	 * @return the start of the word at the given position
	 */
	protected final TextPosition previousPosition(TextPosition item) {
		CaretNavigator navigator = new CaretNavigator(view.getViewer(), document.findFragment(item));
		return navigator.previousWordStart();
	}

	/**
	 * Climbs from the chunk at the position to the nearest ContentNode and returns its first
	 * offset; without one the position comes back unchanged.
	 */
	private TextPosition getStartOf(TextPosition position, boolean ignoreElements) {
		Node2 node = TransferFlowLoader.chunkAt(document.getRootNode(), position.getOffset());
		while (node != null && !(node instanceof ContentNode)) {
			node = node.getParent();
		}

		return node == null ? position : new TextPosition(node.getOffset(), Bias.LEADING);
	}

	/**
	 * Same climb, returning the ContentNode's last offset with trailing bias.
	 */
	private TextPosition getEndOf(TextPosition position, boolean ignoreElements) {
		Node2 node = TransferFlowLoader.chunkAt(document.getRootNode(), position.getOffset());
		while (node != null && !(node instanceof ContentNode)) {
			node = node.getParent();
		}

		return node == null ? position : new TextPosition(node.getOffset() + node.getLength() - 1, Bias.TRAILING);
	}

	/**
	 * The list is created on first use; null listeners are ignored and the same listener can be
	 * added more than once.
	 */
	public final void addCaretListener(HighlightListener listener) {
		if (listener == null) {
			return;
		}

		if (caretListeners == null) {
			caretListeners = new ArrayList<HighlightListener>();
		}

		caretListeners.add(listener);
	}

	/**
	 * One event with a single snapshot goes to all listeners in the order they were added.
	 */
	protected final void fireCaretChanged() {
		if (caretListeners == null) {
			return;
		}

		HighlightEvent caretEvent = new HighlightEvent(this, createSnapshot());

		for (HighlightListener lsn : caretListeners) {
			lsn.rangeChanged(caretEvent);
		}
	}

	public final void addBoundsListener(BoundsListener listener) {
		if (listener == null) {
			return;
		}

		if (boundsListeners == null) {
			boundsListeners = new ArrayList<BoundsListener>();
		}

		boundsListeners.add(listener);
	}

	/**
	 * The list is dropped once empty, so fireBoundsChanged returns early again.
	 */
	public final void removeBoundsListener(BoundsListener listener) {
		if (listener == null || boundsListeners == null || boundsListeners.isEmpty()) {
			return;
		}

		boundsListeners.remove(listener);
		if (boundsListeners.isEmpty()) {
			boundsListeners = null;
		}
	}

	public final void fireBoundsChanged(Rectangle bounds) {
		if (boundsListeners == null || bounds == null) {
			return;
		}

		BoundsChangedEvent boundsEvent = new BoundsChangedEvent(this, bounds);

		for (BoundsListener lsn : boundsListeners) {
			lsn.boundsChanged(boundsEvent);
		}
	}

	/**
	 * A zero-size rectangle at the point, which listeners can use to scroll it into view.
	 */
	public final void fireBoundsAt(Point point) {
		fireBoundsChanged(new Rectangle(point));
	}

	/**
	 * Does nothing when no fragment exists at the position.
	 */
	public final void scrollToOffset(TextPosition offset) {
		RangeItem range = document.findFragment(offset);
		if (range != null) {
			fireBoundsAt(range.getPosition());
		}
	}

	/**
	 * Clears the hover highlight before the document refreshes the node; attributeChanged uses the
	 * same path.
	 */
	public final void removeNode(Node2 pVal) {
		repaintCaret();
		document.notifyNodeChanged(pVal);
	}

	/**
	 * Called after an attribute of the node has been set; the node is refreshed.
	 */
	public void attributeChanged(Node2 node, String key) {
		removeNode(node);
	}

	public final void handleEdit(SelectionEvent evt) {
		// The event's x value gives the edit type: 3 when an item expanded, 2 when it collapsed.
		switch (evt.getX()) {
		// inserted
		case 3:
			Node2 imageNode1 = (Node2)evt.getSource();

			// In node mode an edited node touching the selection marks it changed, and if it is
			// the start node or one of its ancestors it becomes the selection; layout is then
			// redone from it.
			if (!logicalMode) {
				if (intersectsSelection(imageNode1)) {
					selectionChanged = true;
				}

				for (Node2 parent = getStartNode(); parent != null; parent = parent.getParent()) {
					if (parent == imageNode1) {
						selectBetween(imageNode1, imageNode1);
						break;
					}
				}

				TransferFlowLoader.relayoutFrom(imageNode1);

				return;

			} else {
				// In text mode Y is a length: a node starting after the selection end leaves it
				// unchanged, a node whose computed end is not before the selection start becomes
				// the selection, and otherwise both ends shift by the length keeping their bias,
				// so 30..35 with length 4 becomes 34..39.
				int length = evt.getY();
				TextPosition start = new TextPosition(imageNode1.getOffset(), Bias.LEADING);
				TextPosition end = new TextPosition(imageNode1.getOffset() - length - 1, Bias.TRAILING);

				TransferFlowLoader.relayoutFrom(imageNode1);

				if (start.isAfter(getSelectionEnd())) {
					return;

				} else if (!end.isBefore(getSelectionStart())) {
					selectBetween(imageNode1, imageNode1);
					return;
				}

				TextPosition start0 = getSelectionStart();
				TextPosition end0 = getSelectionEnd();
				setSelection(new TextPosition(start0.getOffset() + length, start0.getBias()), new TextPosition(end0.getOffset() + length, end0.getBias()));
			}

			break;

		// removed
		case 2:
			// In text mode both ends shift by Y when the node starts before the selection; layout
			// is redone and selectionChanged is set in either mode.
			Node2 imageNode2 = (Node2)evt.getSource();

			if (logicalMode) {
				int modelStart = evt.getY();
				TextPosition start = new TextPosition(imageNode2.getOffset(), Bias.LEADING);
				if (start.isBefore(getSelectionStart())) {
					TextPosition start0 = getSelectionStart();
					TextPosition end0 = getSelectionEnd();
					setSelection(new TextPosition(start0.getOffset() + modelStart, start0.getBias()), new TextPosition(end0.getOffset() + modelStart, end0.getBias()));
				}
			}

			TransferFlowLoader.relayoutFrom(imageNode2);

			selectionChanged = true;

			break;

		default:
		}
	}

	/**
	 * Passes the new text to the document, which refreshes the node.
	 */
	public final void setNodeText(Node2 node, String text) {
		document.notifyNodeTextChanged(node, text);
	}

	@Override
	public void focusLost(FocusEvent e) {
		painter.hideCaret();
	}

	/**
	 * The caret is shown again only for a collapsed text selection; node and range selections stay
	 * caret-free.
	 */
	@Override
	public void focusGained(FocusEvent e) {
		if (logicalMode && dot.sameAs(mark)) {
			painter.showCaret();
		}
	}
}
