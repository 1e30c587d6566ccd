package ca.melrara.edit;

import ca.melrara.richtext.block.Node2;
import ca.melrara.richtext.block.NodeRef;
import ca.melrara.richtext.block.ParentNode;
import ca.melrara.richtext.block.TableCell;
import ca.melrara.html.element.TableBlock;
import ca.melrara.html.element.TableBox;
import ca.melrara.table.layout.ColumnSpec;
import ca.melrara.table.layout.Row;
import ca.melrara.table.layout.RowGroup;
import ca.melrara.table.layout.TableGroup;
import ca.melrara.topic.layout.ColumnGroup;
import ca.melrara.topic.layout.Table;
import ca.melrara.topic.layout.TableRow;
import ca.melrara.caret.Bias;
import ca.melrara.caret.TextPosition;
import ca.melrara.caret.TextRange;
import ca.melrara.plugin.Triple;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Removes the cells of a column from a table. The removed cells are
 * remembered together with their parent and index so the edit can be
 * undone and redone. For tables that carry column specifications, the
 * column numbers following the removed column and the table's column
 * count are adjusted as well.
 */
public final class ShiftCellsEdit extends BaseEdit
{
	/*==========================================
	 *                 Fields
	 *==========================================*/

	private final NodeRef										ref;
	private final int											index;
	/**
	 * Each entry holds the child index, the removed node and a reference to its parent, in the
	 * order of removal.
	 */
	private LinkedList<Triple<Integer, Node2, NodeRef>>			removed;
	/**
	 * Column specs whose colnum was decremented. Undo adds one back and redo subtracts it again.
	 */
	private Collection<ColumnSpec>								colEdits;
	private TextRange											selection;

	/*==========================================
	 *              Constructors
	 *==========================================*/

	/**
	 * Creates a new ShiftCellsEdit for the specified arguments.
	 * @param range
	 *            the range the edit is applied from
	 * @param node
	 *            the table from which to remove the column
	 * @param index
	 *            the index of the column to remove
	 */
	public ShiftCellsEdit( TextRange range, ParentNode node, int index )
	{
		super( range );
		this.index = index;
		this.ref = new NodeRef( node );
	}

	/*==========================================
	 *               Operations
	 *==========================================*/

	@Override
	public final boolean execute()
	{
		ParentNode node;

		// Both lists are reused and cleared so that a repeated execute() does not keep entries
		// from an earlier run.
		if( removed != null )
		{
			removed.clear();
		}
		else
		{
			removed = new LinkedList<>();
		}

		if( colEdits != null )
		{
			colEdits.clear();
		}
		else
		{
			colEdits = new LinkedList<>();
		}

		// A null or unrecognised node matches no branch, so executed keeps whatever value it
		// already had.
		if( (node = (ParentNode) ref.get()) instanceof Table == true )
		{
			executed = applyToGrid( (Table) node, index );
		}
		else if( node instanceof TableBlock == true )
		{
			executed = applyToSpan( (TableBlock) node, index );
		}
		else if( node instanceof TableGroup == true )
		{
			executed = applyToTable( (TableGroup) node, index );
		}

		if( executed == true )
		{
			// The apply methods set the selection only when something changed, so it is applied
			// only in that case.
			document.restoreSnapshot(selection);
		}

		return executed;
	}

	private boolean applyToGrid( Table grid, int index )
	{
		ParentNode start;
		TableCell cell;
		Node2 node;
		boolean retVal;

		retVal = false;
		start = null;

		// Remove each cell in a row
		for( Iterator iter = grid.childIterator(); iter.hasNext(); )
		{
			if( ((node = (Node2) iter.next()) instanceof TableRow) == true
					|| (node instanceof ColumnGroup) == true )
			{
				retVal |= applyToCell( (ParentNode) node, index );
				if( start == null )
				{
					start = (ParentNode) node;
				}
			}
		}

		// Refresh and selection happen only when at least one cell was removed.
		if( retVal == true )
		{
			document.removeNode( grid );

			// Try to set the selection at the same column
			selection = null;

			if( start != null )
			{
				cell = null;

				// If no cell reports the column, the loop ends on the last cell of the first row,
				// and the selection falls back to that cell.
				for( Iterator iter = start.childIterator(); iter.hasNext(); )
				{
					if( (node = (Node2) iter.next()) instanceof TableCell == true )
					{
						cell = (TableCell) node;
						if( cell.getColumnIndex() == index )
						{
							break;
						}
					}
				}

				if( cell != null )
				{
					selection = new TextRange( document, cell );
				}
			}

			if( selection == null )
			{
				// The whole table is selected when the first row has no cells left.
				selection = new TextRange( document, grid );
			}
		}

		return retVal;
	}

