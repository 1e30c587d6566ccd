package ca.melrara.editor.attribute.listener;

import ca.melrara.editor.attribute.event.SelectionEvent;

/**
 * Listener for {@link SelectionEvent}s.
 */
public interface SelectionListener {
    /**
     * Fires when a selection event is received.
     *
     * @param e the selection event
     */
    void selectionMade(SelectionEvent e);
}
