package ca.melrara.actions;

import ca.melrara.plugin.AppInfo;
import ca.melrara.editor.ContentEditor;
import ca.melrara.richtext.block.Node2;
import ca.melrara.window.MainFrame;
import ca.melrara.menu.DocumentMenuItem;
import ca.melrara.ui.ToolButton;
import ca.melrara.ui.ToolboxButton;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.KeyStroke;

/**
 * Allows the user to delete the current selection
 */
public final class DeleteAction extends AbstractAction {

	/**
	 * The label for the item
	 */
	private static final String deleteLabel;

	/**
	 * The key binding for the 'Delete' item
	 */
	private static final KeyStroke deleteKeyStroke;

	/**
	 * Constructor
	 */
	public DeleteAction() {
		super(deleteLabel);

		// enable key binding
		if (deleteKeyStroke != null)
			putValue(Action.ACCELERATOR_KEY, deleteKeyStroke);
	}

	/**
	 * Initialise labels
	 */
	static {
		final ResourceBundle r = ResourceBundle.getBundle("ActionsBundle", AppInfo.locale);
		// A missing label key throws while the class initialises. Only the accelerator is
		// optional.
		deleteLabel = r.getString("edit.delete.label");
		final String deleteShortCut;
		String temp;
		try {
			// A missing accelerator key is caught and leaves no shortcut.
			temp = r.getString("edit.delete.accelerator");
		} catch (final Exception e) {
			temp = null;
		}
		// The first character plus the platform menu modifier forms the key stroke. For example
		// "D" gives Ctrl+D or Command+D. An empty or missing value gives null.
		deleteShortCut = temp;

		// we expect short cuts to be globally available
		deleteKeyStroke = deleteShortCut == null || deleteShortCut.length() == 0 ? null : KeyStroke.getKeyStroke(deleteShortCut.charAt(0), Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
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
			deleteSelected(adapter.getDocument());
		} else if (source instanceof ToolButton) {
			final ToolButton adapter = (ToolButton) source;
			deleteSelected(adapter.getApp());
		} else if (source instanceof ToolboxButton) {
			final ToolboxButton adapter = (ToolboxButton) source;
			deleteSelected(adapter.getApp());
		}
   }

	/**
     * Delete selected nodes
     *
     * @param master the frame to apply to
     */
	private static void deleteSelected(final MainFrame master) {
		if (master == null)
			return;

		// A bare caret, where the item is enabled, stands for the element that holds it (a text
		// box is represented by its parent); the caret stays where it was.
		ContentEditor p = master.getActiveDocument().interaction;
		Node2 node = p.getStartElement();
		if (p.isLogicalMode() && !p.hasRangeSelection() && node != null && node.getParent() != null)
			p.removeNode(node, true);
		else
			p.deleteSelection();
	}
}
