package ca.melrara.actions;

import ca.melrara.plugin.AppInfo;
import ca.melrara.editor.ContentEditor;
import ca.melrara.editor.TransferFlowLoader;
import ca.melrara.richtext.block.TableCell;
import ca.melrara.richtext.block.Node2;
import ca.melrara.richtext.block.ParentNode;
import ca.melrara.html.element.TableBlock;
import ca.melrara.table.layout.TableGroup;
import ca.melrara.topic.layout.Table;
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
 * Allows the user to delete a column from a table
 */
public final class DeleteColumnAction extends AbstractAction {

	/**
	 * The label for the item
	 */
	private static final String deleteColumnLabel;

	/**
	 * The key binding for the 'Delete Column' item
	 */
	private static final KeyStroke deleteColumnKeyStroke;

	/**
	 * Constructor
	 */
	public DeleteColumnAction() {
		super(deleteColumnLabel);

		// A null key stroke is stored as it is, and the action then has no accelerator.
		putValue(ACCELERATOR_KEY, deleteColumnKeyStroke);
	}

	/**
	 * Initialise labels
	 */
	static {
		final ResourceBundle r = ResourceBundle.getBundle("ActionsBundle", AppInfo.locale);
		// A missing label key throws while the class initialises. Only the accelerator is
		// optional.
		deleteColumnLabel = r.getString("delete.column.label");
		final String deleteColumnShortCut;
		String temp;
		try {
			// A missing accelerator key is caught and leaves no shortcut.
			temp = r.getString("delete.column.accelerator");
		} catch (final Exception e) {
			temp = null;
		}
		deleteColumnShortCut = temp;

		// we expect short cuts to be globally available
		deleteColumnKeyStroke = deleteColumnShortCut == null || deleteColumnShortCut.length() == 0 ? null : KeyStroke.getKeyStroke(deleteColumnShortCut.charAt(0), Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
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
			deleteColumn(adapter.getDocument());
		} else if (source instanceof ToolButton) {
			final ToolButton adapter = (ToolButton) source;
			deleteColumn(adapter.getApp());
		} else if (source instanceof ToolboxButton) {
			final ToolboxButton adapter = (ToolboxButton) source;
			deleteColumn(adapter.getApp());
		}
   }

	/**
     * Delete the column holding the current node
     *
     * @param doc the frame to apply to
     */
	private static void deleteColumn(final MainFrame doc) {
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

		// This stays -1 until a TableCell is passed on the way up. Without one nothing changes.
		int index = -1;

		// loop up the hierarchy until we find a table
		do {
			final Node2 par = n.getParent();

			// The walk stops at the first table-like node. index holds the column index of the
			// last TableCell seen below it, so a caret in a cell reporting column 1 gives index
			// 1.
			if (n instanceof TableGroup ||
					n instanceof TableBlock ||
					n instanceof Table)

				break;
			else if (n instanceof TableCell)
				index = ((TableCell)n).getColumnIndex();

			// Reaching a node without a parent ends the loop with n null.
			n = par;
		} while (n != null);

		// if the table could not be located
		if (n == null || index == -1)
			return;

		if (n != null)
			p.insertRowAt((ParentNode)n, index);
	}
}
