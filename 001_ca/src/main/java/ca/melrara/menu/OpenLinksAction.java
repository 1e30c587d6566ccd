/*
 * Action that walks the sibling nodes between the editor's start and end nodes and asks the editor
 * to open each ItemBox that has an href attribute.
 */
package ca.melrara.menu;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import ca.melrara.editor.ContentEditor;
import ca.melrara.editor.TransferFlowLoader;
import ca.melrara.richtext.block.Node2;
import ca.melrara.topic.layout.ItemBox;

/**
 * Open all links in the current caret range.
 */
final class OpenLinksAction extends AbstractAction {

    OpenLinksAction(final String name, final ContentEditor host) {
        super(name);
        this.host = host;
    }

    @Override
    public final void actionPerformed(final ActionEvent event) {
        for (Node2 node : TransferFlowLoader.siblingsBetween(host.getStartNode(), host.getEndNode())) {
            // Other node types, and ItemBoxes without href, are skipped, so a range with no linked
            // ItemBox opens nothing.
            if ((node instanceof ItemBox) && (node.getAttribute("href") != null))
                host.openLink(node);
        }
    }

    private ContentEditor host;
}
