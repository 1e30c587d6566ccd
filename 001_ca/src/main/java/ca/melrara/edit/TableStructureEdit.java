/*
 * Adds a column to a table-like node and can undo it, choosing the work by the node's runtime
 * type. Property grids get type, value or description cells, and other table blocks get style
 * entries. Table rows and column groups get relational cells and specs, and table groups get
 * entries, an optional column spec and an incremented 'cols' attribute. Each helper records the
 * nodes it inserts in addedEntries, and any renumbering in renumberedColumns, so undo can take
 * them out in reverse order. After a change the helper passes the changed node to
 * document.removeNode and sets selection to the first new cell, which execute then restores.
 */
package ca.melrara.edit;

import ca.melrara.caret.Bias;
import ca.melrara.caret.TextPosition;
import ca.melrara.caret.TextRange;
import ca.melrara.richtext.block.Node2;
import ca.melrara.richtext.block.NodeRef;
import ca.melrara.richtext.block.ParentNode;
import ca.melrara.html.element.PropertyGrid;
import ca.melrara.html.element.TableBlock;
import ca.melrara.html.element.TableBox;
import ca.melrara.topic.layout.ColumnGroup;
import ca.melrara.topic.layout.Table;
import ca.melrara.topic.layout.TableRow;
import ca.melrara.table.layout.ColumnSpec;
import ca.melrara.table.layout.Row;
import ca.melrara.table.layout.RowGroup;
import ca.melrara.table.layout.TableCell;
import ca.melrara.table.layout.TableGroup;
import ca.melrara.node_handler.AbstractHandlerFactory;
import ca.melrara.plugin.DocumentSession;
import ca.melrara.plugin.Triple;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

/**
 * Edit-command for adding a column to a table.
 *
 * <p>If the target is a {@link TableBlock} named 'properties', the method
 * {@link #addPropertyCells(TableBlock, int)} adds a cell to each property row,
 * for any other {@link TableBlock} the method
 * {@link #addStyleEntries(TableBlock, int)} adds style-entries.
 * If it is a {@link TableGroup}, the method
 * {@link #updateTable(TableGroup,int)} updates a table
 * body. If it is a {@link Table}, the method
 * {@link #addRelEntries(Table, int)} adds 'relcell' and 'relcolspec' elements.
 */
public final class TableStructureEdit extends BaseEdit
{
	/**
	 * Reference to the node the column is added to; execute and undo both re-read it through get()
	 * and branch on its runtime type.
	 */
	private final NodeRef target;
	/**
	 * Column index where the new cell goes, with -1 meaning the start of each row; for property
	 * tables it instead selects the cell kind (-1 or 0 type, 1 value, 2 description).
	 */
	private final int mode;
	/**
	 * Caret at the first inserted cell, set by a helper and restored by execute on success.
	 */
	private TextRange selection = null;
	
	/**
	 * Every node inserted by the last execute, in insertion order; undo walks it backwards to
	 * remove them.
	 */
	private List<Triple<ParentNode, Node2, Integer>> addedEntries;
	/**
	 * Column specs whose 'colnum' was incremented, each with the strings recorded before and after
	 * the change.
	 */
	private List<Triple<ColumnSpec, String, String>> renumberedColumns;
	/**
	 * The table group's 'cols' value before it was incremented, or null if no entries were added.
	 */
	private String savedColumnCount = null;
	
	public TableStructureEdit(TextRange documentState, ParentNode target, int mode) {
		super(documentState);
		this.target = new NodeRef(target);
		this.mode = mode;
	}

	@Override
	public final boolean execute()
	{
		// Clears the records of a previous run so that redo, which calls execute again, starts
		// from scratch.
		executed = false;
		addedEntries = null;
		renumberedColumns = null;
		savedColumnCount = null;
		Node2 p;
		if((p = target.get()) instanceof TableBlock) {
			TableBlock tableBlock = (TableBlock)p;
			// A table block named 'properties' is treated as a property grid; any other table
			// block receives style entries.
			if("properties".equals(p.getName()))
				executed = addPropertyCells(tableBlock, mode);
			else
				executed = addStyleEntries(tableBlock, mode);
		} else if (p instanceof TableGroup) {
			executed = updateTable((TableGroup) p, mode);
		} else if(p instanceof Table) {
			executed = addRelEntries((Table)p, mode);
		}
		// Only a successful change moves the caret; if nothing was added, restoreSnapshot is not
		// called.
		if(executed)
			document.restoreSnapshot(selection);
		return executed;
	}

