/*
 * Moves a node one content position within its parent, past the next content sibling when forward
 * is true, or before the previous one otherwise. The selection is shifted by the change in its
 * start node's offset. The node's index at construction is kept both for finding the neighbour and
 * for undo.
 */
package ca.melrara.edit;

import ca.melrara.editor.TransferFlowLoader;
import ca.melrara.caret.TextPosition;
import ca.melrara.caret.TextRange;
import ca.melrara.richtext.block.Node2;
import ca.melrara.richtext.block.NodeRef;
import ca.melrara.richtext.block.ParentNode;

public final class MoveNodeEdit extends BaseEdit
{
    private final NodeRef nodeRef;
    private final int originalIndex;
    private final boolean forward;
    private final int originalSize;
    private TextRange newSelection;

    public MoveNodeEdit(final TextRange selection, final Node2 node, boolean forward)
    {
        super(selection);
        this.forward = forward;
        originalIndex = node.getParent().indexOfChild(node);
        nodeRef = new NodeRef(node);
        originalSize = selection.getStartNode().getOffset();
    }

    @Override
    public final boolean execute()
    {
        final Node2 node = nodeRef.get();
        final ParentNode parent = node.getParent();
        // The neighbour search always starts from originalIndex, not from the node's current
        // index.
        final Node2 neighbour = forward ? TransferFlowLoader.nextContent(parent, originalIndex + 1) : TransferFlowLoader.previousContent(parent,
                originalIndex - 1);
        // With no content neighbour in that direction, nothing changes and false is returned.
        if (neighbour == null)
        {
            executed = false;
            return executed;
        }
        parent.removeChild(node);
        if (forward)
        {
            // Example: a node at 1 with its next content at 2; after removal the neighbour sits at
            // 1, so inserting at 2 puts the node just after it.
            parent.insertChild(parent.indexOfChild(neighbour) + 1, node);
        }
        else
        {
            parent.insertChild(parent.indexOfChild(neighbour), node);
        }

        document.removeNode(parent);
        if (state.isUseNodes())
        {
            // The delta is the start node's current offset minus originalSize from construction,
            // and both ends of the selection shift by it.
            final int offset = (state.getStartNode().getOffset() - originalSize);
            final TextPosition startPos = state.getStartPosition();
            final TextPosition endPos = state.getEndPosition();
            final TextPosition newStartPos = new TextPosition((startPos.getOffset() + offset), startPos.getBias());
            final TextPosition newEndPos = new TextPosition((endPos.getOffset() + offset), endPos.getBias());
            newSelection = new TextRange(document, newStartPos, newEndPos);
        }
        else
        {
            newSelection = state;
        }
        document.restoreSnapshot(newSelection);
        executed = true;
        return executed;
    }

    @Override
    public final void redo()
    {
        execute();
    }

    @Override
    public final void undo()
    {
        final Node2 node = nodeRef.get();
        final ParentNode parent = node.getParent();
        parent.removeChild(node);
        // Undo reinserts the node at originalIndex and restores the original selection.
        parent.insertChild(originalIndex, node);
        document.removeNode(parent);
        document.restoreSnapshot(state);
    }
}
