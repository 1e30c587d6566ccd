package ca.melrara.content.dita.types;

/**
 * Provides a single instance.
 * Use an initialization-on-demand holder class to allow lazy instantiation.
 */
final class TaskHolder
{
  
  //Class constants
  
  /**
   * The singleton instance.
   */
  static final TaskType instance = new TaskType((byte) 0);
  
}
