/*
 * Moves a table column one place by moving each row's cell in that column past the neighbouring
 * content cell. It handles three table models: the topic layout, the HTML element tree, and the
 * layout built from column specs and row groups. execute finds the target cell through nodeRef and
 * passes each row, or each column group, of its table to shiftSibling. Every move is recorded in
 * insertions and columnMoves, and every colnum rewrite in colnumChanges, for undo and redo to
 * replay. With forward true a cell goes before its previous content sibling, otherwise after its
 * next one. After a move the selection is shifted by how far its start node's offset has changed
 * since construction.
 */
package ca.melrara.edit;

import ca.melrara.editor.TransferFlowLoader;
import ca.melrara.caret.TextPosition;
import ca.melrara.caret.TextRange;
import ca.melrara.richtext.block.Node2;
import ca.melrara.richtext.block.NodeRef;
import ca.melrara.richtext.block.ParentNode;
import ca.melrara.richtext.block.TableCell;
import ca.melrara.html.element.TableBlock;
import ca.melrara.html.element.TableBox;
import ca.melrara.topic.layout.ColumnGroup;
import ca.melrara.topic.layout.FolderItem;
import ca.melrara.topic.layout.LeafItem;
import ca.melrara.topic.layout.Table;
import ca.melrara.topic.layout.TableRow;
import ca.melrara.table.layout.ColumnSpec;
import ca.melrara.table.layout.Row;
import ca.melrara.table.layout.RowGroup;
import ca.melrara.table.layout.TableGroup;
import ca.melrara.plugin.Pair;
import ca.melrara.plugin.Triple;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

public final class ColumnShiftEdit extends BaseEdit
{
    /**
     * Holds the target cell by reference; execute, undo and redo read it back through get.
     */
    private final NodeRef nodeRef;
    private final boolean forward;
    /**
     * One entry per moved node, holding the index it had before its move; undo reinserts the node
     * at that index.
     */
    private final Collection<Pair<Integer, Node2>> insertions = new LinkedList<Pair<Integer, Node2>>();
    private final Collection<Triple<ParentNode, Node2, Integer>> columnMoves = new LinkedList<Triple<ParentNode, Node2, Integer>>();
    private final Collection<Triple<ColumnSpec, String, String>> colnumChanges = new LinkedList<Triple<ColumnSpec, String, String>>();
    /**
     * Offset of the selection's start node when the edit is built; execute subtracts it from the
     * later offset to shift the selection.
     */
    private final int initialWidth;
    /**
     * Selection after the move, set by execute and restored again by redo.
     */
    private TextRange newSelection;

    public ColumnShiftEdit(TextRange selection, TableCell target, boolean forward)
    {
        super(selection);
        this.forward = forward;
        nodeRef = new NodeRef(target);
        initialWidth = selection.getStartNode().getOffset();
    }

