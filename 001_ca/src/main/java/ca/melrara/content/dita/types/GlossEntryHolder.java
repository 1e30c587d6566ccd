package ca.melrara.content.dita.types;

/**
 * Provides a single instance.
 * Use an initialization-on-demand holder class to allow lazy instantiation.
 */
final class GlossEntryHolder
{
  
  //Class constants
  
  /**
   * The singleton instance.
   */
  static final GlossEntryType instance = new GlossEntryType((byte) 0);
  
}
