/*
 * Provides left and right variants of an action that finds the table cell around the selection in
 * the active document and passes it to the editor together with the direction. Labels and optional
 * shortcuts for both directions are read once from ActionsBundle, and the constructor's flag picks
 * which pair the instance uses. actionPerformed resolves the MainFrame from the event source, and
 * moveColumn walks the node tree.
 */
package ca.melrara.actions;

import ca.melrara.editor.ContentEditor;
import ca.melrara.editor.TransferFlowLoader;
import ca.melrara.richtext.block.Node2;
import ca.melrara.richtext.block.TableCell;
import ca.melrara.plugin.AppInfo;
import ca.melrara.menu.DocumentMenuItem;
import ca.melrara.ui.ToolButton;
import ca.melrara.ui.ToolboxButton;
import ca.melrara.window.MainFrame;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

/**
 * Moves the table column containing the caret to the left or right.
 */

public final class MoveColumnAction extends AbstractAction
{

  private static final String leftLabel;
  private static final String rightLabel;
  private static final KeyStroke leftAccelerator;
  private static final KeyStroke rightAccelerator;

  static {
    final ResourceBundle resources;
    leftLabel = (resources = ResourceBundle.getBundle("ActionsBundle", AppInfo.locale)).getString("move.column.left.label");
    rightLabel = resources.getString("move.column.right.label");
    String string;
    try {
      string = resources.getString("move.column.left.accelerator");
    } catch (final Exception exception) {
      string = null;
    }
    leftAccelerator = (string == null || string.length() == 0)
        ? null
        : KeyStroke.getKeyStroke(string.charAt(0), Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
    try {
      string = resources.getString("move.column.right.accelerator");
    } catch (final Exception exception) {
      string = null;
    }
    rightAccelerator = (string == null || string.length() == 0)
        ? null
        : KeyStroke.getKeyStroke(string.charAt(0), Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
  }

  /**
   * True for the left variant; it is fixed at construction and passed unchanged to insertBlock.
   */
  private final boolean left;

  /**
   * Creates the action for moving a column to the left or to the right.
   */

  public MoveColumnAction(final boolean left) {
    super(left ? leftLabel : rightLabel);
    this.left = left;
    // The accelerator is stored even when it is null, which leaves the action without a shortcut.
    this.putValue(AbstractAction.ACCELERATOR_KEY, left ? leftAccelerator : rightAccelerator);
  }

  @Override
  public final void actionPerformed(final ActionEvent event) {
    final Object source;
    if ((source = event.getSource()) instanceof DocumentMenuItem) {
      this.moveColumn(((DocumentMenuItem)source).getDocument());
    } else if (source instanceof ToolButton) {
      this.moveColumn(((ToolButton)source).getApp());
    } else if (source instanceof ToolboxButton) {
      this.moveColumn(((ToolboxButton)source).getApp());
    }
  }

  private void moveColumn(final MainFrame context) {
    if (context == null) return;
    final ContentEditor editor;
    Node2 node;
    // In logical mode the start node is the chunk at the selection-start offset under the root
    // node; otherwise the editor's own start node is used. A null result ends the action.
    if ((node = (editor = context.getActiveDocument().interaction).isLogicalMode()
                ? TransferFlowLoader.chunkAt(editor.getRootNode(), editor.getSelectionStart().getOffset())
                : editor.getStartNode()) == null) return;
    // Walk up to the enclosing table cell.
    while (node != null && !(node instanceof TableCell)) {
      node = node.getParent();
    }
    // node is null here when no ancestor is a TableCell, for instance when the selection lies
    // outside any table, and then nothing happens.
    if (node != null) {
      editor.insertBlock((TableCell)node, this.left);
    }
  }

}
