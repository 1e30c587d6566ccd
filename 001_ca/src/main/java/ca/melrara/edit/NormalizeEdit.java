/*
 * Normalizes a subtree. For a text box it normalizes the whitespace of its text. For a parent it
 * merges adjacent text boxes through RangeRemoveEdit sub-edits, inserts padding text nodes into
 * mixed elements, and normalizes every text box below. Each change is recorded in
 * attributeChanges, insertedNodes or subEdits, and undo reverts them in the reverse of the order
 * they were made.
 */
package ca.melrara.edit;

import ca.melrara.editor.TransferFlowLoader;
import ca.melrara.caret.TextRange;
import ca.melrara.richtext.block.Node2;
import ca.melrara.richtext.block.NodeRef;
import ca.melrara.richtext.block.ParentNode;
import ca.melrara.richtext.block.TextBox;
import ca.melrara.plugin.DocumentSession;
import ca.melrara.plugin.Pair;

import java.util.List;
import java.util.ListIterator;
import java.util.Vector;

public final class NormalizeEdit extends BaseEdit
{
    private final NodeRef rootRef;
    /**
     * Host of the selection's model, read again on each execute and passed to the factory calls.
     */
    private DocumentSession nameTag;
    private final List<Pair<NodeRef, String>> attributeChanges = new Vector<Pair<NodeRef, String>>();
    private final List<Node2> insertedNodes = new Vector<Node2>();
    private final List<BaseEdit> subEdits = new Vector<BaseEdit>();
    /**
     * recursive only decides whether merge sub-edits count toward the document.removeNode call in
     * execute; the walk recurses into children either way.
     */
    private final boolean recursive;

    public NormalizeEdit(TextRange selection, Node2 root, boolean recursive)
    {
        super(selection);
        this.recursive = recursive;
        this.rootRef = new NodeRef(root);
    }

    @Override
    public final boolean execute()
    {
        // Clearing the records first lets redo rerun execute without duplicating entries.
        subEdits.clear();
        insertedNodes.clear();
        attributeChanges.clear();
        nameTag = state.getModel().getHost();
        final Node2 node = rootRef.get();
        if (node instanceof TextBox)
        {
            normalizeText((TextBox) node);
        }
        else if (node instanceof ParentNode)
        {
            final ParentNode parent = (ParentNode) node;
            mergeAdjacentText(parent);
            insertPadding(parent);
            normalizeTextNodes(parent);
        }
        // document.removeNode runs only when something was recorded, but executed is set to true
        // either way.
        if ((recursive && !subEdits.isEmpty()) || !insertedNodes.isEmpty() || !attributeChanges.isEmpty())
        {
            document.removeNode(node);
        }
        executed = true;
        return executed;
    }

    private void normalizeText(TextBox text)
    {
        final String original = text.getText();
        text.normalizeWhitespace();
        if (!original.equals(text.getText()))
        {
            attributeChanges.add(new Pair<NodeRef, String>(new NodeRef(text), original));
        }
    }

    private void mergeAdjacentText(final ParentNode parent)
    {
        // Only parents for which hasMatching returns true are merged, and the walk runs from the
        // last child to the first.
        if (parent.hasMatching())
        {
            Node2 lastChild = null;
            for (int i = parent.childCount() - 1; i >= 0; i--)
            {
                Node2 current = parent.childAt(i);
                // Children that are neither text boxes nor parents are skipped and leave lastChild
                // unchanged, so two text boxes separated only by such a child are still merged.
                if ((current instanceof TextBox) || (current instanceof ParentNode))
                {
                    if (current instanceof TextBox)
                    {
                        if (lastChild instanceof TextBox)
                        {
                            RangeRemoveEdit merge = new RangeRemoveEdit(state, current, lastChild, true);
                            merge.execute();
                            subEdits.add(merge);
                            // Child i is read again after the merge so that lastChild holds the
                            // node now at that index.
                            current = parent.childAt(i);
                        }
                    }
                    else if (current instanceof ParentNode)
                    {
                        mergeAdjacentText((ParentNode) current);
                    }
                    lastChild = current;
                }
            }
        }
    }