	/**
	 * Adds a cell to each 'prophead' and 'property' row: a type cell for mode -1 or 0,
	 * a value cell for mode 1 and a description cell for mode 2.
	 * @return {@code true} if cells were inserted.
	 */
	private boolean addPropertyCells(TableBlock properties, int mode)
	{
		// Sized by the child count, since at most one cell is added per child row.
		addedEntries = new ArrayList<Triple<ParentNode, Node2, Integer>>(properties.childCount());
		Node2 first = null;
		for(ListIterator<Node2> it = properties.childIterator(); it.hasNext();) {
			Node2 child = it.next();
			if(child instanceof PropertyGrid) {
				PropertyGrid row = (PropertyGrid)child;
				Node2 newEntry = null;
				switch(mode) {
				case -1:
				case 0:
					newEntry = addPropertyType(row);
					break;
				case 1:
					newEntry = addPropertyValue(row);
					break;
				case 2:
					newEntry = addPropertyDescription(row);
					break;
				// Any other mode adds nothing, so the method returns false.
				default:
					break;
				}
				// Remembers the first cell created so the caret can be put at its start.
				if(newEntry != null && first == null)
					first = newEntry;
			}
		}
		if(first != null){
			document.removeNode(properties);
			// The caret goes before the first character of the first new cell, with leading bias.
			TextPosition cp = new TextPosition(first.getOffset(), Bias.LEADING);
			selection = new TextRange(document, cp);
		}
		// Success means at least one row got a cell; rows that already have the cell are skipped
		// by the helpers.
		return !addedEntries.isEmpty();
	}

	private Node2 addPropertyType(PropertyGrid row)
	{
		DocumentSession session = state.getModel().getHost();
		AbstractHandlerFactory factory = row.getHandler().getFactory();
		Node2 newEntry = null;
		List<Node2> children = new ArrayList<Node2>(); row.childIterator().forEachRemaining(children::add);
		if("prophead".equals(row.getName())) {
			// A type header is added only if the row does not already start with one, so running
			// the edit twice adds no duplicate.
			if(children.isEmpty() || !"proptypehd".equals(((Node2)children.get(0)).getName()))
				newEntry = factory.createNode(session, "proptypehd");
		} else if("property".equals(row.getName())
				&& (children.isEmpty() || !"proptype".equals(((Node2)children.get(0)).getName()))) {
			// Property rows get a 'proptype' cell at index 0 under the same first-child check.
			newEntry = factory.createNode(session, "proptype");
		}
		if(newEntry != null) {
			row.insertChild(0, newEntry);
			addedEntries.add(new Triple<ParentNode, Node2, Integer>(row, 0, newEntry));
		}
		return newEntry;
	}

	private Node2 addPropertyValue(PropertyGrid row)
	{
		DocumentSession session = state.getModel().getHost();
		AbstractHandlerFactory factory = row.getHandler().getFactory();
		Node2 newEntry = null;
		List<Node2> children = new ArrayList<Node2>(); row.childIterator().forEachRemaining(children::add);
		// insertion index of the value cell, -1 if the row has no place for it
		int index = -1;
		// Header rows that are empty or start with a description header take the value header at
		// index 0; [proptypehd] or [proptypehd, propdeschd] take it at index 1; any other layout,
		// e.g. [proptypehd, propvaluehd], leaves index at -1 and nothing is added.
		if("prophead".equals(row.getName())) {
			if(!children.isEmpty() && !"propdeschd".equals(((Node2)children.get(0)).getName())) {
				if(children.size() == 1 && "proptypehd".equals(((Node2)children.get(0)).getName()))
					index = 1;
				else if(children.size() == 2 && "proptypehd".equals(((Node2)children.get(0)).getName())
						&& "propdeschd".equals(((Node2)children.get(1)).getName()))
					index = 1;
			} else {
				index = 0;
			}
			if(index >= 0)
				newEntry = factory.createNode(session, "propvaluehd");
		} else if("property".equals(row.getName())) {
			// Property rows follow the same rule with 'proptype', 'propdesc' and 'propvalue'.
			if(!children.isEmpty() && !"propdesc".equals(((Node2)children.get(0)).getName())) {
				if(children.size() == 1 && "proptype".equals(((Node2)children.get(0)).getName()))
					index = 1;
				else if(children.size() == 2 && "proptype".equals(((Node2)children.get(0)).getName())
						&& "propdesc".equals(((Node2)children.get(1)).getName()))
					index = 1;
			} else {
				index = 0;
			}
			if(index >= 0)
				newEntry = factory.createNode(session, "propvalue");
		}
		if(newEntry != null) {
			row.insertChild(index, newEntry);
			addedEntries.add(new Triple<ParentNode, Node2, Integer>(row, index, newEntry));
		}
		return newEntry;
	}

