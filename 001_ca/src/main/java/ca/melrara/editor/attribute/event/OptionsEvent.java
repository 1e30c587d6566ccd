package ca.melrara.editor.attribute.event;

import ca.melrara.richtext.block.Node2;

import java.util.EventObject;
import java.util.Map;

/**
 * Event carrying an option node and its values.
 */
public final class OptionsEvent extends EventObject {

   /**
    * The map is kept by reference and not copied, so later changes to it by the sender or a
    * listener show through getValues().
    */
   private final Map<String, String> values;
   private final Node2 option;

   /**
    * Constructs a new {@code OptionsEvent} object.
    *
    * @param source the object referenced in this event
    * @param option the option referenced in this event
    * @param values the values referenced in this event
    */
   public OptionsEvent(Object source, Node2 option, Map<String, String> values) {
      super(source);
      this.option = option;
      this.values = values;
   }

   /**
    * Returns the values referenced in this event.
    *
    * @return the values
    */
   public final Map<String, String> getValues() {
      return values;
   }

   /**
    * Returns the option referenced in this event.
    *
    * @return the option
    */
   public final Node2 getOption() {
      return option;
   }
}
