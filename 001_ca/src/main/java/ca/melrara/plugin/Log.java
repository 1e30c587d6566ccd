/*
 * Appends debug messages to a file named "log" in the data directory and echoes each one to
 * standard error. Nothing happens until setEnabled(true) is called. DebugSettings does this when
 * its log topic is selected.
 */
package ca.melrara.plugin;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.util.Date;

public final class Log {

  private PrintWriter writer = null;

  private static boolean enabled = false;

  private Log() {
    super();
  }

  // Used by LogHolder.
  Log(byte marker) {
    this();
  }

  public static void setEnabled(boolean enable) {
    Log.enabled = enable;
  }

  public static void write(final String msg) {

    // Disabled by default, so a write costs only this check.
    if (!enabled) {
      return;
    }

    final Log log = LogHolder.instance;
    final String message = msg;
    final Log instance = log;
    // The file is opened on the first enabled write, creating the data directory if needed, and
    // starts with a timestamp line. PrintWriter(File) truncates any earlier log.
    if (instance.writer == null) {
      try {
        instance.writer =
            new PrintWriter(new File(AppInfo.getDataDirectory(true), "log"));
        instance.writer.println(new Date());
      } catch (final FileNotFoundException ex) {
        // The writer stays null, so the next write tries again; the message below still reaches
        // standard error.
        System.err
            .println("Log.writeImpl failed to open log file.\n"
                + ex.getLocalizedMessage());
      }
    }

    if (instance.writer != null) {
      instance.writer.println(message);
      instance.writer.flush();
    }
    System.err.println("Codex: " + message);
  }
}
