/*
 * Inserts one or more nodes as consecutive children of a parent node and puts the selection around
 * or beside them according to a numeric mode. execute re-resolves the parent through a NodeRef,
 * inserts the items, runs a NormalizeEdit on the parent and keeps it for undo. undo reverses the
 * normalization first and then removes the inserted children. redo simply runs execute again.
 */
package ca.melrara.edit;

import ca.melrara.plugin.Log;
import ca.melrara.richtext.block.Node2;
import ca.melrara.richtext.block.NodeRef;
import ca.melrara.richtext.block.ParentNode;
import ca.melrara.caret.Bias;
import ca.melrara.caret.TextPosition;
import ca.melrara.caret.TextRange;
import java.util.ArrayList;
import java.util.List;

public final class BlockInsertEdit extends BaseEdit {

    private final NodeRef target;
    private final int index;
    private final List<Node2> items;

    /**
     * Normalization edit from the latest execute; undo reverses it before removing children.
     */
    private BaseEdit session = null;

    private final int selectionMode;

    public BlockInsertEdit(TextRange state, ParentNode parentElement, int index, Node2 item, int selectionMode) {
        super(state);
        target = new NodeRef(parentElement);
        this.index = index;
        items = new ArrayList<Node2>(1);
        items.add(item);
        this.selectionMode = selectionMode;
    }

    public BlockInsertEdit(TextRange state, ParentNode parentElement, int index, List<Node2> items, int selectionMode) {
        super(state);
        target = new NodeRef(parentElement);
        this.index = index;
        // The caller's list is stored without copying, so later changes to it affect execute and
        // undo.
        this.items = items;
        this.selectionMode = selectionMode;
    }

    @Override
    public final boolean execute() {

        // Cleared first so that an early return leaves no stale normalization for undo.
        session = null;
        Node2 targetElement = target.get();

        if (!(targetElement instanceof ParentNode)) return false;
        ParentNode parentElement = (ParentNode) targetElement;

        // Items keep their list order at index, index+1 and so on; for example, index 2 with three
        // items fills positions 2, 3 and 4.
        for (int n = 0, i = index; n < items.size(); n++, i++) {
            parentElement.insertChild(i, items.get(n));
        }

        // create an edit for updating the parent element
        session = new NormalizeEdit(state, parentElement, false);
        session.execute();

        document.removeNode(parentElement);

        switch (selectionMode) {
            // select all inserted items
            case 3:
                document.selectBetween(items.get(0), items.get(items.size() - 1));
                break;
            // place the caret before the first inserted item
            case 1:
                document.setSelectionAt(new TextPosition(items.get(0).getOffset(), Bias.LEADING));
                break;
            // place the caret after the last inserted item
            case 2: {
                Node2 lastItem = items.get(items.size() - 1);
                // The caret goes just past the last item; for example, offset 10 and length 5 put
                // it at 15.
                document.setSelectionAt(new TextPosition(lastItem.getOffset() +
                        lastItem.getLength(), Bias.LEADING));
                break;
            }
            default:
                Log.write(getClass().getSimpleName() + ".doOperation() " +
                        "- unexpected selection mode.");
        }

        executed = true;
        return executed;
    }

    @Override
    public final void undo() {

        Node2 targetElement = target.get();

        if (!(targetElement instanceof ParentNode)) return;

        ParentNode parentElement = (ParentNode) targetElement;

        if (session != null) {
            session.undo();
        }
        // Each removal shifts the next inserted child down to index, so the same index is removed
        // once per item.
        for (int n = 0; n < items.size(); n++) {
            parentElement.removeChildAt(index);
        }

        // fire update event for the parent element
        document.removeNode(parentElement);
        document.restoreSnapshot(state);
    }

    @Override
    public final void redo() {
        execute();
    }

}
