/*
 * Turns a menu or toolbar event into a call to the editor's wrapNode on the nearest row-like
 * ancestor of the caret or selection. The call passes a down/up flag that is fixed when the action
 * is built. The static block reads both labels and the optional single-character accelerators from
 * ActionsBundle. actionPerformed gets the window from whichever of the three known event sources
 * fired, and moveRow climbs from the start node and hands the first row-like node it meets to the
 * editor.
 */
package ca.melrara.actions;

import ca.melrara.editor.ContentEditor;
import ca.melrara.editor.TransferFlowLoader;
import ca.melrara.html.element.TableBox;
import ca.melrara.editor.block.html.definition.BorderedTable;
import ca.melrara.menu.DocumentMenuItem;
import ca.melrara.plugin.AppInfo;
import ca.melrara.richtext.block.Node2;
import ca.melrara.table.layout.Row;
import ca.melrara.topic.layout.TableRow;
import ca.melrara.ui.ToolButton;
import ca.melrara.ui.ToolboxButton;
import ca.melrara.window.MainFrame;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

public final class MoveRowAction extends AbstractAction {
	private static final String downLabel;
	private static final String upLabel;
	private static final KeyStroke downAccelerator;
	private static final KeyStroke upAccelerator;
	
	static {
		ResourceBundle actionsBundle = ResourceBundle.getBundle("ActionsBundle", AppInfo.locale);
		downLabel = actionsBundle.getString("move.row.down.label");
		upLabel = actionsBundle.getString("move.row.up.label");
		
		String accelerator = null;
		// A missing key makes getString throw MissingResourceException, which is swallowed here,
		// so the accelerator stays null and the action has no shortcut.
		try {accelerator = actionsBundle.getString("move.row.down.accelerator");} catch (Exception e) {}
		// The first character is widened to an int and used as a key code with the menu shortcut
		// modifier, so it matches a VK_ constant only where the codes agree; for example "D" is
		// 68, which is VK_D.
		downAccelerator = (accelerator == null || accelerator.length() == 0 )? null: KeyStroke.getKeyStroke(
				accelerator.charAt(0), Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
		
		accelerator = null;
		try {accelerator = actionsBundle.getString("move.row.up.accelerator");} catch (Exception e) {}
		upAccelerator = (accelerator == null || accelerator.length() == 0 )? null: KeyStroke.getKeyStroke(
				accelerator.charAt(0), Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
	}
	
	private final boolean down;
	
	public MoveRowAction(boolean downLabel) {
		// The parameter shadows the static downLabel field, so the field has to be reached through
		// the class name.
		super(downLabel? MoveRowAction.downLabel: upLabel);
		down = downLabel;
		// When the chosen accelerator is null, ACCELERATOR_KEY is given a null value and the
		// action has no shortcut.
		putValue(ACCELERATOR_KEY, downLabel ? downAccelerator: upAccelerator);
	}
	
	@Override
	public final void actionPerformed(ActionEvent evt) {
		Object source = evt.getSource();
		// Only these three source types carry a window, so events from any other source do
		// nothing.
		if (source instanceof DocumentMenuItem)
			moveRow(((DocumentMenuItem) source).getDocument());
		else if (source instanceof ToolButton)
			moveRow(((ToolButton) source).getApp());
		else if (source instanceof ToolboxButton)
			moveRow(((ToolboxButton) source).getApp());
	}
	
	private void moveRow(MainFrame frame) {
		if (frame == null)
			return;
		
		ContentEditor richText = frame.getActiveDocument().interaction;
		
		// start with the node at the caret, or else the selected node
		Node2 rowNode = richText.isLogicalMode()
				? TransferFlowLoader.chunkAt(richText.getRootNode(), richText.getSelectionStart().getOffset())
				: richText.getStartNode();
		if (rowNode == null)
			return;
		
		// walk up the ancestor chain until we hit a row
		while (rowNode != null) {
			// Four node kinds count as a row, and the first one met on the way up wins, so the
			// innermost row of nested tables is chosen.
			if (rowNode instanceof Row || rowNode instanceof TableBox
					|| rowNode instanceof TableRow || rowNode instanceof BorderedTable)
				break;
			rowNode = rowNode.getParent();
		}
		// If the climb reaches the root without a match, rowNode ends up null and the document is
		// left unchanged.
		if (rowNode != null)
			richText.wrapNode(rowNode, down);
	}
}
