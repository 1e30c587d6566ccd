package ca.melrara.caret;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.Date;

/**
 * Re-sends the last mouse event to the controller as a drag at the current mouse position over the view.
 */
final class DragScrollAction implements ActionListener {

    private CaretController owner;

    DragScrollAction(CaretController owner) {
        this.owner = owner;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        Point p = owner.view.getMousePosition();
        // AWT returns null when the pointer is not over the component, so no drag is sent then.
        if (p == null) {
            return;
        }
        // Only the time and the point are new. Source, id, modifiers, click count and button come
        // from the last event, so the controller sees the same drag going on.
        owner.mouseDragged(new MouseEvent((Component) owner.lastMouseEvent.getSource(), owner.lastMouseEvent.getID(), new Date().getTime(), owner.lastMouseEvent.getModifiersEx(), p.x, p.y, owner.lastMouseEvent.getClickCount(), false, owner.lastMouseEvent.getButton()));
    }
}
