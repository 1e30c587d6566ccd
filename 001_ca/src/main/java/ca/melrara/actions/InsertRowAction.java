package ca.melrara.actions;

import ca.melrara.plugin.AppInfo;
import ca.melrara.editor.ContentEditor;
import ca.melrara.editor.TransferFlowLoader;
import ca.melrara.richtext.block.Node2;
import ca.melrara.richtext.block.ParentNode;
import ca.melrara.html.element.TableBlock;
import ca.melrara.html.element.TableBox;
import ca.melrara.editor.block.html.definition.BorderedTable;
import ca.melrara.editor.block.html.definition.DefinitionTable;
import ca.melrara.table.layout.Row;
import ca.melrara.table.layout.RowGroup;
import ca.melrara.topic.layout.Table;
import ca.melrara.topic.layout.TableRow;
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
 * Action to insert a row into a selected table
 */
public final class InsertRowAction extends AbstractAction {

	/**
	 * The label for the 'after current' item
	 */
	private static final String afterLabel;

	/**
	 * The label for the 'before current' item
	 */
	private static final String beforeLabel;

	/**
	 * The key binding for the 'after current' item
	 */
	private static final KeyStroke afterKeyStroke;

	/**
	 * The key binding for the 'before current' item
	 */
	private static final KeyStroke beforeKeyStroke;

	/**
	 * Flag indicating if the row is inserted after or before the selection
	 */
	private final boolean after;

	/**
	 * Constructor
	 * @param after Flag indicating if the row is inserted after or before the selection
	 */
	public InsertRowAction(final boolean after) {
		// The constructor runs only after the static block below has filled the labels and key
		// strokes, because class initialisation completes before any instance is created.
		super(after ? beforeLabel : afterLabel);

		this.after = after;

		// enable key binding
		if (!after && afterKeyStroke != null)
			putValue(Action.ACCELERATOR_KEY, afterKeyStroke);
		else if (after && beforeKeyStroke != null)
			putValue(Action.ACCELERATOR_KEY, beforeKeyStroke);
	}

	/**
	 * Initialise labels
	 */
	static {
		// This runs once when the class loads. A missing label key throws MissingResourceException
		// here and the class cannot initialise, whereas the accelerator keys are optional.
		final ResourceBundle r = ResourceBundle.getBundle("ActionsBundle", AppInfo.locale);
		afterLabel = r.getString("insert.row.after.label");
		beforeLabel = r.getString("insert.row.before.label");
		final String afterShortCut;
		String temp;
		try {
			// A missing accelerator key is caught and treated as having no shortcut.
			temp = r.getString("insert.row.after.accelerator");
		} catch (final Exception e) {
			temp = null;
		}
		afterShortCut = temp;
		String beforeShortCut;
		try {
			temp = r.getString("insert.row.before.accelerator");
		} catch (final Exception e) {
			temp = null;
		}
		// Only the first character of each accelerator is used, combined with the platform menu
		// modifier. For example "R" gives Ctrl+R on Windows and Command+R on macOS. A missing or
		// empty value gives a null key stroke, and no accelerator is set.
		beforeShortCut = temp;

		// we expect short cuts to be globally available
		afterKeyStroke = afterShortCut == null || afterShortCut.length() == 0 ? null : KeyStroke.getKeyStroke(afterShortCut.charAt(0), Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
		beforeKeyStroke = beforeShortCut == null || beforeShortCut.length() == 0 ? null : KeyStroke.getKeyStroke(beforeShortCut.charAt(0), Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
	}

	/**
	 * Handle the user selecting this action
	 *
	 * @param e The event protocol
	 */
	@Override
	public final void actionPerformed(final ActionEvent e) {
		// Only these three source types carry a frame. An event from any other source does
		// nothing.
		final Object source = e.getSource();
		if (source instanceof DocumentMenuItem) {
			final DocumentMenuItem adapter = (DocumentMenuItem) source;
			insertRow(adapter.getDocument());
		} else if (source instanceof ToolButton) {
			final ToolButton adapter = (ToolButton) source;
			insertRow(adapter.getApp());
		} else if (source instanceof ToolboxButton) {
			final ToolboxButton adapter = (ToolboxButton) source;
			insertRow(adapter.getApp());
		}
	}

	/**
	 * Insert a row into the topic
	 *
	 * @param doc The document
	 */
	private void insertRow(final MainFrame doc) {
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

		// if there is no reference node
		if (n == null)
			return;

		// This stays -1 until a row-like node is passed on the way up. Without one there is no
		// insertion point and nothing is inserted.
		int index = -1;
		// loop up the hierarchy until we find a table
		do {
			final ParentNode par = n.getParent();

			// Each row-like node records its position among its parent's children, and the walk
			// stops at the first table-like node. So index holds the position of the last row-like
			// node seen below that table. For example, a caret in the third row gives index 2.
			if (n instanceof RowGroup ||
					n instanceof TableBlock ||
					n instanceof Table ||
					n instanceof DefinitionTable)

				break;
			else if (n instanceof TableBox ||
					n instanceof Row ||
					n instanceof TableRow ||
					n instanceof BorderedTable)

				index = par.indexOfChild(n);

			// Reaching a node without a parent ends the loop with n null.
			n = par;
		} while (n != null);

		// if the table could not be located
		if (n == null || index == -1)
			return;

		ParentNode t = (ParentNode)n;
		// When after is true the new row goes at index, otherwise at index + 1. For index 2 that
		// is child position 2 or 3.
		p.addStructureChild(t, after ? index : index + 1);
	}
}
