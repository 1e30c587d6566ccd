package ca.melrara.content.dita.types;

/**
 * Provides a single instance.
 * Use an initialization-on-demand holder class to allow lazy instantiation.
 */
final class TopicHolder
{
  
  //Class constants
  
  /**
   * The singleton instance.
   */
  static final TopicType instance = new TopicType((byte) 0);
  
}
