package ca.melrara.edit;

import ca.melrara.richtext.block.Node2;
import ca.melrara.richtext.block.NodeRef;
import ca.melrara.richtext.block.ParentNode;
import ca.melrara.richtext.block.TextBox;
import ca.melrara.caret.TextRange;

/**
 * Joins two nodes of the same kind. If either is a placeholder or has no children, that node is
 * removed. Otherwise the second's text or children are moved into the first and the second is
 * removed.
 */
public final class RangeRemoveEdit extends BaseEdit {

    private final NodeRef firstRef;
    private final NodeRef secondRef;
    private final boolean updateSelection;

    private RangeEdit subEdit = null;
    private RangeRemoveEdit nextEdit = null;

    private String savedText = null;
    private int mergedCount = 0;

    public RangeRemoveEdit(TextRange state, Node2 first, Node2 second,
            boolean updateSelection) {

        super(state);

        firstRef = new NodeRef(first);
        secondRef = new NodeRef(second);
        this.updateSelection = updateSelection;
    }

    @Override
    public final boolean execute() {

        Node2 first = firstRef.get();
        Node2 second = secondRef.get();

        // A node that no longer resolves, or a kind mismatch, leaves the document untouched.
        if (first == null || second == null) return false;
        if (!first.getName().equals(second.getName())) return false;

        boolean success;

        // for text boxes
        if (first instanceof TextBox) {

            TextBox firstBox = (TextBox) first;
            TextBox secondBox = (TextBox) second;

            // if first box is a placeholder
            if (firstBox.isPlaceholder()) {
                // just remove the first container
                subEdit = new RangeEdit(state, firstBox, false, updateSelection);
                success = subEdit.execute();
            }
            // if second box is a placeholder
            else if (secondBox.isPlaceholder()) {
                // just remove the second container
                subEdit = new RangeEdit(state, secondBox, false, updateSelection);
                success = subEdit.execute();
            }
            // typical case - merge the content into the first
            else {
                // we will combine into the first
                // save the old text and the merged text                
                savedText = firstBox.getText();

                // The combined text is built before the second box is removed.
                String mergedText = savedText + secondBox.getText();

                // remove the second box
                subEdit = new RangeEdit(state, secondBox, false, updateSelection);
                success = subEdit.execute();

                // The first box's text changes only if the removal succeeded.
                if (success) {
                    // set the combined text
                    firstBox.setText(mergedText);
                }
            }
        }
        // if this is a generic delete
        else {

            ParentNode firstElement = (ParentNode) first;
            ParentNode secondElement = (ParentNode) second;

            // if first node is empty
            if (firstElement.childCount() == 0) {
                subEdit = new RangeEdit(state, firstElement, true, updateSelection);
                success = subEdit.execute();
            }
            // if second node is empty
            else if (secondElement.childCount() == 0) {
                subEdit = new RangeEdit(state, secondElement, true, updateSelection);
                success = subEdit.execute();
            }
            // for element merge
            else {
                // move content of second into first element
                mergedCount = secondElement.childCount();
                int firstIndex = firstElement.childCount();
                int n = 0;
                for (int index = firstIndex; n < mergedCount; n++, index++) {
                    // Child 0 is always taken, because each removal shifts the rest down.
                    // Appending at rising indexes keeps their order: with two children in first
                    // and three in second, they land at 2, 3 and 4.
                    Node2 elm = secondElement.childAt(0);

                    // the next line actually modifies secondElement.
                    secondElement.removeChild(elm);

                    firstElement.insertChild(index, elm);
                }

                // remove the second element
                subEdit = new RangeEdit(state, secondElement, true, false);
                success = subEdit.execute();

                // if the deletion of the second element failed
                if (!success) {
                    // attempt to put the merged children back
                    subEdit = null;
                    // Rollback takes each moved child from firstIndex and reinserts it at 0, 1 and
                    // so on in second, restoring the original order. mergedCount is reset so undo
                    // does not move them again.
                    for (int n2 = 0, index = 0; n2 < mergedCount; n2++, index++) {
                        Node2 elm = firstElement.childAt(firstIndex);

                        // the next statements actually modify firstElement.
                        firstElement.removeChild(elm);
                        secondElement.insertChild(index, elm);
                    }
                    mergedCount = 0;
                    executed = false;
                    return false;
                }

                // check again for possible merge

                final Node2 lastChild = firstElement.childAt(firstIndex - 1);
                // lastChild is first's former last child and nextChild is the first child moved
                // in. These two now meet at the seam.
                final Node2 nextChild = mergedCount == 0 ? null : firstElement.childAt(firstIndex);

                // Same-kind children at the seam are joined recursively. A failed nested join is
                // dropped without failing this edit.
                if (nextChild != null &&
                        lastChild.getName().equals(nextChild.getName())) {
                    nextEdit = new RangeRemoveEdit(state, lastChild, nextChild, updateSelection);
                    if (!nextEdit.execute()) {
                        nextEdit = null;
                    }
                }
            }
        }

        // add postings
        if (success && updateSelection) {
            // Falls back to the second node's parent when the first has been detached.
            if (first.getParent() != null) {
                document.removeNode(first.getParent());
            }
            else if (second.getParent() != null) {
                document.removeNode(second.getParent());
            }
        }

        executed = success;
        return executed;
    }

    @Override
    public final void undo() {

        Node2 first = firstRef.get();

        if (savedText != null && first instanceof TextBox) {
            TextBox firstContainer = (TextBox) first;
            firstContainer.setText(savedText);
        }

        // The nested join is undone before this edit's own removal, the reverse of the order in
        // execute.
        if (nextEdit != null) nextEdit.undo();

        if (subEdit != null) subEdit.undo();

        if (mergedCount > 0) {
            // move the merged children back into the second element
            ParentNode firstParent = (ParentNode) first;
            ParentNode secondParent = (ParentNode) secondRef.get();

            // The moved children are the last mergedCount children of first. With 5 children and 3
            // merged, they start at index 2.
            int firstIndex = firstParent.childCount() - mergedCount;

            for (int n = 0; n < mergedCount; n++) {
                Node2 element = firstParent.childAt(firstIndex);

                // the next statement actually modifies firstParent.
                firstParent.removeChild(element);
                secondParent.insertChild(n, element);
            }
        }

        // add postings
        document.removeNode(first.getParent());
    }

    @Override
    public final void redo() {
        execute();
    }

}
