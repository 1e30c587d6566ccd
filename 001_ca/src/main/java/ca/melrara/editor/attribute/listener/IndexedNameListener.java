package ca.melrara.editor.attribute.listener;

import ca.melrara.editor.attribute.event.IndexedNameEvent;

/**
 * Listener for {@link IndexedNameEvent}s.
 */
public interface IndexedNameListener {
   /**
    * Fires when an indexed entry listener receives an event.
    *
    * @param e the event
    */
   void onIndexedName(IndexedNameEvent e);
}
