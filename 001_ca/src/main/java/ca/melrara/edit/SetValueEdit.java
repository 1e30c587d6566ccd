package ca.melrara.edit;

import ca.melrara.richtext.block.Node2;
import ca.melrara.richtext.block.NodeRef;
import ca.melrara.caret.TextRange;

/**
 * Applies an attribute change to the node in question. The edit mechanism allows
 * for undo/redo functionality, as well as a single point where updates are
 * applied to the document.
 */
public final class SetValueEdit extends BaseEdit
{
	/*==========================================
	 *                 Fields
	 *==========================================*/

	private final NodeRef	ref;
	private final String	key;
	private final String	value;
	private final Object	oldValue;

	/*==========================================
	 *              Constructors
	 *==========================================*/

	/**
	 * Creates a new SetValueEdit for the specified arguments.
	 * @param owner	the range the edit is applied from
	 * @param node	the node to which to apply the value change, not null
	 * @param key	the attribute key to be changed
	 * @param value the value to apply to the key
	 */
	public SetValueEdit( TextRange owner, Node2 node, String key, String value )
	{
		super( owner );
		this.ref = new NodeRef( node );
		this.key = key;
		this.value = value;
		// Captured when the edit is built, not in execute(), so undo restores the value the node
		// had at construction, which may be null.
		this.oldValue = node.getAttribute( key );
	}

	/*==========================================
	 *               Operations
	 *==========================================*/

	@Override
	public final boolean execute()
	{
		final Node2 node;

		// The node may no longer exist. The edit then does nothing and reports failure.
		if( (node = ref.get()) == null )
		{
			return false;	// Errant edit
		}

		// Listeners are notified only after the new value is stored, so they read the updated
		// attribute.
		node.setAttribute( key, value );

		document.attributeChanged( node, key );
		state.getOwner().restoreSnapshot(state);

		return executed = true;
	}

	/*
	 * (non-Javadoc)
	 * @see ca.melrara.edit.BaseEdit#redo()
	 */
	@Override
	public final void redo()
	{
		// The result is ignored, so a redo whose node is gone changes nothing.
		execute();
	}

	/*
	 * (non-Javadoc)
	 * @see ca.melrara.edit.BaseEdit#undo()
	 */
	@Override
	public final void undo()
	{
		final Node2 node;

		if( (node = ref.get()) == null )
		{
			return;	// Errant edit
		}

		// Restores the value captured in the constructor, even if the attribute changed again
		// after execute().
		node.setAttribute( key, oldValue );

		document.attributeChanged( node, key );
		state.getOwner().restoreSnapshot(state);
	}

}
