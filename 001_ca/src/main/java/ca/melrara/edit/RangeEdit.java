package ca.melrara.edit;

import ca.melrara.editor.TransferFlowLoader;
import ca.melrara.richtext.block.Node2;
import ca.melrara.richtext.block.NodeRef;
import ca.melrara.richtext.block.ParentNode;
import ca.melrara.richtext.block.TextBox;
import ca.melrara.caret.TextRange;

/**
 * Removes a {@link Node2} from its parent. When merging is enabled and the
 * content on both sides of the removed node are {@link TextBox}es, their
 * text is joined into the preceding box and the following box is removed.
 */
public final class RangeEdit extends BaseEdit
{
	/*==========================================
	 *                 Fields
	 *==========================================*/

	private final NodeRef	ref;
	private final NodeRef	parentRef;
	private final int		index;
	private final boolean							merge;
	private final boolean							updateSelection;
	private Node2									removedNode;
	private String									previousText	= null;
	private Node2									mergedNode		= null;

	/*==========================================
	 *              Constructors
	 *==========================================*/

	/**
	 * Creates a new RangeEdit for the specified arguments.
	 * @param range
	 *            the range the edit is applied from
	 * @param node
	 *            the node to remove, not null
	 * @param merge
	 *            whether surrounding text boxes are merged
	 * @param updateSelection
	 *            whether the document and caret are updated after the edit
	 */
	public RangeEdit( TextRange range, Node2 node, boolean merge, boolean updateSelection )
	{
		super( range );
		this.merge = merge;
		this.updateSelection = updateSelection;
		this.ref = new NodeRef( node );
		// Parent and index are fixed at construction. The node must have a parent here, and undo
		// reinserts at this index.
		this.parentRef = new NodeRef( node.getParent() );
		this.index = node.getParent().indexOfChild( node );
	}

	/*==========================================
	 *               Operations
	 *==========================================*/

	@Override
	public final boolean execute()
	{
		Node2 node, prev, next;
		ParentNode parent;

		if( (node = (Node2) ref.get()) == null )
		{
			return false;	// Errant edit
		}

		if( (parent = node.getParent()) == null )
		{
			return false;	// The node was already removed?
		}

		// Try to connect the two text items if possible
		parent.removeChild( node );
		next = TransferFlowLoader.nextContent( parent, index );
		prev = TransferFlowLoader.previousContent( parent, index - 1 );

		// If there is a previous and next node, both being TextBoxes we can merge them
		if( merge && prev != null && next != null )
		{
			if( prev instanceof TextBox == true && next instanceof TextBox == true )
			{
				previousText = prev.getText();
				String nextText = next.getText();

				// Merge the surrounding text comps
				if( TextBox.DEFAULT_TEXT.equals( nextText ) == false )
				{
					// A placeholder next box leaves prev unchanged, and a placeholder prev box is
					// replaced by the next text. Otherwise "ab" and "cd" become "abcd".
					if( TextBox.DEFAULT_TEXT.equals( previousText ) )
					{
						((TextBox) prev).setText( nextText );
					}
					else
					{
						((TextBox) prev).setText( previousText + nextText );
					}
				}

				// Remove the trailing text node
				parent.removeChild( next );
				// Kept so undo can put the trailing box back.
				mergedNode = next;
			}
		}

		// Keep the node so we can undo this edit
		removedNode = node;

		// Update the document to reflect the edit
		if( updateSelection )
		{
			// Without updateSelection the caller must refresh the document and caret itself.
			document.removeNode( parent );
			document.setSelectionAt( state.start );
		}
		return executed = true;
	}

	/*
	 * (non-Javadoc)
	 * @see ca.melrara.edit.BaseEdit#redo()
	 */
	@Override
	public final void redo()
	{
		execute();
	}

	/*
	 * (non-Javadoc)
	 * @see ca.melrara.edit.BaseEdit#undo()
	 */
	@Override
	public final void undo()
	{
		ParentNode parent;
		Node2 text;

		parent = (ParentNode) parentRef.get();

		if( mergedNode != null )
		{
			// The merged box goes in first. The removed node is then inserted at the same index,
			// which pushes the merged box after it and restores the order prev, node, next.
			parent.insertChild( index, mergedNode );
		}

		// Restores the text the preceding box had before the merge.
		if( previousText != null && index > 0 && (text = parent.childAt( index - 1 )) instanceof TextBox == true )
		{
			((TextBox) text).setText( previousText );
		}

		parent.insertChild( index, removedNode );

		if( state.getOwner() != null )
		{
			state.getOwner().removeNode( parent );
			// Selects by min and max positions when isUseNodes() is set, otherwise by the range
			// itself.
			if( state.isUseNodes() == true )
			{
				state.getOwner().setSelection( state.minPosition, state.maxPosition );
			}
			else
			{
				state.getOwner().restoreSnapshot(state);
			}
		}
	}

}
