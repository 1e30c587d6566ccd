/*
 * Wraps one pending drop as a named Swing action. The constructor captures the drop event, the
 * placed node, the items, the drop target and the copy flag. Firing the action passes them all, in
 * that order, to the editor's performDrop.
 */
package ca.melrara.editor;

import ca.melrara.overlay.DropTarget;
import ca.melrara.richtext.layout.item.PlacedNode;

import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;

final class DropAction extends AbstractAction {
    private DropTargetDropEvent dropEvent;
    private PlacedNode handler;
    private List items;
    private DropTarget data;
    private boolean copy;
    private ContentEditor editor;

    DropAction(ContentEditor editor, String name, DropTargetDropEvent dropEvent, PlacedNode handler, List items, DropTarget data, boolean copy) {
        // The name goes to AbstractAction, which stores it as the action's display name.
        super(name);
        this.editor = editor;
        this.dropEvent = dropEvent;
        this.handler = handler;
        this.items = items;
        this.data = data;
        this.copy = copy;
    }

    @Override
    public final void actionPerformed(ActionEvent event) {
        this.editor.performDrop(this.dropEvent, this.handler, this.items, this.data, this.copy);
    }
}
