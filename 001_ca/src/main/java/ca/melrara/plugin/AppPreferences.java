/*
 * Stores user choices in the per-user Java Preferences node for the package of Codex: which
 * Declaration new and migrated documents get, and the HTTP and HTTPS proxy hosts and ports.
 * Declarations are saved as enum ordinals and read back by indexing Declaration.all(). Each proxy
 * setter both saves the value and copies it into the matching JVM system property, so the standard
 * Java networking properties follow it within this process. Almost every member is static; the
 * object from instance() exists only to serve declaration(boolean).
 */
package ca.melrara.plugin;

import ca.melrara.Codex;

import java.util.prefs.Preferences;

public final class AppPreferences {

  /**
   * Used when no ordinal is saved: new documents default to Schema, migrated documents to
   * Original.
   */
  private static final Declaration newDeclaration = Declaration.Schema;

  private static final Declaration oldDeclaration = Declaration.Original;

  private static final Preferences preferences = Preferences
      .userNodeForPackage(Codex.class);

  private AppPreferences() {
    super();
  }

  // Used by PreferencesHolder.
  AppPreferences(byte marker) {
    this();
  }

  /**
   * PreferencesHolder creates its field when that class first initialises, so the first call
   * builds the object and every later call returns the same one.
   */
  public static AppPreferences instance() {
    return PreferencesHolder.instance;
  }

  public static Declaration newDeclaration() {
    // The saved int indexes all() directly, so it must be 0, 1 or 2 (DTD, Schema, Original), and
    // reordering the enum constants would change what saved values mean.
    return Declaration.all()[preferences.getInt(
        "preferences.declaration.new", newDeclaration.ordinal())];
  }

  public static Declaration oldDeclaration() {
    return Declaration.all()[preferences.getInt(
        "preferences.declaration.old", oldDeclaration.ordinal())];
  }

  public static void setNewDeclaration(Declaration declaration) {
    // A null declaration throws NullPointerException at ordinal() before anything is saved.
    preferences.putInt("preferences.declaration.new", declaration.ordinal());
  }

  public static void setOldDeclaration(Declaration declaration) {
    preferences.putInt("preferences.declaration.old", declaration.ordinal());
  }

  /**
   * The only instance method; it picks the saved choice for new documents or for existing ones.
   */
  public final Declaration declaration(boolean isNewDoc) {
    if (isNewDoc) {
      return newDeclaration();
    }
    return oldDeclaration();
  }

  public static void setHttpProxyHost(String host) {
    // Null and empty are treated differently: both remove the saved host, but only null clears the
    // system property, so setHttpProxyHost("") leaves http.proxyHost set to "".
    if (host == null || host.length() == 0) {
      preferences.remove("preferences.httpProxy.host");
    } else {
      preferences.put("preferences.httpProxy.host", host);
    }
    if (host == null) {
      System.clearProperty("http.proxyHost");
    } else {
      System.setProperty("http.proxyHost", host);
    }
  }

  public static String httpProxyHost() {
    return preferences.get("preferences.httpProxy.host", null);
  }

  public static void setHttpProxyPort(String port) {

    // Same rule as the host; the port is kept as a string and is not checked to be numeric.
    if (port == null || port.length() == 0) {
      preferences.remove("preferences.httpProxy.port");
    } else {
      preferences.put("preferences.httpProxy.port", port);
    }
    if (port == null) {
      System.clearProperty("http.proxyPort");
    } else {
      System.setProperty("http.proxyPort", port);
    }
  }

  public static String httpProxyPort() {
    return preferences.get("preferences.httpProxy.port", null);
  }

  public static void setHttpsProxyHost(String host) {

    // Same handling as the HTTP setters, applied to the https.* keys and properties.
    if (host == null || host.length() == 0) {
      preferences.remove("preferences.httpsProxy.host");
    } else {
      preferences.put("preferences.httpsProxy.host", host);
    }

    if (host == null) {
      System.clearProperty("https.proxyHost");
    } else {
      System.setProperty("https.proxyHost", host);
    }
  }

  public static String httpsProxyHost() {
    return preferences.get("preferences.httpsProxy.host", null);
  }

  public static void setHttpsProxyPort(String port) {

    if (port == null || port.length() == 0) {
      preferences.remove("preferences.httpsProxy.port");
    } else {
      preferences.put("preferences.httpsProxy.port", port);
    }

    if (port == null) {
      System.clearProperty("https.proxyPort");
    } else {
      System.setProperty("https.proxyPort", port);
    }
  }

  public static String httpsProxyPort() {
    return preferences.get("preferences.httpsProxy.port", null);
  }
}