    private void insertPadding(ParentNode parent)
    {
        if (parent.hasMatching())
        {
            // Padding is added only when the factory reports the parent's name as mixed for the
            // host; the recursion into children below happens regardless.
            final boolean needsPadding = parent.getHandler().getFactory().isMixedElement(nameTag, parent.getName());
            Node2 lastChild = null;
            for (int i = 0; i < parent.childCount(); i++)
            {
                final Node2 current = parent.childAt(i);
                // Non-content children are skipped and do not update lastChild.
                if (!TransferFlowLoader.isContentNode(current))
                {
                    continue;
                }
                else
                {
                    if (needsPadding
                            && !(current instanceof TextBox)
                            && !(lastChild instanceof TextBox))
                    {
                        final Node2 empty = parent.getHandler().getFactory().createHandlers(nameTag, (Object) TextBox.DEFAULT_TEXT);
                        // Example with a mixed parent holding two non-text children A and B:
                        // padding at 0 gives E, A, B and i moves onto A. B then gets padding
                        // before it, and the final step appends one more, ending with E, A, E, B,
                        // E.
                        parent.insertChild(i++, empty);
                        insertedNodes.add(empty);
                        lastChild = current;
                    }
                    else
                    {
                        lastChild = current;
                    }
                }
                // Recurses into each content child that is a parent after handling it, so nested
                // mixed elements are padded too.
                if (lastChild instanceof ParentNode)
                {
                    insertPadding((ParentNode) lastChild);
                }
            }
            // A mixed parent that does not end with a text box gets one appended; an empty mixed
            // parent gets a single padding node.
            if ((needsPadding)
                    && !(lastChild instanceof TextBox))
            {
                final Node2 empty = parent.getHandler().getFactory().createHandlers(nameTag, (Object) TextBox.DEFAULT_TEXT);
                parent.insertChild(parent.childCount(), empty);
                insertedNodes.add(empty);
            }
        }
    }

    private void normalizeTextNodes(ParentNode parent)
    {
        for (int i = 0; i < parent.childCount(); i++)
        {
            final Node2 node = parent.childAt(i);
            if ((node instanceof TextBox)
                    || (node instanceof ParentNode))
            {
                if (node instanceof TextBox)
                {
                    normalizeText((TextBox) node);
                }
                else
                {
                    normalizeTextNodes((ParentNode) node);
                }
            }
        }
    }

    @Override
    public final void redo()
    {
        execute();
    }

    @Override
    public final void undo()
    {
        // Text is restored first, from the last change to the first, since normalizeText ran last
        // in execute.
        if (!attributeChanges.isEmpty())
        {
            ListIterator<Pair<NodeRef, String>> attrIterator = attributeChanges.listIterator(attributeChanges.size());
            while (attrIterator.hasPrevious())
            {
                final Pair<NodeRef, String> pair = attrIterator.previous();
                final Node2 node = pair.left.get();
                if (node instanceof TextBox)
                {
                    ((TextBox) node).setText(pair.right);
                }
            }
        }
        if (!insertedNodes.isEmpty())
        {
            final ListIterator<Node2> insertionIterator = insertedNodes.listIterator(insertedNodes.size());
            while (insertionIterator.hasPrevious())
            {
                final Node2 node = insertionIterator.previous();
                ParentNode parent = node.getParent();
                // Inserted padding nodes are removed from whatever parent they now have, the
                // latest first.
                parent.removeChild(node);
            }
        }
        if (!subEdits.isEmpty())
        {
            final ListIterator<BaseEdit> editIterator = subEdits.listIterator(subEdits.size());
            while (editIterator.hasPrevious())
            {
                final BaseEdit undoable = editIterator.previous();
                // Merge sub-edits are undone last, newest first, since they ran first in execute.
                undoable.undo();
            }
        }
    }
}
