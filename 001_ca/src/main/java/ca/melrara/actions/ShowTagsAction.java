/*
 * Switches the active document between its WYSIWYG view and its XML tag view. A snapshot of the
 * selection is taken first, so that it can be carried across the change. The check-box state
 * follows the document's editable flag after the switch. The caret is restored to the old range
 * when both ends are content nodes; otherwise it goes to offset 0. It is then scrolled into view
 * or set to a node range, depending on the editor mode.
 */
package ca.melrara.actions;

import ca.melrara.editor.ContentEditor;
import ca.melrara.richtext.block.Node2;
import ca.melrara.caret.TextRange;
import ca.melrara.menu.DocumentCheckBoxMenuItem;
import ca.melrara.ui.ToolButton;
import ca.melrara.ui.ToolboxButton;
import ca.melrara.window.EditorPane;
import ca.melrara.window.MainFrame;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

public final class ShowTagsAction extends AbstractAction {

    private static final String label;
    private static final KeyStroke accelerator;

    static {

        // get the text strings
        ResourceBundle textBundle = ResourceBundle.getBundle("ActionsBundle", ca.melrara.plugin.AppInfo.locale);
        label = textBundle.getString("view.showTags.label");

        // get the accelerator from the resource bundle
        String key = null;
        try {
            key = textBundle.getString("view.showTags.accelerator");
        }
        catch(Exception ignore) { }

        accelerator = ((key == null) || (key.length() == 0)) ? null :
                KeyStroke.getKeyStroke(key.charAt(0), Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());

    }

    public ShowTagsAction() {
        super (label);
        if (accelerator != null) putValue(AbstractAction.ACCELERATOR_KEY, accelerator);
    }

    @Override
    public final void actionPerformed(ActionEvent event) {

        // get the window
        Object source = event.getSource();
        // This action is bound to a check-box menu item rather than a plain DocumentMenuItem, so a
        // plain item as the source is ignored.
        if (source instanceof DocumentCheckBoxMenuItem) {
            DocumentCheckBoxMenuItem item = (DocumentCheckBoxMenuItem) source;
            showTags(item.getDocument());
        }
        else if (source instanceof ToolButton) {
            ToolButton tool = (ToolButton) source;
            showTags(tool.getApp());
        }
        else if (source instanceof ToolboxButton) {
            ToolboxButton tool = (ToolboxButton) source;
            showTags(tool.getApp());
        }

    }

    private void showTags(MainFrame window) {

        // abort if there is no window
        if (window == null) return;

        EditorPane doc = window.getActiveDocument();
        ContentEditor interaction = doc.interaction;

        // toggle the edit mode
        TextRange span = interaction.createSnapshot();
        // Clearing the selection state keeps the old selection from being applied to the new view
        // before the snapshot is restored.
        interaction.clearSelectionState();
        // An editable document is in tag view and switches to WYSIWYG; a non-editable one switches
        // to XML.
        if (doc.isEditable()) {
            doc.showWysiwyg();
        }
        else {
            doc.showXml();
        }

        // update the menu item
        boolean editable = doc.isEditable();
        putValue(AbstractAction.SELECTED_KEY, editable);

        // update the canvas
        doc.repaintCanvas();

        // restore the selection
        boolean use_nodes = ca.melrara.editor.TransferFlowLoader.isContentNode(span.getEndNode()) &&
                ca.melrara.editor.TransferFlowLoader.isContentNode(span.getStartNode());
        // The exact range is restored only if both of its end nodes still count as content nodes.
        // Otherwise the caret falls back to the document start at offset 0.
        if (use_nodes) {
            interaction.restoreSnapshot(span);
        }
        else {
            interaction.resetDot(0);
        }

        // reset the caret
        if (interaction.isLogicalMode()) {
            ca.melrara.caret.TextPosition offset = interaction.getSelectionStart();
            interaction.scrollToOffset(offset);
        }
        else {
            Node2 curr = interaction.getStartNode();
            if (curr != null) {
                interaction.selectNodeRange(curr);
            }
        }

    }

}