	private Node2 addPropertyDescription(PropertyGrid row)
	{
		DocumentSession session = state.getModel().getHost();
		AbstractHandlerFactory factory = row.getHandler().getFactory();
		Node2 newEntry = null;
		List<Node2> children = new ArrayList<Node2>(); row.childIterator().forEachRemaining(children::add);
		if("prophead".equals(row.getName())) {
			// The description cell belongs at the end, so the last child is checked for an
			// existing one.
			if(children.isEmpty()
					|| !"propdeschd".equals(((Node2)children.get(children.size() - 1)).getName()))
				newEntry = factory.createNode(session, "propdeschd");
		} else if("property".equals(row.getName()) && (children.isEmpty()
				|| !"propdesc".equals(((Node2)children.get(children.size() - 1)).getName()))) {
			newEntry = factory.createNode(session, "propdesc");
		}
		if(newEntry != null) {
			// Appends after all existing children.
			row.insertChild(row.childCount(), newEntry);
			addedEntries.add(new Triple<ParentNode, Node2, Integer>(row, row.childCount(), newEntry));
		}
		return newEntry;
	}
	
	private boolean addStyleEntries(TableBlock tableBlock, int mode)
	{
		boolean success = true;		
		DocumentSession session = state.getModel().getHost();
		addedEntries = new ArrayList<Triple<ParentNode, Node2, Integer>>(tableBlock.childCount());
		Node2 first = null;
		AbstractHandlerFactory factory = tableBlock.getHandler().getFactory();
		for(ListIterator<Node2> it = tableBlock.childIterator(); it.hasNext();) {
			Node2 child = it.next();
			// Each table box gets exactly one 'stentry', created before its position is known.
			if(child instanceof TableBox) {
				TableBox tableBox = (TableBox)child;
				Node2 newEntry = factory.createNode(session, "stentry");
				boolean found = false;
				// For a column index, the entry goes before the first cell with that index and is
				// appended if no cell has it; mode -1 puts it first.
				if(mode != -1) {
					for(Iterator<Node2> it2 = tableBox.childIterator(); it2.hasNext();) {
						Node2 node;
						if((node = it2.next()) instanceof ca.melrara.richtext.block.TableCell) {
							ca.melrara.richtext.block.TableCell cell = (ca.melrara.richtext.block.TableCell)node;
							if(cell.getColumnIndex() == mode) {
								tableBox.insertChild(tableBox.indexOfChild(cell), newEntry);
								found = true;
								break;
							}
						}
						
					}
					if(found == false)
						tableBox.insertChild(tableBox.childCount(), newEntry);
				} else {
					tableBox.insertChild(0, newEntry);
				}
				if(first == null)
					first = newEntry;
				addedEntries.add(new Triple<ParentNode, Node2, Integer>(tableBox, mode, newEntry));
			}
		}
		if(first != null){
			document.removeNode(tableBlock);
			TextPosition cp = new TextPosition(first.getOffset(), Bias.LEADING);
			selection = new TextRange(document, cp);
		}
		success = !addedEntries.isEmpty();
		return success;
	}

