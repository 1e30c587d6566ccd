package ca.melrara.actions;

import ca.melrara.plugin.AppInfo;
import ca.melrara.editor.ContentEditor;
import ca.melrara.editor.TransferFlowLoader;
import ca.melrara.richtext.block.Node2;
import ca.melrara.html.element.TableBox;
import ca.melrara.editor.block.html.definition.BorderedTable;
import ca.melrara.table.layout.Row;
import ca.melrara.topic.layout.TableRow;
import ca.melrara.window.MainFrame;
import ca.melrara.menu.DocumentMenuItem;
import ca.melrara.ui.ToolButton;
import ca.melrara.ui.ToolboxButton;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

/**
 * Allows the user to delete a row from a table
 */
public final class DeleteRowAction extends AbstractAction{

	/**
	 * The label for the item
	 */
	private static final String deleteRowLabel;

	/**
	 * The key binding for the 'Delete Row' item
	 */
	private static final KeyStroke deleteRowKeyStroke;

	/**
	 * Constructor
	 */
	public DeleteRowAction() {
		super(deleteRowLabel);

		// A null key stroke is stored as it is, and the action then has no accelerator.
		putValue(ACCELERATOR_KEY, deleteRowKeyStroke);
	}

	/**
	 * Initialise labels
	 */
	static {
		final ResourceBundle r = ResourceBundle.getBundle("ActionsBundle", AppInfo.locale);
		// A missing label key throws while the class initialises. Only the accelerator is
		// optional.
		deleteRowLabel = r.getString("delete.row.label");
		final String deleteRowShortCut;
		String temp;
		try {
			// A missing accelerator key is caught and leaves no shortcut.
			temp = r.getString("delete.row.accelerator");
		} catch (final Exception e) {
			temp = null;
		}
		deleteRowShortCut = temp;

		// we expect short cuts to be globally available
		deleteRowKeyStroke = deleteRowShortCut == null || deleteRowShortCut.length() == 0 ? null : KeyStroke.getKeyStroke(deleteRowShortCut.charAt(0), Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
	}

	/**
	 * Handle the user selecting this action
	 *
	 * @param e The event protocol
	 */
	@Override
	public final void actionPerformed(final ActionEvent e) {
		// Only these three source types supply a frame. Other sources are ignored.
		final Object source = e.getSource();
		if (source instanceof DocumentMenuItem) {
			final DocumentMenuItem adapter = (DocumentMenuItem) source;
			deleteRow(adapter.getDocument());
		} else if (source instanceof ToolButton) {
			final ToolButton adapter = (ToolButton) source;
			deleteRow(adapter.getApp());
		} else if (source instanceof ToolboxButton) {
			final ToolboxButton adapter = (ToolboxButton) source;
			deleteRow(adapter.getApp());
		}
   }

	/**
     * Delete the row holding the current node
     *
     * @param doc the frame to apply to
     */
	private static void deleteRow(final MainFrame doc) {
		if (doc == null)
			return;

		final ContentEditor p = doc.getActiveDocument().interaction;

		Node2 n;
		// In logical mode the reference node is found from the caret offset rather than from the
		// editor's current node.
		if (p.isLogicalMode()) {
			final Node2 root = p.getRootNode();
			n = TransferFlowLoader.chunkAt(root, p.getSelectionStart().getOffset());
		} else {
			n = p.getStartNode();
		}

		if (n == null)
			return;

		// loop up the hierarchy until we find a row
		do {
			final Node2 par = n.getParent();

			// The walk stops at the nearest enclosing Row, TableBox, TableRow or BorderedTable, and
			// that whole node is removed. In nested tables this is the innermost one.
			if (n instanceof Row ||
					n instanceof TableBox ||
					n instanceof TableRow ||
					n instanceof BorderedTable)

				break;

			// Reaching a node without a parent ends the loop with n null, so nothing is removed.
			n = par;
		} while (n != null);

		// if the row could not be located
		if (n == null)
			return;

		if (n != null)
			p.removeNode(n, true);
	}
}
