package ca.melrara.plugin;

import java.util.HashMap;
import java.util.Map;

/**
 * Specifies types of debug messages to put in the log file. Topics can be set
 * from CODEX_DEBUG environment variable, or with a setter method below.
 * 
 */
public final class DebugSettings {

  /**
   * Key under which the CODEX_DEBUG value is stored and the only topic that sets flag bits.
   */
  private static final String debugVariable =
      new de.schlichtherle.util.ObfuscatedString(new long[] { -6324657709298453039L,
          -5869349448138086333L }).toString();

  private static final String menuTopic =
      new de.schlichtherle.util.ObfuscatedString(new long[] { 531857661256036665L,
          1380087431292167752L }).toString();

  private static final String logTopic =
      new de.schlichtherle.util.ObfuscatedString(new long[] { 4502740593555571836L,
          -2536861805736908010L }).toString();

  private static final String allValue =
      new de.schlichtherle.util.ObfuscatedString(new long[] { 8236771051573318221L,
          -4111570005066658800L }).toString();

  private static final String globalTopic =
      new de.schlichtherle.util.ObfuscatedString(new long[] { -8872328533085905599L,
          2445962330567917671L }).toString();

  private static final Map<String, String[]> topicValues =
      new HashMap<String, String[]>();

  /**
   * Bit set of DebugFlag values, read by DebugFlag.isActive(). enableTopic only adds bits.
   */
  static int topicFlags = 0x0;

  static {

    // "on" in any case becomes allValue. Any other non-empty value is stored as is, and
    // hasTopicValue matches it exactly, case included.
    String debug = System.getenv("CODEX_DEBUG");
    if (debug != null && debug.length() > 0) {
      if ("on".equalsIgnoreCase(debug) || allValue.equalsIgnoreCase(debug)) {
        debug = allValue;
      }
      enableTopic(debugVariable, debug);
    }
  }

  /**
   * Disabling removes only the global topic. Bits already set from CODEX_DEBUG stay.
   */
  public static void setDebugEnabled(boolean state) {

    if (state) {
      enableTopic(globalTopic, "on");
    } else {
      String key = globalTopic;
      topicValues.remove(key);
    }
  }

  /**
   * True only when the global topic holds exactly the single value "on".
   */
  public static boolean isDebugEnabled() {

    String[] temp = topicValues.get(globalTopic);
    if (temp != null) {
      if (temp.length == 1) {
        if ("on".equals(temp[0])) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Based on the arguments set the appropriate flags to true.
   * 
   * @param topic
   *          the debug topic
   * @param value
   *          the topic value
   */
  private static void enableTopic(final String topic, final String value) {

    final String[] values = new String[] { value };
    String key = topic;
    topicValues.put(key, values);

    if (debugVariable.equalsIgnoreCase(key)) {

      boolean hasAllConfig = hasTopicValue(debugVariable, allValue);
      if (hasAllConfig || hasTopicValue(debugVariable, logTopic)) {
        topicFlags |= DebugFlag.LOG.getBit();
        Log.setEnabled(true);
      }
      if (hasAllConfig || hasTopicValue(debugVariable, menuTopic)) {
        topicFlags |= DebugFlag.MENU.getBit();
      }
      if (hasAllConfig || hasTopicValue(debugVariable, "exceptions")) {
        topicFlags |= DebugFlag.EXCEPTIONS.getBit();
      }
    }
  }

  /**
   * Tests whether the specified <code>topic</code> has the specified
   * <code>value</code>. Topics can have multiple values.
   * 
   * @param topic
   *          the debug topic
   * @param value
   *          the topic value to compare with.
   * @return <code>true</code> if the specified value is equal to one of the
   *         values in the map entry for the specified topic. If the value is
   *         null or empty, or the topic has no values, <code>false</code> is
   *         returned.
   */
  private static boolean hasTopicValue(String topic, String value) {
    String[] values = topicValues.get(topic);
    if (value != null && value.length() > 0 && values != null
        && values.length > 0) {
      for (String topicValue : values) {
        if (value.equals(topicValue)) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Returns the debug topics mapped to their values.
   * 
   * @return a map containing the available debug topics.
   */
  public static Map<String, String[]> getTopics() {
    // Returns the live map, so changes made by callers affect later lookups.
    return topicValues;
  }
}
