package ca.melrara.actions;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.KeyStroke;

import ca.melrara.editor.ContentEditor;
import ca.melrara.editor.TransferFlowLoader;
import ca.melrara.richtext.block.Node2;
import ca.melrara.richtext.block.ParentNode;
import ca.melrara.richtext.block.TableCell;
import ca.melrara.html.element.TableLayout;
import ca.melrara.menu.DocumentMenuItem;
import ca.melrara.ui.ToolButton;
import ca.melrara.ui.ToolboxButton;
import ca.melrara.plugin.AppInfo;
import ca.melrara.window.MainFrame;

/**
 * Inserts a table column before or after the selection
 */
public final class InsertColumnAction extends AbstractAction {

	/** Insert column after selection label */
	private static final String insertColumnAfterLabel;

	/** Insert column before selection label */
	private static final String insertColumnBeforeLabel;

	/** Insert column after selection accelerator */
	private static final KeyStroke insertColumnAfterAccelerator;

	/** Insert column before selection accelerator */
	private static final KeyStroke insertColumnBeforeAccelerator;

	// compute action labels and accelerators
	static {
		// load text and labels
		final ResourceBundle resources = ResourceBundle.getBundle("ActionsBundle", AppInfo.locale);

		// load action labels
		insertColumnAfterLabel = resources.getString("insert.column.after.label");
		insertColumnBeforeLabel = resources.getString("insert.column.before.label");

		// initialize accelerator holder
		String accelerator = null;

		// load insert after accelerator
		try {
			// Each try resets the shared holder, so a missing before key never inherits the after
			// value.
			accelerator = resources.getString("insert.column.after.accelerator");
		} catch (final Exception e) {
			accelerator = null;
		}

		// compute insert after accelerator, add appropriate menu modifier
		insertColumnAfterAccelerator = (accelerator == null) || (accelerator.length() == 0) ? null
				: KeyStroke.getKeyStroke(accelerator.charAt(0), Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());

		// load insert before accelerator
		try {
			accelerator = resources.getString("insert.column.before.accelerator");
		} catch (final Exception e) {
			accelerator = null;
		}

		// compute insert before accelerator, add appropriate menu modifier
		insertColumnBeforeAccelerator = (accelerator == null) || (accelerator.length() == 0) ? null
				: KeyStroke.getKeyStroke(accelerator.charAt(0), Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
	}

	/** Internal state to sort insert before and after actions */
	private final boolean before;

	/**
	 * True builds the insert-before variant; each variant binds only its own accelerator, and none
	 * when the value is missing or empty.
	 */
	public InsertColumnAction(final boolean before) {
		// initialize
		super(before ? InsertColumnAction.insertColumnBeforeLabel : InsertColumnAction.insertColumnAfterLabel);

		// save action state
		this.before = before;

		// make sure valid action is available
		if (((!before) && (InsertColumnAction.insertColumnAfterAccelerator != null))) {
			// link shortcut to action
			putValue(Action.ACCELERATOR_KEY, InsertColumnAction.insertColumnAfterAccelerator);
		} else if ((before) && (InsertColumnAction.insertColumnBeforeAccelerator != null)) {
			// link shortcut to action
			putValue(Action.ACCELERATOR_KEY, InsertColumnAction.insertColumnBeforeAccelerator);
		}
	}

	@Override
	public final void actionPerformed(final ActionEvent e) {
		// make sure valid action was detected
		final Object source;
		if ((source = e.getSource()) instanceof DocumentMenuItem) {
			// execute insert
			insertColumn(((DocumentMenuItem) source).getDocument());
		} else if (source instanceof ToolButton) {
			// execute insert
			insertColumn(((ToolButton) source).getApp());
		} else if (source instanceof ToolboxButton) {
			// execute insert
			insertColumn(((ToolboxButton) source).getApp());
		}
	}

	/**
	 * Insert column in table adjacent to GUI selection
	 *
	 * @param app
	 *            reference to GUI requesting change
	 */
	private void insertColumn(final MainFrame app) {
		// make sure valid GUI handle was found
		if (app == null) {
			// no active window found
			return;
		}

		// get app's editor instance
		ContentEditor editor;
		// The frame must have an active document here; its result is dereferenced without a check.
		editor = app.getActiveDocument().interaction;

		// initialize content holder
		Node2 content = null;

		// make sure range selection is available
		if (editor.hasRangeSelection()) {
			// extract common parent to activate
			content = TransferFlowLoader.commonAncestors(editor.getStartNode(),
					editor.createSnapshot().getEndNode()).left;
		} else {
			// get single content node
			content = editor.getStartNode();
		}

		// make sure content was found
		if (content == null) {
			// no content to act on
			return;
		}

		// column index of the selection
		int columnIndex = -1;

		// initialize column holder
		Node2 column = null;

		// break into table
		Node2 previous;
		// Walks up to the enclosing TableLayout. If several TableCell ancestors lie below the
		// table, the one nearest the table sets the column.
		while ((content != null) && (!(content instanceof TableLayout))) {
			// get parent
			previous = content;
			// With no TableLayout, content ends null and the method returns. Outside property
			// tables the column goes at columnIndex + 1 after or columnIndex before: a cell in
			// column 2 gives 3 or 2; an empty table passes -1.
			content = content.getParent();

			// get containing column
			if (previous instanceof TableCell) {
				// find column index
				columnIndex = ((TableCell) previous).getColumnIndex();

				// get column
				column = previous;
			}
		}

		// make sure table was isolated
		if ((content == null) || ((columnIndex == -1) && (((TableLayout) content).getColumnCount() > 0))) {
			// no table column insertion point available
			return;
		} else if ("properties".equals(content.getName())) {

			// change index to suit only certain columns in the property
			// table
			final ParentNode parent = column.getParent();
			// In a property table, columns go at fixed positions 0, 1 or 2, chosen by the cell's
			// tag and its neighbour.
			final int index = parent.indexOfChild(column);
			final Node2 sibling;
			String siblingTagName = null;
			// The neighbour's tag is looked up only when the cell has a sibling on the insertion
			// side; otherwise it stays null.
			if (this.before) {
				if (!parent.isFirstContent(column)) {
					sibling = TransferFlowLoader.previousContent(parent, index - 1);
					siblingTagName = sibling.getName();
				}
			} else {
				if (!parent.isLastContent(column)) {
					sibling = TransferFlowLoader.nextContent(parent, index + 1);
					siblingTagName = sibling.getName();
				}
			}
			final String tagName = column.getName();
			// After a proptype cell, a column goes at position 1 when the neighbour is unknown or
			// a propdesc; inserting before does nothing.
			if (("proptype".equals(tagName)) || ("proptypehd".equals(tagName))) {
				if (!this.before) {
					if ((siblingTagName == null) || ("propdesc".equals(siblingTagName))
							|| ("propdeschd".equals(siblingTagName))) {
						editor.insertChildAt((ParentNode) content, 1);
					}
				}
			} else if (("propdesc".equals(tagName)) || ("propdeschd".equals(tagName))) {
				// Before a propdesc cell: position 0 with no looked-up neighbour, position 1 after
				// a proptype; inserting after does nothing.
				if (this.before) {
					if (siblingTagName == null) {
						editor.insertChildAt((ParentNode) content, 0);
					} else if (("proptype".equals(siblingTagName)) || ("proptypehd".equals(siblingTagName))) {
						editor.insertChildAt((ParentNode) content, 1);
					}
				}
			} else if (("propvalue".equals(tagName)) || ("propvaluehd".equals(tagName))) {
				// For a propvalue cell, only inserting before with no looked-up neighbour has an
				// effect, at position 0.
				if (siblingTagName == null) {
					if (this.before) {
						editor.insertChildAt((ParentNode) content, 0);
					} else {
						if (("proptype".equals(siblingTagName)) || ("proptypehd".equals(siblingTagName))) {
							editor.insertChildAt((ParentNode) content, 2);
						}
					}
				}
			}
		} else {
			// create a blank column at current index
			editor.insertChildAt((ParentNode) content, (!this.before) && (columnIndex != -1) ? columnIndex + 1 : columnIndex);
		}
	}
}
