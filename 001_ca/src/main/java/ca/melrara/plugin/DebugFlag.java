package ca.melrara.plugin;

/**
 * <p>
 * This class enumerates a set of debug flags that can be toggled on or off at
 * runtime. Select a debug option, and then modify the flags to turn it on.
 * </p>
 * 
 */
public enum DebugFlag {

  /**
   * Debugs menu commands.
   */
  MENU(0x00000001),

  /**
   * Writes messages to the log file.
   */
  LOG(0x00000002),

  /**
   * Debugs input method handling.
   */
  IME(0x00000004),

  /**
   * Logs exceptions.
   */
  EXCEPTIONS(0x00000008);

  /**
   * Enumerates all of the defined flags.
   */
  private static final DebugFlag[] ALL = new DebugFlag[] { MENU, LOG, IME,
      EXCEPTIONS };

  /**
   * The bit value associated with the flag.
   * 
   * @see DebugFlag#getBit()
   */
  private int bit = 0;

  /**
   * Constructs an enumerated flag using the passed bit value. Used to construct
   * the flags contained in this object.
   * 
   * @param bit
   *          bit flag value for comparison
   */
  private DebugFlag(int bit) {
    this.bit = bit;
  }

  /**
   * Retrieves this flag's bit value.
   * 
   * @return bit value associated with this flag
   * @see DebugFlag#bit
   */
  final int getBit() {
    // Each flag is a distinct single bit, so flags can be ORed into DebugSettings.topicFlags.
    return bit;
  }

  /**
   * Returns true if this debug flag has been set.
   * 
   * @return <code>true</code> if the bit corresponding to this flag is set.
   *         Otherwise, this returns <code>false</code>
   */
  public final boolean isActive() {
    // Reads DebugSettings.topicFlags. The mask test requires every bit of this flag, which for
    // one-bit flags equals a plain test.
    return (DebugSettings.topicFlags & bit) == bit;
  }
}
