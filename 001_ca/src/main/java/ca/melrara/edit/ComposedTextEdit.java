package ca.melrara.edit;

import ca.melrara.caret.Bias;
import ca.melrara.caret.TextPosition;
import ca.melrara.caret.TextRange;
import ca.melrara.richtext.block.Block;
import ca.melrara.richtext.block.NodeRef;

import java.text.AttributedString;

/**
 * Edit-command to insert composed text into a block.
 *
 * <p>
 * If the current selection is not empty, its content is first deleted by a
 * {@link RemoveTextEdit}. After the insertion the caret is placed at the position
 * returned by the block, moved by {@link #endPosition} when that is given.
 * </p>
 */
public final class ComposedTextEdit extends AbstractCommand
{
	private final TextPosition startPosition;
	private final TextPosition endPosition;
	private final AttributedString insertedText;
	private final NodeRef wrapper;

	private RemoveTextEdit subEdit = null;
	/**
	 * Declared final and null, so this field never holds a command.
	 */
	private final ReparentCommand pendingEdit = null;
	private Block document2 = null;

	/**
	 * Creates an instance that inserts the given text into a block.
	 * @param start The current selection.
	 * @param document The block to insert into.
	 * @param position The position of the insertion.
	 * @param text The text to insert.
	 * @param end An optional caret offset relative to the inserted text, or {@code null}.
	 */
	public ComposedTextEdit(TextRange start, Block document, TextPosition position, AttributedString text, TextPosition end)
	{
		super(start);
		startPosition = position;
		insertedText = text;
		endPosition = end;
		// The block is held through a reference and resolved again on every execute and undo.
		wrapper = new NodeRef(start.getLayout(), document);
	}

	/**
	 * Implements {@link AbstractCommand#execute()} by inserting
	 * the text. If the selection is not empty, a {@link RemoveTextEdit} object is
	 * created to delete its contents, and it is dropped again if its execution
	 * fails. If {@link #endPosition} is not {@code null} its offset is added to
	 * the position of the caret.
	 *
	 * @return {@code true} to enable undo.
	 */
	@Override
	public final boolean execute()
	{
		Block block = (Block)wrapper.get();
		// Deleting a non-empty selection first means the inserted text replaces it. A failed
		// delete is dropped so that undo and die skip it.
		if(state.start.sameAs(state.end) == false) {
			subEdit = new RemoveTextEdit(state, block, state.startOffset, state.endOffset, false, null);
			if(subEdit.execute() == false)
				subEdit = null;
		}
		TextPosition p1 = block.insertText(startPosition, insertedText);
		TextPosition p = p1;
		TextPosition p2;
		if((p2 = endPosition) != null) {

			// With equal biases the offsets simply add. A trailing hit on character n and a
			// leading hit on n+1 mark the same gap, so mixed biases keep the inserted text's bias
			// and shift by one. With p1 at 10 leading and p2 at 3 trailing, the result is 14
			// leading; with p1 at 10 trailing and p2 at 3 leading, it is 12 trailing.
			if(p1.getBias() == p2.getBias())
				p = new TextPosition(p1.getOffset() + p2.getOffset(), p1.getBias());
			else
				p = p1.getBias() == Bias.LEADING
				? new TextPosition(p1.getOffset() + p2.getOffset() +1, Bias.LEADING)
				: new TextPosition(p1.getOffset()+ p2.getOffset() -1, Bias.TRAILING);
		}
		document2 = block;
		document.removeNode(block);
		document.setSelectionAt(p);
		return executed = true;
	}

	/**
	 * Undoes the insertion by taking {@link #insertedText} out at the insertion
	 * position, undoes the deletion of the selection if there was one and
	 * restores the selection.
	 * @see AbstractCommand#undo()
	 */
	@Override
	public final void undo()
	{
		Block block = (Block)wrapper.get();
		String text = block.getText();
		int at = startPosition.getOffset() - block.getOffset();
		block.setText(text.substring(0, at) + text.substring(at + insertedText.getIterator().getEndIndex()));
		if(subEdit != null)
			subEdit.undo();
		state.getOwner().restoreSnapshot(state);

	}

	/**
	 * Redoes the execution similar to the implementation of {@link #execute()}.
	 * @see AbstractCommand#redo()
	 */
	@Override
	public final void redo()
	{
		execute();
	}

	@Override
	public final void die()
	{
		if(subEdit != null)
			subEdit.die();
		// Clearing the block lets getDocument return null once the command is dead.
		document2 = null;
		super.die();
	}

	@Override
	public final String getPresentationName()
	{
		return "insert composed text";
	}
	
	/**
	 * Returns null until the first execute and after die.
	 */
	public final Block getDocument() {
		return document2;
	}
}
