package ca.melrara.content.dita.types;

/**
 * Provides a single instance.
 * Use an initialization-on-demand holder class to allow lazy instantiation.
 */
final class ReferenceHolder
{
  
  //Class constants
  
  /**
   * The singleton instance.
   */
  static final ReferenceType instance = new ReferenceType((byte) 0);
  
}
