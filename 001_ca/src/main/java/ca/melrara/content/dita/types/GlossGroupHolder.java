package ca.melrara.content.dita.types;

/**
 * Provides a single instance.
 * Use an initialization-on-demand holder class to allow lazy instantiation.
 */
final class GlossGroupHolder
{
  
  //Class constants
  
  /**
   * The singleton instance.
   */
  static final GlossGroupType instance = new GlossGroupType((byte) 0);
  
}
