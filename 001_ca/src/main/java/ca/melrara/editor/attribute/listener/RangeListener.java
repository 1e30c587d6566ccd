package ca.melrara.editor.attribute.listener;

import ca.melrara.editor.attribute.event.RangeEvent;

/**
 * Listener for {@link RangeEvent}s.
 */
public interface RangeListener {
    /**
     * Fires when a range event is created.
     *
     * @param e the triggered event
     */
    void onRange(RangeEvent e);
}
