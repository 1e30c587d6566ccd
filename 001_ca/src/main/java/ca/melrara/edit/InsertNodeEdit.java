/*
 * Moves an existing node from its current parent into target at offset, or to the end when offset
 * is negative, and selects it. Undo puts the node back at the index it held in its old parent.
 */
package ca.melrara.edit;

import ca.melrara.caret.TextRange;
import ca.melrara.richtext.block.Node2;
import ca.melrara.richtext.block.NodeRef;
import ca.melrara.richtext.block.ParentNode;

public final class InsertNodeEdit extends BaseEdit
{
    private final NodeRef targetRef;
    private final NodeRef parentRef;
    private final NodeRef nodeRef;
    private final int index;
    private final int position;

    public InsertNodeEdit(TextRange selection, final ParentNode target, int offset, final Node2 node)
    {
        super(selection);
        this.targetRef = new NodeRef(target);
        this.parentRef = new NodeRef(node.getParent());
        this.nodeRef = new NodeRef(node);
        this.position = offset;
        // The old index is taken at construction, before any move, so undo uses the node's
        // original place.
        this.index = node.getParent().indexOfChild(node);
    }

    @Override
    public final boolean execute()
    {
        final ParentNode target = (ParentNode) targetRef.get();
        final ParentNode parent = (ParentNode) parentRef.get();
        final Node2 node = nodeRef.get();
        ParentNode nodeParent = node.getParent();
        nodeParent.removeChild(node);
        target.insertChild((position < 0) ? target.childCount() : position, node);
        document.removeNode(target);
        // Both target and the former parent go to document.removeNode before the snapshot for the
        // moved node is restored.
        document.removeNode(parent);
        document.restoreSnapshot(new TextRange(state.getOwner(), node));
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
        final ParentNode target = (ParentNode) targetRef.get();
        // A negative position means the node was appended, so undo takes target's last child;
        // otherwise it takes the child at position.
        final Node2 node = target.childAt((position < 0 ? target.childCount() - 1 : position));
        target.removeChild(node);
        final ParentNode parent = (ParentNode) parentRef.get();
        parent.insertChild(index, node);
        document.removeNode(target);
        document.removeNode(parent);
        document.restoreSnapshot(new TextRange(state.getOwner(), node));
    }
}
