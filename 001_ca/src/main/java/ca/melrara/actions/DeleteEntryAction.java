package ca.melrara.actions;

import ca.melrara.plugin.AppInfo;
import ca.melrara.editor.ContentEditor;
import ca.melrara.editor.TransferFlowLoader;
import ca.melrara.richtext.block.Node2;
import ca.melrara.table.layout.TableCell;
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
 * Allows the user to delete an entry from a table
 */
public final class DeleteEntryAction extends AbstractAction {

	/**
	 * The label for the item
	 */
	private static final String deleteEntryLabel;

	/**
	 * The key binding for the 'Delete Entry' item
	 */
	private static final KeyStroke deleteEntryKeyStroke;

	/**
	 * Constructor
	 */
	public DeleteEntryAction() {
		super(deleteEntryLabel);

		// A null key stroke is stored as it is, and the action then has no accelerator.
		putValue(ACCELERATOR_KEY, deleteEntryKeyStroke);
	}

	/**
	 * Initialise labels
	 */
	static {
		final ResourceBundle r = ResourceBundle.getBundle("ActionsBundle", AppInfo.locale);
		// A missing label key throws while the class initialises. Only the accelerator is
		// optional.
		deleteEntryLabel = r.getString("delete.entry.label");
		final String deleteEntryShortCut;
		String temp;
		try {
			// A missing accelerator key is caught and leaves no shortcut.
			temp = r.getString("delete.entry.accelerator");
		} catch (final Exception e) {
			temp = null;
		}
		deleteEntryShortCut = temp;

		// we expect short cuts to be globally available
		deleteEntryKeyStroke = deleteEntryShortCut == null || deleteEntryShortCut.length() == 0 ? null : KeyStroke.getKeyStroke(deleteEntryShortCut.charAt(0), Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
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
			deleteEntry(adapter.getDocument());
		} else if (source instanceof ToolButton) {
			final ToolButton adapter = (ToolButton) source;
			deleteEntry(adapter.getApp());
		} else if (source instanceof ToolboxButton) {
			final ToolboxButton adapter = (ToolboxButton) source;
			deleteEntry(adapter.getApp());
		}
   }

	/**
     * Delete the entry holding the current node
     *
     * @param doc the frame to apply to
     */
	private static void deleteEntry(final MainFrame doc) {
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

		// loop up the hierarchy until we find a table entry
		do {
			final Node2 par = n.getParent();

			// The walk stops at the nearest enclosing table entry or cell. In nested tables this
			// is the innermost entry, which is the one removed.
			if (n instanceof TableCell ||
					n instanceof ca.melrara.richtext.block.TableCell)

				break;

			// Reaching a node without a parent ends the loop with n null, so nothing is removed.
			n = par;
		} while (n != null);

		// if the entry could not be located
		if (n == null)
			return;

		if (n != null)
			p.removeNode(n, true);
	}
}
