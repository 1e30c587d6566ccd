package ca.melrara.editor.attribute.event;

import java.util.EventObject;

/**
 * Event carrying an index and a name.
 */
public final class IndexedNameEvent extends EventObject {

   /**
    * Both fields are final and set only in the constructor, so the event cannot change once fired.
    * Index and name are stored as given, with no range or null check.
    */
   private final int index;
   private final String name;

   /**
    * Constructs a new {@code IndexedNameEvent} object.
    *
    * @param source the object where the event originated
    * @param index the index referenced in this event
    * @param name the name referenced in this event.
    */
   public IndexedNameEvent(Object source, int index, String name) {
      super(source);
      this.index = index;
      this.name = name;
   }

   /**
    * Returns the index referenced in this event.
    *
    * @return the index
    */
   public final int getIndex() {
      return index;
   }

   /**
    * Returns the name referenced in this event.
    *
    * @return the name
    */
   public final String getName() {
      return name;
   }
}
