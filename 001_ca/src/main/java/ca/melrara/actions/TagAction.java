/*
 * Wraps the current selection in a tag chosen through InsertElementDialog, but only when the
 * selection resolves to a TextBox. The source lookup finds the window, a snapshot of its editor's
 * selection picks the target block, and the dialog receives the window, editor, text box and
 * snapshot. In node mode the target is the chunk at the selection's lower offset. In text mode it
 * is the lone child of the first selected node. Any other result is written to the log, and the
 * document is left unchanged.
 */
package ca.melrara.actions;

import ca.melrara.editor.ContentEditor;
import ca.melrara.richtext.block.Block;
import ca.melrara.richtext.block.Node2;
import ca.melrara.richtext.block.ParentNode;
import ca.melrara.richtext.block.TextBox;
import ca.melrara.caret.TextRange;
import ca.melrara.plugin.Log;
import ca.melrara.attributeeditor.InsertElementDialog;
import ca.melrara.menu.DocumentMenuItem;
import ca.melrara.ui.ToolButton;
import ca.melrara.ui.ToolboxButton;
import ca.melrara.window.EditorPane;
import ca.melrara.window.MainFrame;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

public final class TagAction extends AbstractAction {

    private static final String label;
    private static final KeyStroke accelerator;

    static {

        // get the text strings
        ResourceBundle textBundle = ResourceBundle.getBundle("ActionsBundle", ca.melrara.plugin.AppInfo.locale);
        label = textBundle.getString("edit.tag.label");

        // get the accelerator from the resource bundle
        String key = null;
        try {
            key = textBundle.getString("edit.tag.accelerator");
        }
        catch(Exception ignore) { }

        accelerator = ((key == null) || (key.length() == 0)) ? null :
                KeyStroke.getKeyStroke(key.charAt(0), Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());

    }

    public TagAction() {
        super (label);
        if (accelerator != null) putValue(AbstractAction.ACCELERATOR_KEY, accelerator);
    }

    @Override
    public final void actionPerformed(ActionEvent event) {

        // get the window
        Object source = event.getSource();
        if (source instanceof DocumentMenuItem) {
            DocumentMenuItem item = (DocumentMenuItem) source;
            tag(item.getDocument());
        }
        else if (source instanceof ToolButton) {
            ToolButton tool = (ToolButton) source;
            tag(tool.getApp());
        }
        else if (source instanceof ToolboxButton) {
            ToolboxButton tool = (ToolboxButton) source;
            tag(tool.getApp());
        }
    }

    private void tag(MainFrame window) {

        // abort if there is no window
        if (window == null) return;

        // get the current selection
        EditorPane doc = window.getActiveDocument();
        ContentEditor interaction = doc.interaction;
        // The snapshot holds both the node-based and the offset-based parts of the selection, so
        // either branch below can read it.
        TextRange selection = interaction.createSnapshot();

        // get the selected element
        Block node = null;
        if (selection.isUseNodes()) {

            // get the current node
            int dot = selection.minPosition.getOffset();
            // In node mode the block is looked up from the document root by the lower end of the
            // selection. A selection from 12 to 4 uses offset 4.
            node = ca.melrara.editor.TransferFlowLoader.chunkAt(interaction.getRootNode(), dot);

        }
        else {

            // if the first selected node holds a single text box, use it
            if ((selection.firstNode instanceof ParentNode) &&
                    (((ParentNode) selection.firstNode).countMatching() == 1) &&
                    (ca.melrara.editor.TransferFlowLoader.nextContent((ParentNode) selection.firstNode, 0) instanceof TextBox)) {
                node = (TextBox) ca.melrara.editor.TransferFlowLoader.nextContent((ParentNode) selection.firstNode, 0);
            }

        }

        // insert the selected tag type
        if (node instanceof TextBox) {
            // The snapshot is handed over with the node, so the dialog can apply the tag to the
            // range that was selected.
            InsertElementDialog.showTag(window, interaction, (TextBox) node, selection);
        }
        else {
            String name = getClass().getSimpleName();
            String value = (node == null) ? "null" : node.getClass().getSimpleName();
            // For example, a missing node logs "TagAction.actionPerformed() - got a non-TextNode -
            // null", and a different block type logs its simple class name.
            Log.write(name + ".actionPerformed() - got a non-TextNode - " + value);
            return;
        }

    }

}
