/*
 * Holds the single shared TagImageCache, built when this class is first initialised.
 */
package ca.melrara.tags;

final class TagCacheHolder {
  static final TagImageCache INSTANCE = 
    new TagImageCache((byte) 0);
}
