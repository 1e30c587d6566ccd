package ca.melrara.caret;

import ca.melrara.editor.DocumentView;
import ca.melrara.editor.TransferFlowLoader;
import ca.melrara.richtext.block.GroupBox;
import ca.melrara.richtext.block.Node2;
import ca.melrara.richtext.block.NodeRef;
import ca.melrara.richtext.block.ParentNode;

/**
 * Describes a range of text selected by caret positions.
 */
public class TextRange {

    private CaretController owner;
    private ParentNode layout;
    private final boolean searchNodes;

    /**
     * The text position corresponding to the beginning of the selection point.
     */
    public final TextPosition start;
    /**
     * The text position corresponding to the end of the selection point.
     */
    public final TextPosition end;
    /**
     * The caret offset at the beginning of the text selection range.
     */
    public final int startOffset;
    /**
     * The caret offset at the end of the selection range.
     */
    public final int endOffset;
    /**
     * The earliest (leftmost) end point of the range.
     */
    public final TextPosition minPosition;
    /**
     * The latest (rightmost) position of the range.
     */
    public final TextPosition maxPosition;
    /**
     * The node corresponding to the <i>start</i> offset.
     */
    public final Node2 startNode;
    /**
     * The node corresponding to the <i>end</i> offset.
     */
    public final Node2 endNode;
    /**
     * The earliest (leftmost) end point node of the range.
     */
    public final Node2 firstNode;
    /**
     * The latest (rightmost) position node of the range.
     */
    public final Node2 lastNode;

    private final NodeRef startHandle;
    private final NodeRef endHandle;
    private final int startDelta;
    private final int endDelta;

    /**
     * Constructs a new TextRange.
     *
     * @param start The start position.
     * @param end The end position.
     * @param startNode The start node.
     * @param endNode The end node.
     * @param useNodes If true, text position ends are determined by searching the model layout.
     */
    public TextRange(CaretController owner, TextPosition start, TextPosition end, Node2 startNode, Node2 endNode, boolean useNodes) {
        this.owner = owner;
        this.layout = owner.document.getRootNode();
        this.searchNodes = useNodes;
        assert (layout != null);
        assert (layout instanceof GroupBox);
        this.start = start;
        this.end = end;
        this.startNode = startNode;
        this.endNode = endNode;
        // Four cases: no positions, a collapsed caret, a forward selection and a backward one.
        if (start == null && end == null) {
            startOffset = endOffset = -1;
            minPosition = null;
            maxPosition = null;
        } else if ((start != null && end == null) || start.sameAs(end)) {
            startOffset = endOffset = start.getCaretOffset();
            minPosition = start;
            maxPosition = start;
        } else if (start.isBefore(end)) {
            startOffset = start.getNextOffset();
            endOffset = end.getIndex();
            minPosition = start;
            maxPosition = end;
        } else {
            startOffset = end.getNextOffset();
            endOffset = start.getIndex();
            minPosition = end;
            maxPosition = start;
        }
        // The nodes are ordered by index. If either one is null, the given order is kept.
        if (startNode != null && endNode != null && startNode.getOffset() > endNode.getOffset()) {
            firstNode = endNode;
            lastNode = startNode;
        } else {
            firstNode = startNode;
            lastNode = endNode;
        }
        // A handle to the chunk plus an offset within it lets the positions be rebuilt after the
        // layout changes.
        if (searchNodes) {
            final int lastOffset = (end == null ? start : end).getOffset();
            int sOffset = start.getOffset();
            int eOffset = lastOffset;
            Node2 startText = null;
            while (sOffset >= 0 && (startText = TransferFlowLoader.chunkAt(owner.document.getRootNode(), sOffset)) == null) {
                sOffset--;
            }
            Node2 endText = null;
            while (eOffset >= 0 && (endText = TransferFlowLoader.chunkAt(owner.document.getRootNode(), eOffset)) == null) {
                eOffset--;
            }
            // If any lookup fails, or a chunk has no content, rebuilding is turned off. Deltas of
            // -1 make the position getters return start and end unchanged.
            if (startText == null || endText == null || sOffset < 0 || eOffset < 0 || startText.getHandler() == null || endText.getHandler() == null) {
                startHandle = endHandle = null;
                startDelta = endDelta = -1;
            } else {
                startHandle = new NodeRef(startText);
                endHandle = new NodeRef(endText);
                // With offset 12 in a chunk at index 10 the delta is 2. If that chunk later sits
                // at 25, the rebuilt position is 27.
                startDelta = start.getOffset() - startText.getOffset();
                endDelta = lastOffset - endText.getOffset();
            }
        } else if (startNode == null || startNode.getHandler() == null) {
            startHandle = endHandle = null;
            startDelta = endDelta = -1;
        } else {
            startHandle = new NodeRef(startNode);
            // With no end node, both ends share the start handle.
            endHandle = endNode == null ? startHandle : new NodeRef(endNode);
            // In node mode only the nodes are tracked; the positions are never rebuilt.
            startDelta = endDelta = -1;
        }
    }

    /**
     * A range between two text positions.
     */
    public TextRange(CaretController owner, TextPosition start, TextPosition end) {
        this(owner, start, end, null, null, true);
    }

    /**
     * A collapsed range at a text position.
     */
    public TextRange(CaretController owner, TextPosition position) {
        this(owner, position, position);
    }

    /**
     * A range of whole nodes from start to end.
     */
    public TextRange(CaretController owner, Node2 startNode, Node2 endNode) {
        this(owner, null, null, startNode, endNode, false);
    }

    /**
     * A range holding one whole node.
     */
    public TextRange(CaretController owner, Node2 node) {
        this(owner, node, node);
    }

    /**
     * Returns the model that owns the text.
     *
     * @return The document
     */
    public final DocumentView getModel() {
        return owner.document;
    }

    /**
     * Returns the text layout that is the scope of the selection.
     *
     * @return The layout
     */
    public final ParentNode getLayout() {
        return layout;
    }

    public final CaretController getOwner() {
        return owner;
    }

    /**
     * Whether or not text positions are found through node lookup. If true, the start and end nodes are found from the
     * endpoints of the selection position.
     *
     * @return whether or not to use Node objects for this range
     */
    public final boolean isUseNodes() {
        return searchNodes;
    }

    /**
     * Returns the starting node of the range based on the current layout.
     *
     * @return The start node of the range
     */
    public final Node2 getStartNode() {
        // Without a handle, this falls back to the node given to the constructor.
        if (startHandle == null) {
            return startNode;
        }
        return startHandle.get();
    }

    /**
     * Returns the ending node of the range based on the current layout.
     *
     * @return The end node of the range
     */
    public final Node2 getEndNode() {
        if (endHandle == null) {
            return endNode;
        }
        return endHandle.get();
    }

    /**
     * Returns the starting text position of the range based on the current layout.
     *
     * @return The start text position of the range
     */
    public final TextPosition getStartPosition() {
        if (startDelta < 0) {
            return start;
        }
        Node2 startChunk = getStartNode();
        if (startChunk == null) {
            return start;
        }
        // The original bias is kept; only the offset follows the chunk.
        return new TextPosition(startChunk.getOffset() + startDelta, start.getBias());
    }

    /**
     * Returns the ending text position of the range based on the current layout.
     *
     * @return The end text position of the range
     */
    public final TextPosition getEndPosition() {
        if (endDelta < 0 || end == null) {
            return end;
        }
        Node2 endChunk = getEndNode();
        if (endChunk == null) {
            return end;
        }
        return new TextPosition(endChunk.getOffset() + endDelta, end.getBias());
    }

}
