/*
 * Removes the characters from start to end inclusive, both document offsets, from a block's text,
 * and can then normalize the block's parent with a recursive NormalizeEdit. Consecutive
 * single-character removals of the same whitespace kind merge through addEdit, so one undo
 * restores all of them.
 */
package ca.melrara.edit;

import ca.melrara.caret.TextRange;
import ca.melrara.richtext.block.Block;
import ca.melrara.richtext.block.Node2;
import ca.melrara.richtext.block.NodeRef;
import ca.melrara.richtext.block.ParentNode;
import ca.melrara.richtext.block.TextBox;

import javax.swing.undo.UndoableEdit;

public final class RemoveTextEdit extends AbstractCommand
{
    /**
     * Not final, because addEdit moves it down when an earlier removal is absorbed.
     */
    private int start;
    private final int end;
    private final boolean normalize;
    private TextRange selectionAfter;
    private String originalText;
    private String newText;
    private final NodeRef nodeRef;
    private boolean wasWhitespace = false;
    private NormalizeEdit normalizeEdit = null;

    public RemoveTextEdit(TextRange selection, final Node2 node, int start, int end, boolean normalize, TextRange selectionAfter)
    {
        super(selection);
        this.selectionAfter = selectionAfter;
        this.start = start;
        this.end = end;
        this.normalize = normalize;
        this.nodeRef = new NodeRef(selection.getLayout(), node);
    }

    @Override
    public final boolean execute()
    {
        final Node2 node = nodeRef.get();
        if (node instanceof Block)
        {
            final Block block = ((Block) node);
            // Offsets are made relative to the block, and end is inclusive. Example: a block at
            // offset 10 with text "hello", start 11 and end 12 gives offsets 1 and 2 and new text
            // "hlo".
            final int startOffset = (start - block.getOffset());
            final int endOffset = (end - block.getOffset());
            originalText = block.getText();
            // A range that starts before the block or ends past its last character returns false
            // without changing anything.
            if ((startOffset < 0)
                    || (endOffset >= originalText.length()))
            {
                return false;
            }
            // Set only for a one-character removal of whitespace; addEdit merges only edits whose
            // flags match.
            wasWhitespace = (((endOffset - startOffset) == 0) && (Character.isWhitespace(originalText.charAt(startOffset))));
            newText = (originalText.substring(0, startOffset) + originalText.substring(endOffset + 1));
            // An empty result is replaced by TextBox.DEFAULT_TEXT.
            if ((newText == null) || newText.isEmpty())
            {
                newText = TextBox.DEFAULT_TEXT;
            }
            block.setText(newText);
            document.removeNode(node);
            if (selectionAfter != null)
            {
                document.restoreSnapshot(selectionAfter);
            }
            final ParentNode parent = block.getParent();
            if (normalize && (parent != null))
            {
                // The normalize pass gets a fresh snapshot from the owner, taken after the text
                // change.
                final TextRange stateWithNodes = state.getOwner().createSnapshot();
                normalizeEdit = new NormalizeEdit(stateWithNodes, parent, true);
                normalizeEdit.execute();
            }
            executed = true;
        }
        return executed;
    }

    @Override
    public final void undo()
    {
        // The normalization is undone before the original text is put back, reversing the order
        // used in execute.
        if (normalizeEdit != null)
        {
            normalizeEdit.undo();
        }
        final Node2 node = nodeRef.get();
        if (node instanceof Block)
        {
            final Block block = ((Block) node);
            block.setText(originalText);
            document.removeNode(node);
            document.restoreSnapshot(state);
        }
    }

    @Override
    public final void redo()
    {
        final Node2 node = nodeRef.get();
        if (node instanceof Block)
        {
            final Block block = ((Block) node);
            block.setText(newText);
            document.removeNode(node);
            if (selectionAfter != null)
            {
                document.restoreSnapshot(selectionAfter);
            }
            if (normalizeEdit != null)
            {
                normalizeEdit.redo();
            }
        }
    }

    @Override
    public final boolean addEdit(UndoableEdit edit)
    {
        if (!(edit instanceof RemoveTextEdit))
        {
            return false;
        }
        final RemoveTextEdit u = ((RemoveTextEdit) edit);
        // Another edit is absorbed only if its end - start is 0 and its whitespace flag matches.
        // It must also either end just before where this edit starts or cover the same range.
        if ((u.end - u.start) != 0)
        {
            return false;
        }
        else if ((u.end == (start - 1)) || ((end == u.end) && (start == u.start)))
        {
            if (u.wasWhitespace != wasWhitespace)
            {
                return false;
            }
            // Example: this edit removed offset 5 and the new one removes 4, so u.end equals start
            // minus 1. start becomes 4 and the range now spans 4 to 5; newText and selectionAfter
            // come from the later edit, while originalText stays from the first.
            start = u.start;
            this.newText = u.newText;
            this.selectionAfter = u.selectionAfter;
            u.die();
            return true;
        }
        else
        {
            return false;
        }
    }

    @Override
    public final String getPresentationName()
    {
        return "remove text";
    }
}