	/**
	 * Adds a 'relcell' element to each row and a 'relcolspec' element to each
	 * column group of the target table. If col is -1 the new element becomes the
	 * first child, otherwise it is placed at the cell with that column index.
	 * @param target2 The target table.
	 * @param col The column index of the new column.
	 * @return {@code true} if elements were inserted.
	 */
	private boolean addRelEntries(Table target2, int col)
	{
		boolean success = true;
		DocumentSession session = state.getModel().getHost();
		addedEntries = new ArrayList<Triple<ParentNode, Node2, Integer>>(target2.childCount());
		AbstractHandlerFactory factory = target2.getHandler().getFactory();
		ListIterator<Node2> it = target2.childIterator();
		Node2 first = null;
		while(it.hasNext()) {
			Node2 p  = it.next();
			if(p instanceof TableRow) {
				TableRow tableRow = (TableRow)p;
				// Each row gets one 'relcell', placed by the same rule as style entries: before
				// the cell whose column index is col, else appended, or first when col is -1.
				Node2 newEntry = factory.createNode(session, "relcell", true);
				if(col != -1) {
					boolean found = false;
					for(Iterator<Node2> it2 = tableRow.childIterator(); it2.hasNext();) {
						Node2 node;
						if((node=it2.next()) instanceof ca.melrara.richtext.block.TableCell) {
							ca.melrara.richtext.block.TableCell cell = (ca.melrara.richtext.block.TableCell)node;
							if(cell.getColumnIndex() == col) {
								tableRow.insertChild(tableRow.indexOfChild(cell), newEntry);
								found = true;
								break;
							}
						}
					}
					if(found == false)
						tableRow.insertChild(tableRow.childCount(), newEntry);
				} else {
					tableRow.insertChild(0, newEntry);
				}
				if(first == null)
					first = newEntry;
				addedEntries.add(new Triple<ParentNode, Node2, Integer>(tableRow, col, newEntry));
			} else if (p instanceof ColumnGroup) {
				ColumnGroup columnGroup = (ColumnGroup)p;
				// Column groups get a 'relcolspec' by the same placement rule, matching against
				// the cells inside the group.
				Node2 newEntry = factory.createNode(session, "relcolspec", true);
				if(col != -1) {
					boolean found = false;
					for(Iterator<Node2> it2 = columnGroup.childIterator(); it2.hasNext();) {
						Node2 node;
						if((node = it2.next()) instanceof ca.melrara.richtext.block.TableCell) {
							ca.melrara.richtext.block.TableCell cell = (ca.melrara.richtext.block.TableCell)node;
							if(cell.getColumnIndex() == col) {
								columnGroup.insertChild(columnGroup.indexOfChild(cell), newEntry);
								found = true;
								break;
							}
						}
					}
					if(found == false)
						columnGroup.insertChild(columnGroup.childCount(), newEntry);
				} else {
					columnGroup.insertChild(0, newEntry);
				}
				if(first == null)
					first = newEntry;
				addedEntries.add(new Triple<ParentNode, Node2, Integer>(columnGroup, col, newEntry));
			}
		}
		if(first != null){
			document.removeNode(target2);
			// Here the selection is built as a range from the new node to itself rather than from
			// a text position.
			selection = new TextRange(document, first, first);
		}
		success = !addedEntries.isEmpty();
		return success;
	}

	/**
	 * Inserts 'entry' elements in the rows of the target table group to provide an extra
	 * column, adds a 'colspec' when the group starts with column specifications and
	 * increments the 'cols' attribute.
	 * @param target2 The target table group.
	 * @param col The column index where the new entry is to be inserted.
	 * @return {@code true} if entries were inserted.
	 */
	private boolean updateTable(TableGroup target2, int col)
	{
		// The lists are reused when present and emptied, so the records describe only this run.
		if(addedEntries == null)
			addedEntries = new LinkedList<Triple<ParentNode, Node2, Integer>>();
		else
			addedEntries.clear();
		if(renumberedColumns == null)
			renumberedColumns = new LinkedList<Triple<ColumnSpec, String, String>>();
		else
			renumberedColumns.clear();
				
		Node2 existing = target2.firstChild();
		// A column spec is added only when the group's first child is a column specification.
		if(existing instanceof ColumnSpec) {
			insertColumn(target2, col);
		}
		// A col beyond getColumnCount() goes through addEntriesSorted, which places entries by
		// order instead of requiring a cell with exactly that column index.
		if(col > target2.getColumnCount()) {
			addEntriesSorted(target2, col);
		} else {
			addEntriesAt(target2, col);
		}
		if(!addedEntries.isEmpty()){
			// Saves the old 'cols' value before incrementing it, e.g. '3' becomes '4'; a missing
			// or non-numeric value makes parseInt throw, and the attribute is then left unchanged.
			savedColumnCount = target2.getAttribute("cols");
			try {
				int n = Integer.parseInt(savedColumnCount) + 1;
				target2.setAttribute("cols", Integer.toString(n));
			} catch(NumberFormatException e) {}
			// The group's parent, not the group itself, is passed to removeNode; undo does the
			// same.
			document.removeNode(target2.getParent());
			
		}
		// The caret goes to the first recorded node that is not a column spec, i.e. the first new
		// entry.
		for(Triple<ParentNode, Node2, Integer> p : addedEntries) {
			if(p.second instanceof ColumnSpec == false) {
				TextPosition cp = new TextPosition(p.second.getOffset(), Bias.LEADING);
				selection = new TextRange(document, cp);
				break;
			}
		}
		return !addedEntries.isEmpty();
	}

