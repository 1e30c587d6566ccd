package ca.melrara.content.dita.types;

/**
 * Provides a single instance.
 * Use an initialization-on-demand holder class to allow lazy instantiation.
 */
final class DitaHolder
{
  
  //Class constants
  
  /**
   * The singleton instance.
   */
  static final DitaType instance = new DitaType((byte) 0);
  
}
