/*
 * Swing action that moves the viewport of a RichTextScrollPane to the end of its document content.
 */
package ca.melrara.window;

import java.awt.Point;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class ScrollToBottomAction extends AbstractAction {
    private RichTextScrollPane scroller;

    ScrollToBottomAction(RichTextScrollPane scroller) {
        this.scroller = scroller;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        int offset;
        // Scrolls only when the content is taller than the visible area, e.g. content 900 high
        // against 300 visible, and then sets the view y to 900.
        if ((offset = scroller.document.getContentSize().height) > scroller.getViewport().getExtentSize().height)
            scroller.getViewport().setViewPosition(new Point(0, offset));
    }
}