	/**
	 * Scans the leading children: specs numbered below col are passed over while the last one is
	 * remembered, the first spec numbered col or higher becomes the one to insert before, and
	 * reaching a row group inserts after the remembered spec. Example: specs 1, 2, 3 and col 2
	 * give before = spec 1 and after = spec 2. If neither case is reached, no spec is added.
	 */
	private void insertColumn(TableGroup target2, int col) {
		ColumnSpec columnSpec = null;
		for(Iterator<Node2> it = target2.childIterator(); it.hasNext();) {
			Node2 child = it.next();
			if(child instanceof ColumnSpec) {
				ColumnSpec after = (ColumnSpec)child;
				int n = after.getColumnNumber();
				if(n < col) {
					columnSpec = after;
					continue;
				}
				insertColumnSpec(target2, columnSpec, after, col);
				return;
			}
			if(child instanceof RowGroup) {
				insertColumnSpec(target2, columnSpec, null, col);
				return;
			}
		}
	}

	/**
	 * Inserts a 'colspec' element and increments the 'colnum' attribute of the
	 * column specifications that follow it.
	 */
	private void insertColumnSpec(TableGroup target2, ColumnSpec before, ColumnSpec after, int col) {
		// Three placements: right after 'before', right before 'after', or at index 0 when neither
		// exists.
		AbstractHandlerFactory factory = target2.getHandler().getFactory();
		Node2 columnSpec = factory.createNode(state.getModel().getHost(), "colspec", true);
		if(before != null) {
			target2.insertChild(target2.indexOfChild(before)+1, columnSpec);
			addedEntries.add(new Triple<ParentNode, Node2, Integer>(target2, target2.indexOfChild(before)+1, columnSpec));
			// An explicit 'colnum' is set only when the new spec does not directly follow its
			// predecessor; e.g. a predecessor numbered 1 with col 2 needs none, while col 4 gets
			// colnum '4'.
			if(before.getColumnNumber() != col-1)
				columnSpec.setAttribute("colnum", Integer.toString(col));
		}
		else if(after != null) {
			target2.insertChild(target2.indexOfChild(after), columnSpec);
			addedEntries.add(new Triple<ParentNode, Node2, Integer>(target2, target2.indexOfChild(after), columnSpec));
			// When inserting before 'after', col 1 or -1 gets no explicit number.
			if(col != 1 && col != -1)
				columnSpec.setAttribute("colnum", Integer.toString(col));
		} else {
			target2.insertChild(0, columnSpec);
			addedEntries.add(new Triple<ParentNode, Node2, Integer>(target2, target2.indexOfChild(after), columnSpec));
			if(col != 1)
				columnSpec.setAttribute("colnum", Integer.toString(col));			
		}
		// Every column spec from 'after' up to the first row group is shifted up by one, e.g.
		// colnum '2' becomes '3'; empty or non-numeric values are left alone and not recorded.
		if(after != null)
		{
			for(int i=target2.indexOfChild(after); i < target2.childCount(); ++i)
			{
				Node2 child = target2.childAt(i);
				if(child instanceof ColumnSpec)
				{
					String numStr = child.getAttribute("colnum");
					if(numStr != null && numStr.isEmpty() == false)
					{
						try {
							int n = Integer.parseInt(numStr);
							String newStr = Integer.toString(n +1);
							child.setAttribute("colnum", newStr);
							renumberedColumns.add(new Triple<ColumnSpec, String, String>((ColumnSpec)child, numStr, newStr));
						} catch(NumberFormatException e){}
					}
				}
				else if(child instanceof RowGroup)
					break;
			}
		}
	}

