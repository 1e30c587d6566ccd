/*
 * Swing action that returns the viewport of a RichTextScrollPane to its top-left corner.
 */
package ca.melrara.window;

import java.awt.Point;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class ScrollToTopAction extends AbstractAction {
    private RichTextScrollPane scroller;

    ScrollToTopAction(RichTextScrollPane scroller) {
        this.scroller = scroller;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        // When the view already sits at y 0, no new position is set.
        if (scroller.getViewport().getViewPosition().y > 0)
            scroller.getViewport().setViewPosition(new Point(0,0));
    }
}
