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
import ca.melrara.html.element.TableBox;
import ca.melrara.menu.DocumentMenuItem;
import ca.melrara.ui.ToolButton;
import ca.melrara.ui.ToolboxButton;
import ca.melrara.plugin.AppInfo;
import ca.melrara.window.MainFrame;

/**
 * Adds default children at the enclosing TableBox for the nested variant, or at the enclosing
 * cell or table entry for the before and after variants.
 */
public final class InsertEntryAction extends AbstractAction {

	/**
	 * After label
	 */
	private static final String insertEntryAfterLabel;

	/**
	 * Before label
	 */
	private static final String insertEntryBeforeLabel;

	/**
	 * Nested label
	 */
	private static final String insertEntryLabel;

	/**
	 * After accelerator
	 */
	private static final KeyStroke insertEntryAfterAccelerator;

	/**
	 * Before accelerator
	 */
	private static final KeyStroke insertEntryBeforeAccelerator;

	/**
	 * Nested accelerator
	 */
	private static final KeyStroke insertEntryAccelerator;

	// load action labels and accelerators
	static {
		// get text and labels bundle
		final ResourceBundle resources = ResourceBundle.getBundle("ActionsBundle", AppInfo.locale);

		// load action labels
		insertEntryAfterLabel = resources.getString("insert.entry.after.label");
		insertEntryBeforeLabel = resources.getString("insert.entry.before.label");
		// Label keys have no catch, so a missing one stops class initialization; a missing
		// accelerator key only leaves the shortcut null.
		insertEntryLabel = resources.getString("insert.entry.label");

		// initialize accelerator holder
		String accelerator = null;

		// load insert after accelerator
		try {
			// Each try resets the shared holder, so one missing key cannot reuse the previous
			// key's value.
			accelerator = resources.getString("insert.entry.after.accelerator");
		} catch (final Exception e) {
			accelerator = null;
		}

		// compute insert after accelerator, add appropriate menu modifier
		insertEntryAfterAccelerator = (accelerator == null) || (accelerator.length() == 0) ? null
				: KeyStroke.getKeyStroke(accelerator.charAt(0),
						Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());

		// load insert before accelerator
		try {
			accelerator = resources.getString("insert.entry.before.accelerator");
		} catch (final Exception e) {
			accelerator = null;
		}

		// compute insert before accelerator, add appropriate menu modifier
		insertEntryBeforeAccelerator = (accelerator == null) || (accelerator.length() == 0) ? null
				: KeyStroke.getKeyStroke(accelerator.charAt(0),
						Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());

		// load insert nested accelerator
		try {
			accelerator = resources.getString("insert.entry.accelerator");
		} catch (final Exception e) {
			accelerator = null;
		}

		// compute insert nested accelerator, add appropriate menu modifier
		insertEntryAccelerator = (accelerator == null) || (accelerator.length() == 0) ? null
				: KeyStroke.getKeyStroke(accelerator.charAt(0),
						Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
	}

	/**
	 * Internal state to sort insert before, after and nested actions
	 */
	private final boolean after;

	/**
	 * Internal state to sort insert before, after and nested actions
	 */
	private final boolean entry;

	/**
	 * Initialize insert nested action
	 */
	public InsertEntryAction() {
		// initialize
		super(InsertEntryAction.insertEntryLabel);

		// save action state
		this.after = false;
		// Nested variant: entry is true and after is false; addDefaultChildren puts the entry into
		// the row. The accelerator is stored even when null, which binds no shortcut.
		this.entry = true;

		// link shortcut to action
		putValue(Action.ACCELERATOR_KEY, InsertEntryAction.insertEntryAccelerator);
	}

	/**
	 * Initialize insert before and after actions
	 * 
	 * @param after {@code true} if inserting before selection, {@code false} if
	 *              inserting after selection
	 */
	public InsertEntryAction(final boolean after) {
		// initialize
		super(after ? InsertEntryAction.insertEntryBeforeLabel : InsertEntryAction.insertEntryAfterLabel);

		// save action state
		this.after = after;
		// A true argument gives the before label and accelerator, false the after ones; its
		// opposite is later passed to addDefaultChildren, whose flag means after.
		this.entry = false;

		// make sure valid action is available
		if (((!after) && (InsertEntryAction.insertEntryAfterAccelerator != null))) {
			// link shortcut to action
			putValue(Action.ACCELERATOR_KEY, InsertEntryAction.insertEntryAfterAccelerator);
		} else if ((after) && (InsertEntryAction.insertEntryBeforeAccelerator != null)) {
			// link shortcut to action
			putValue(Action.ACCELERATOR_KEY, InsertEntryAction.insertEntryBeforeAccelerator);
		}
	}

	@Override
	public final void actionPerformed(final ActionEvent e) {
		// make sure valid action was detected
		final Object source;
		if ((source = e.getSource()) instanceof DocumentMenuItem) {
			// execute insert
			insertEntry(((DocumentMenuItem) source).getDocument());
		} else if (source instanceof ToolButton) {
			// execute insert
			insertEntry(((ToolButton) source).getApp());
		} else if (source instanceof ToolboxButton) {
			// execute insert
			insertEntry(((ToolboxButton) source).getApp());
		}
	}

	/**
	 * Insert entry organized into table
	 * 
	 * @param app reference to GUI application requesting change
	 */
	private void insertEntry(final MainFrame app) {
		// make sure valid GUI handle was found
		if (app == null) {
			// no active app found
			return;
		}

		// get editor interaction instance
	    ContentEditor editor;
		// The frame must have an active document. The walk stops at the first TableBox for the
		// nested variant, or at the first cell or table entry otherwise; with no match it
		// ends at null, which is then passed to addDefaultChildren.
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

		// initialize content container holder
		ParentNode container;

		// walk up to the enclosing table or entry
		while ((content != null) && !(((this.entry) && (content instanceof TableBox))
				|| ((!entry) && (content instanceof ca.melrara.richtext.block.TableCell)))) {
			// get parent
			container = content.getParent();

			// move up
			content = container;
		}

		// insert entry at content position
		editor.addDefaultChildren(content, !after);
	}
}