	private boolean applyToSpan( TableBlock grid, int index )
	{
		ParentNode start;
		TableCell cell;
		Node2 node;
		boolean retVal;

		retVal = false;
		start = null;

		// Remove each cell in a row
		for( Iterator iter = grid.childIterator(); iter.hasNext(); )
		{
			if( (node = (Node2) iter.next()) instanceof TableBox == true )
			{
				retVal |= applyToCell( (TableBox) node, index );
			}
			// start takes the first child of the table whatever its type.
			if( start == null )
			{
				start = (ParentNode) node;
			}
		}

		if( retVal == true )
		{
			document.removeNode( grid );

			// Try to set the selection at the same column
			selection = null;

			if( start != null )
			{
				cell = null;
				for( Iterator iter = start.childIterator(); iter.hasNext(); )
				{
					if( (node = (Node2) iter.next()) instanceof TableCell == true )
					{
						cell = (TableCell) node;
						if( cell.getColumnIndex() == index )
						{
							break;
						}
					}
				}

				if( cell != null )
				{
					// Places a caret at the start of the cell, rather than selecting the whole
					// cell as the grid case does.
					selection = new TextRange( document, new TextPosition( cell.getOffset(), Bias.LEADING ) );
				}
			}

			if( selection == null )
			{
				selection = new TextRange( document, grid );
			}
		}

		return retVal;
	}

	private boolean applyToTable( TableGroup table, int index )
	{
		Node2 node;
		boolean retVal;
		String col;

		// Column specs are handled before the rows. Its result also counts as a change when no
		// cell is removed.
		retVal = collectColumns( table, index );

		// Remove each cell in a row's row group
		for( Iterator iter = table.childIterator(); iter.hasNext(); )
		{
			if( (node = (Node2) iter.next()) instanceof RowGroup == true )
			{
				retVal |= applyToRows( (RowGroup) node, index );
			}
		}

		// cols is lowered only after a change and only if it parses, for example "5" becomes "4".
		// A non-numeric value is left as it is.
		if( retVal == true && (col = table.getAttribute( "cols" )) != null && col.isEmpty() == false )
		{
			try
			{
				table.setAttribute( "cols", Integer.toString( Integer.parseInt( col ) - 1 ) );
			}
			catch( NumberFormatException e )
			{
				// Ignore
			}
		}

		return retVal;
	}

	private boolean collectColumns( TableGroup table, int index )
	{
		boolean retVal = false;
		ColumnSpec deleted = null;
		int num;
		ColumnSpec spec;
		Node2 node;
		String col;

		// Only children before the first RowGroup are scanned for column specs.
		for( Iterator iter = table.childIterator(); iter.hasNext(); )
		{
			if( (node = (Node2) iter.next()) instanceof RowGroup == true )
			{
				break;
			}

			if( node instanceof ColumnSpec )
			{
				spec = (ColumnSpec) node;
				num = spec.getColumnNumber();

				// Decrement all columns that are at index or greater than index
				if( num >= index )
				{
					// With columns 1 to 4 and index 2, spec 2 is removed and specs 3 and 4 become
					// 2 and 3. Only the first spec at index is removed, and any later one at index
					// is decremented instead.
					if( deleted == null && num == index )
					{
						deleted = spec;
						continue;
					}

					// The test uses getColumnNumber(), but the decrement works on the colnum text.
					// A spec without a numeric colnum is neither changed nor recorded.
					if( (col = spec.getAttribute( "colnum" )) != null && col.isEmpty() == false )
					{
						try
						{
							spec.setAttribute( "colnum", Integer.toString( Integer.parseInt( col ) - 1 ) );
							colEdits.add( spec );
							retVal = true;
						}
						catch( NumberFormatException e )
						{
							// Ignore
						}
					}
				}
			}
		}

		// The spec is removed only after the scan, so the child list does not change while it is
		// being iterated.
		if( deleted != null )
		{
			num = table.indexOfChild( deleted );
			table.removeChild( deleted );
			removed.add( new Triple( num, deleted, new NodeRef( table ) ) );
			retVal = true;
		}

		return retVal;
	}

	private boolean applyToRows( RowGroup rows, int index )
	{
		ParentNode start;
		TableCell cell;
		boolean retVal;
		Node2 node;

		retVal = false;
		start = null;

		// Remove each cell in a row's row group
		for( Iterator iter = rows.childIterator(); iter.hasNext(); )
		{
			if( (node = (Node2) iter.next()) instanceof Row == true )
			{
				retVal |= applyToCell( (Row) node, index );
			}
			if( start == null )
			{
				start = (ParentNode) node;
			}
		}

		// Only the first row group that changed sets the selection
		if( retVal == true && selection == null )
		{
			document.removeNode( rows.getParent() );
			if( start != null )
			{
				cell = null;
				for( Iterator iter = start.childIterator(); iter.hasNext(); )
				{
					if( (node = (Node2) iter.next()) instanceof TableCell )
					{
						cell = (TableCell) node;
						if( cell.getColumnIndex() == index )
						{
							break;
						}
					}
				}
				if( cell != null )
				{
					selection = new TextRange( document, new TextPosition( cell.getOffset(), Bias.LEADING ) );
				}
			}
			if( selection == null )
			{
				selection = new TextRange( document, rows.getParent() );
			}
		}

		return retVal;
	}

