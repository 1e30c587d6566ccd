package ca.melrara.content.dita.types;

/**
 * Provides a single instance.
 * Use an initialization-on-demand holder class to allow lazy instantiation.
 */
final class GeneralTaskHolder
{
  
  //Class constants
  
  /**
   * The singleton instance.
   */
  static final GeneralTaskType instance = new GeneralTaskType((byte) 0);
  
}
