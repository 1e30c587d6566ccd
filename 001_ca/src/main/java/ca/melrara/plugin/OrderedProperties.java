package ca.melrara.plugin;

import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Properties;

/**
 * This subclass of <code>Properties</code> keeps the keys and values in the
 * same order as they are added. The default methods do not return <code>keys()</code>
 * in the same order as <code>list()</code> and <code>put()</code>.
 * 
 */
public final class OrderedProperties extends Properties {

  /**
   * Keeps first-insertion order; putting an existing key again leaves it where it was.
   */
  private final LinkedHashSet<Object> orderedKeys =
      new LinkedHashSet<Object>();

  @Override
  public final java.util.Enumeration<Object> keys() {
    // Only keys() follows insertion order; the other views keep Hashtable order.
    return Collections.enumeration(orderedKeys);
  }

  @Override
  public final Object put(Object key, Object value) {
    orderedKeys.add(key);
    return super.put(key, value);
  }

  @Override
  public final synchronized Object remove(Object key) {
    orderedKeys.remove(key);
    return super.remove(key);
  }

  @Override
  public final synchronized void clear() {
    orderedKeys.clear();
    super.clear();
  }
}