	/**
	 * This method takes a row and index parameter and attempts to find a
	 * {@link TableCell} in the row whose {@link TableCell#getColumnIndex()}
	 * part is equal to {@code index}. If this cell is found, the cell is
	 * removed out of {@code row}. If no such cell is found, no action is taken.
	 * @param row
	 *            the row to evaluate, not null
	 * @param index
	 *            the column index to evaluate
	 * @return true if row had a cell deleted, false otherwise.
	 */
	private boolean applyToCell( ParentNode row, int index )
	{
		TableCell cell, match;
		Node2 node;
		int ind;

		match = null;

		// Get a cell that is at the supplied index
		for( Iterator iter = row.childIterator(); iter.hasNext(); )
		{
			if( (node = (Node2) iter.next()) instanceof TableCell == true
					&& (cell = (TableCell) node).getColumnIndex() == index )
			{
				match = cell;
				break;
			}
		}

		if( match == null )
		{
			return false;
		}

		// Remove the cell, queue for change
		ind = row.indexOfChild( match );
		row.removeChild( match );
		removed.add( new Triple( ind, match, new NodeRef( row ) ) );

		return true;
	}

	/*
	 * (non-Javadoc)
	 * @see ca.melrara.edit.BaseEdit#redo()
	 */
	@Override
	public final void redo()
	{
		ParentNode parent;
		Triple w;
		String col;

		// Removals are replayed in their original order from the recorded entries. Nothing is
		// searched again.
		for( Iterator iter = removed.iterator(); iter.hasNext(); )
		{
			w = (Triple) iter.next();

			((ParentNode) ((NodeRef) w.second).get()).removeChildAt( ((Integer) w.first).intValue() );
		}

		for( Iterator<ColumnSpec> iter = colEdits.iterator(); iter.hasNext(); )
		{
			ColumnSpec spec = iter.next();
			if( (col = spec.getAttribute( "colnum" )) != null && col.isEmpty() == false )
			{
				try
				{
					spec.setAttribute( "colnum", Integer.toString( Integer.parseInt( col ) - 1 ) );
				}
				catch( NumberFormatException e )
				{
					// Ignore
				}
			}
		}

		if( (parent = (ParentNode) ref.get()) instanceof TableGroup == true && (col = parent.getAttribute( "cols" )) != null
				&& col.isEmpty() == false )
		{
			try
			{
				parent.setAttribute( "cols", Integer.toString( Integer.parseInt( col ) - 1 ) );
			}
			catch( NumberFormatException e )
			{
				// Ignore
			}
		}

		parent = (ParentNode) ref.get();
		document.removeNode( parent );
		// Reuses the selection computed by the last execute().
		document.restoreSnapshot(selection);
	}

	/*
	 * (non-Javadoc)
	 * @see ca.melrara.edit.BaseEdit#undo()
	 */
	@Override
	public final void undo()
	{
		Iterator iter;
		Triple w;
		String col;

		// Reinserted newest first, so each index refers to the parent as it was when that node was
		// removed.
		for( iter = removed.descendingIterator(); iter.hasNext(); )
		{
			w = (Triple) iter.next();

			((ParentNode) ((NodeRef) w.second).get()).insertChild( ((Integer) w.first).intValue(), (Node2) w.third );
		}

		for( Iterator<ColumnSpec> iter2 = colEdits.iterator(); iter2.hasNext(); )
		{
			ColumnSpec spec = iter2.next();
			if( (col = spec.getAttribute( "colnum" )) != null && col.isEmpty() == false )
			{
				try
				{
					// Reverses the decrement from execute() for every recorded spec.
					spec.setAttribute( "colnum", Integer.toString( Integer.parseInt( col ) + 1 ) );
				}
				catch( NumberFormatException e )
				{
					// Ignore
				}
			}
		}

		ParentNode parent;
		if( (parent = (ParentNode) ref.get()) instanceof TableGroup == true && (col = parent.getAttribute( "cols" )) != null
				&& col.isEmpty() == false )
		{
			try
			{
				parent.setAttribute( "cols", Integer.toString( Integer.parseInt( col ) + 1 ) );
			}
			catch( NumberFormatException e )
			{
				// Ignore
			}
		}

		document.removeNode( ref.get() );
		// Restores the selection the edit was created with.
		document.restoreSnapshot(state);
	}

}
