package ca.melrara.editor.attribute.listener;

import ca.melrara.editor.attribute.event.OptionsEvent;

/**
 * Listener for {@link OptionsEvent}s.
 */
public interface OptionsListener {
   /**
    * Fires when an option listener receives an event.
    *
    * @param e the event
    */
   void onOptions(OptionsEvent e);
}