    @Override
    public final boolean execute()
    {
        final TableCell cell;
        // The three table models are told apart by the cell's runtime type; for a cell of none of
        // these types nothing is moved and executed is left as it was.
        if (((cell = (TableCell) nodeRef.get()) instanceof FolderItem)
                || (cell instanceof LeafItem))
        {
            final Table block = (Table) cell.getParentTable();
            final int column = cell.getColumnIndex();
            boolean moved = false;
            final Iterator iterator = block.childIterator();
            while (iterator.hasNext())
            {
                final Node2 child = (Node2) iterator.next();
                if ((child instanceof TableRow)
                        || (child instanceof ColumnGroup))
                {
                    // moved sits on the right of || so that shiftSibling still runs for every row
                    // after an earlier row has already moved.
                    moved = shiftSibling((ParentNode) child, column) || moved;
                }
            }
            executed = moved;
        }
        else if (cell instanceof ca.melrara.html.element.TableCell)
        {
            final TableBlock block = (TableBlock) cell.getParentTable();
            final int column = cell.getColumnIndex();
            boolean moved = false;
            final Iterator iterator = block.childIterator();
            while (iterator.hasNext())
            {
                final Node2 child = (Node2) iterator.next();
                if (child instanceof TableBox)
                {
                    moved = shiftSibling((TableBox) child, column) || moved;
                }
            }
            executed = moved;
        }
        else if (cell instanceof ca.melrara.table.layout.TableCell)
        {
            final Row row = (Row) cell.getContentTable();
            final TableGroup table = (TableGroup) ((RowGroup) row.getParent()).getParent();
            final int column = cell.getColumnIndex();
            boolean moved = false;
            ColumnSpec colSpec = null;
            // column specs precede the row groups
            final Iterator specIterator = table.childIterator();
            while (specIterator.hasNext())
            {
                final Node2 child = (Node2) specIterator.next();
                if (child instanceof RowGroup)
                {
                    break;
                }
                else if (child instanceof ColumnSpec)
                {
                    final ColumnSpec candidate = (ColumnSpec) child;
                    final int number = candidate.getColumnNumber();
                    // Specs are scanned in order, and the first spec whose number is not below
                    // column ends the scan; it is kept only if its number equals column. Example:
                    // numbers 1, 2 and 4 with column 3 stop at 4 and leave colSpec null.
                    if (number < column)
                    {
                        continue;
                    }
                    else
                    {
                        if (number == column)
                        {
                            colSpec = candidate;
                        }
                        break;
                    }
                }
            }
            if (colSpec != null)
            {
                final int specIndex = table.indexOfChild(colSpec);
                // For forward the neighbour is the previous content child before the spec,
                // otherwise the next one after it, matching the direction cells move in
                // shiftSibling.
                final Node2 neighbour = forward ? TransferFlowLoader.previousContent(table, specIndex - 1) : TransferFlowLoader.nextContent(table, specIndex + 1);
                final String text;
                // Only an explicit, non-empty colnum is rewritten, to the neighbour spec's column
                // when there is one to move past. The triple records the spec, the value before
                // and the value after.
                if (((text = colSpec.getAttribute("colnum")) != null) && !text.isEmpty())
                {
                    // Example: with column 3, forward, and a spec neighbour, colnum becomes "2";
                    // with no spec neighbour it is written back as "3", its own column.
                    colSpec.setAttribute("colnum", Integer.toString(neighbour instanceof ColumnSpec ? column + (forward ? -1 : 1) : column));
                    colnumChanges.add(new Triple<ColumnSpec, String, String>(colSpec, text, colSpec.getAttribute("colnum")));
                    moved = true;
                }
                if ((neighbour != null) && (neighbour instanceof ColumnSpec))
                {
                    final ColumnSpec prevCol = (ColumnSpec) neighbour;
                    final String text2;
                    // prevColnum is null when the neighbour has no explicit colnum, and then the
                    // neighbour's attribute is left alone.
                    final String prevColnum = (((text2 = prevCol.getAttribute("colnum")) != null) && !text2.isEmpty()) ? text2 : null;
                    final int neighbCol = column + (forward ? -1 : 1);
                    // The spec itself moves only when the neighbour holds the adjacent column;
                    // otherwise only the colnum rewrite above, if any, is recorded.
                    if (prevCol.getColumnNumber() == neighbCol)
                    {
                        final int position;
                        // colSpec is removed before the neighbour's index is read, so that index
                        // already accounts for the removal.
                        table.removeChild(colSpec);
                        if (forward)
                        {
                            position = table.indexOfChild(prevCol);
                            // Inserting at the neighbour's index puts the spec just before it.
                            table.insertChild(position, colSpec);
                            if (prevColnum != null)
                            {
                                prevCol.setAttribute("colnum", Integer.toString(column));
                            }
                        }
                        else
                        {
                            position = table.indexOfChild(prevCol) + 1;
                            table.insertChild(position, colSpec);
                            if (prevColnum != null)
                            {
                                prevCol.setAttribute("colnum", Integer.toString(column));
                            }
                        }
                        // specIndex is the spec's index before removal, which undo reinserts it
                        // at.
                        insertions.add(new Pair<Integer, Node2>(specIndex, colSpec));
                        columnMoves.add(new Triple<ParentNode, Node2, Integer>(table, position, colSpec));
                        if (prevColnum != null)
                        {
                            colnumChanges.add(new Triple<ColumnSpec, String, String>(prevCol, prevColnum, prevCol.getAttribute("colnum")));
                        }
                        moved = true;
                    }
                }
            }
            final Iterator groupIterator = table.childIterator();
            while (groupIterator.hasNext())
            {
                final Node2 child = (Node2) groupIterator.next();
                if (child instanceof RowGroup)
                {
                    final RowGroup rowGroup = (RowGroup) child;
                    final Iterator rowIterator = rowGroup.childIterator();
                    while (rowIterator.hasNext())
                    {
                        final Node2 member = (Node2) rowIterator.next();
                        if (member instanceof Row)
                        {
                            moved = shiftSibling((Row) member, column) || moved;
                        }
                    }
                }
            }
            executed = moved;
        }
        if (executed)
        {
            // The start node's offset used for the selection delta below is read after this call
            // on the table.
            document.removeNode(cell.getParentTable());
            if (state.isUseNodes())
            {
                // Both ends shift by the same delta. Example: a start node at offset 40 at
                // construction and 46 now gives 6, so positions 42 and 45 become 48 and 51, with
                // their biases unchanged.
                final int offset = (state.getStartNode().getOffset() - initialWidth);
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
        }
        return executed;
    }

    /**
     * Moves the cell of parent whose column index equals column one content position forward or
     * back and records the move. Returns false when parent has no such cell, or has no content
     * neighbour in that direction.
     */
    private boolean shiftSibling(final ParentNode parent, final int column)
    {
        TableCell cell = null;
        final Iterator iterator = parent.childIterator();
        while (iterator.hasNext())
        {
            final Node2 child = (Node2) iterator.next();
            if (child instanceof TableCell)
            {
                final TableCell candidate = (TableCell) child;
                if (candidate.getColumnIndex() == column)
                {
                    cell = candidate;
                    break;
                }
            }
        }
        if (cell == null)
        {
            return false;
        }
        final int cellIndex = parent.indexOfChild(cell);
        if (forward)
        {
            // Forward example: a cell at 3 with its previous content neighbour at 2; after removal
            // the neighbour is still at 2, so inserting at 2 leaves the cell at 2 and the
            // neighbour at 3.
            final Node2 neighbour = TransferFlowLoader.previousContent(parent, cellIndex - 1);
            if (neighbour == null)
            {
                return false;
            }
            parent.removeChild(cell);
            final int index = parent.indexOfChild(neighbour);
            parent.insertChild(index, cell);
            insertions.add(new Pair<Integer, Node2>(cellIndex, cell));
            columnMoves.add(new Triple<ParentNode, Node2, Integer>(parent, index, cell));
        }
        else
        {
            final Node2 neighbour = TransferFlowLoader.nextContent(parent, cellIndex + 1);
            if (neighbour == null)
            {
                return false;
            }
            parent.removeChild(cell);
            // Backward example: a cell at 2 with its next content neighbour at 3; after removal
            // the neighbour is at 2, so inserting at 3 puts the cell right after it.
            final int index = parent.indexOfChild(neighbour);
            parent.insertChild(index + 1, cell);
            insertions.add(new Pair<Integer, Node2>(cellIndex, cell));
            columnMoves.add(new Triple<ParentNode, Node2, Integer>(parent, index + 1, cell));
        }
        return true;
    }

    @Override
    public final void redo()
    {
        // Replays each recorded move by removing the node and reinserting it at the recorded
        // index.
        for (final Triple move : columnMoves)
        {
            final Node2 node = (Node2) move.second;
            final ParentNode parent = (ParentNode) move.first;
            parent.removeChild(node);
            parent.insertChild(((Integer) move.third).intValue(), node);
        }
        for (final Triple<ColumnSpec, String, String> change : colnumChanges)
        {
            change.first.setAttribute("colnum", change.second);
        }
        final TableCell cell = (TableCell) nodeRef.get();
        document.removeNode(cell.getParentTable());
        document.restoreSnapshot(newSelection);
    }

    @Override
    public final void undo()
    {
        // Insertions are undone in the order they were recorded, each node going back to the index
        // it had before its own move.
        for (final Pair<Integer, Node2> insertion : insertions)
        {
            final Node2 node = insertion.right;
            ParentNode parent = node.getParent();
            parent.removeChild(node);
            parent.insertChild(insertion.left, node);
        }
        for (final Triple<ColumnSpec, String, String> change : colnumChanges)
        {
            change.first.setAttribute("colnum", change.third);
        }
        final TableCell cell = (TableCell) nodeRef.get();
        document.removeNode(cell.getParentTable());
        // Undo restores the selection from before execute, not newSelection.
        document.restoreSnapshot(state);
    }
}
