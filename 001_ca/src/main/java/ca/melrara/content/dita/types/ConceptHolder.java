package ca.melrara.content.dita.types;

/**
 * Provides a single instance.
 * Use an initialization-on-demand holder class to allow lazy instantiation.
 */
final class ConceptHolder
{
  
  //Class constants
  
  /**
   * The singleton instance.
   */
  static final ConceptType instance = new ConceptType((byte) 0);
  
}
