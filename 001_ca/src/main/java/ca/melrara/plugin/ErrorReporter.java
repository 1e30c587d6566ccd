package ca.melrara.plugin;

/**
 * Reports an error that the user need not act on: always on standard error, and in the log when
 * logging is on.
 */
public final class ErrorReporter {

  private ErrorReporter() {
    super();
  }

  public static void report(final String msg) {
    System.err.println(msg);
    if (DebugFlag.LOG.isActive()) {
      Log.write(msg);
    }
  }
}