	/**
	 * For col -1 every row gets an entry at index 0; otherwise the entry goes before the first
	 * cell whose column index equals col, and a row with no such cell gets nothing.
	 */
	private void addEntriesAt(TableGroup target2, int col)
	{
		for(Iterator<Node2> it1 = target2.childIterator(); it1.hasNext();) {
			Node2 rowGroup = it1.next();
			if(rowGroup instanceof RowGroup) {
				RowGroup rowGroup2 = (RowGroup)rowGroup;
				for(Iterator<Node2> it2 = rowGroup2.childIterator(); it2.hasNext();) {
					Node2 row = it2.next();
					if(row instanceof Row) {
						Row row2 = (Row)row;
						AbstractHandlerFactory factory = row2.getHandler().getFactory();
						if(col == -1) {
							Node2 newCell = factory.createNode(state.getModel().getHost(), "entry", true);
							row2.insertChild(0, newCell);
							addedEntries.add(new Triple<ParentNode, Node2, Integer>(row2, 0, newCell));
						} else {
							for(int i=0; i < row2.childCount(); ++i) {
								Node2 child = row2.childAt(i);
								if(child instanceof TableCell) {
									TableCell cell = (TableCell)child;
									int n = cell.getColumnIndex();
									if(n == col) {
										Node2 newCell = factory.createNode(state.getModel().getHost(), "entry", true);
										row2.insertChild(i, newCell);
										addedEntries.add(new Triple<ParentNode, Node2, Integer>(row2, i, newCell));
										break;
									}
								}									
							}
						}
					}
				}
			}
		}
	}

	/**
	 * In each row, finds the last cell before the first one whose column index is col or higher
	 * and inserts after it; unlike addEntriesAt, every row gets an entry.
	 */
	private void addEntriesSorted(TableGroup target2, int col)
	{
		for(Iterator<Node2> it1 = target2.childIterator(); it1.hasNext();) {
			Node2 rowGroup = it1.next();
			if(rowGroup instanceof RowGroup) {
				RowGroup rowGroup2 = (RowGroup)rowGroup;
				for(Iterator<Node2> it2 = rowGroup2.childIterator(); it2.hasNext();) {
					Node2 row = it2.next();
					if(row instanceof Row) {
						Row row2 = (Row)row;
						TableCell prev = null;
						for(int i=0; i < row2.childCount(); ++i) {
							Node2 child = row2.childAt(i);
							if(child instanceof TableCell) {
								TableCell cell = (TableCell)child;
								int n = cell.getColumnIndex();
								if(n >= col) {
									break;
								}
								prev = cell;
							}
						}
						AbstractHandlerFactory factory = row2.getHandler().getFactory();
						Node2 newCell = factory.createNode(state.getModel().getHost(), "entry", true);
						// Index 0 when prev is null, e.g. for an empty row or one whose first cell
						// already has an index of col or higher.
						int n = prev == null ? 0 : row2.indexOfChild(prev)+1;
						row2.insertChild(n, newCell);
						addedEntries.add(new Triple<ParentNode, Node2, Integer>(row2, n, newCell));
					}
				}
			}
		}
	}

	@Override
	public final void undo()
	{
		Node2 p;
		// Nothing is undone if the target no longer resolves to a parent node.
		if((p = target.get()) instanceof ParentNode == false)
			return;
		ParentNode node = (ParentNode)p;
		// Column numbers are set first, walking the records from newest to oldest and using the
		// value stored in each record.
		if(renumberedColumns != null)
		{
			for(ListIterator<Triple<ColumnSpec, String,String>> it = renumberedColumns.listIterator(renumberedColumns.size());
					it.hasPrevious();)
			{
				Triple<ColumnSpec, String,String> p2 = it.previous();
				p2.first.setAttribute("colnum", p2.third);
			}			
		}
		// Inserted nodes are removed in reverse order of insertion, each from its current parent.
		for(int i= addedEntries.size()-1; i >= 0; --i) {
			Triple<ParentNode, Node2, Integer> triple = addedEntries.get(i);
			if(triple.second != null)
				triple.second.getParent().removeChild(triple.second);
		}
		// The saved 'cols' string is put back only for table groups, the only target whose 'cols'
		// execute changes.
		if(node instanceof TableGroup && savedColumnCount != null)
			node.setAttribute("cols", savedColumnCount);
		// Mirrors execute: for a table group its parent is passed to removeNode, for any other
		// target the node itself; then the command's stored state is restored as the selection.
		document.removeNode(node instanceof TableGroup ? node.getParent() : node);
		document.restoreSnapshot(state);
	}

	@Override
	public final void redo()
	{
		// Reruns execute, which creates new nodes rather than reinserting the ones undo removed.
		execute();
	}
}
