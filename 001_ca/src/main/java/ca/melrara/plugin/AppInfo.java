package ca.melrara.plugin;

import ca.melrara.Codex;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.CodeSource;
import java.security.ProtectionDomain;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

import lookup.names.NameLookup;

/**
 * Platform, version, title and directory facts, each computed lazily and then cached in statics.
 */
public class AppInfo {

  /**
   * os.name prefixes are tested once, at class load.
   */
  public final static boolean isMac = System.getProperty("os.name")
      .startsWith("Mac");

  public final static boolean isWindows = System.getProperty("os.name")
      .startsWith("Win");

  private final static boolean isLinux = System.getProperty("os.name")
      .startsWith("Linux");

  private final static String javaVersion = System
      .getProperty("java.specification.version");

  private static boolean versionChecked = false;

  private static boolean runningInsideCodex = false;

  private static boolean remoteChecked = false;

  /**
   * Codex application is loaded from remote URL.
   */
  private static boolean remote = false;

  /**
   * Current {@link java.util.Locale}.
   */
  public final static Locale locale = Locale.getDefault();

  /**
   * Current Codex full version.
   */
  private static String version = null;

  /**
   * Current Codex major version, used as the name of the versioned data
   * directory.
   */
  private static String majorVersion = null;

  /**
   * Current client application name.
   */
  private static String appName = null;

  /**
   * Current client application and version describing string.
   */
  private static String fullTitle = null;

  /**
   * Current client application copyright.
   */
  private static String copyright = null;

  /**
   * Comment written into created files.
   */
  private static String fileCreationComment = null;

  /**
   * Holds an overriding name for the current document.
   */
  private static String fileNameOverride = null;

  /**
   * Stored integer level.
   */
  private static int level = -1;

  /**
   * Location of the code source of this class, read by
   * {@link #getCodeLocation()}.
   */
  private static URL codeLocation = null;

  /**
   * Installation directory, the parent of the folder holding the code
   * location.
   */
  private static File appRoot = null;

  /**
   * check the current mode
   * 
   * @return true if applet false if application
   */
  public static boolean isCodexAvailable() {

    // Codex.getApplet() is consulted only on the first call.
    if (!versionChecked) {
      runningInsideCodex = (Codex.getApplet() != null);
      versionChecked = true;
    }

    return runningInsideCodex;
  }

  /**
   * Returns true if applet or application is running from remote location.
   */
  public static boolean isRemote() {

    // Only a file or empty protocol counts as local; every other protocol, http and https
    // included, is remote. A null code location returns false without caching, so the next call
    // looks again.
    if (!remoteChecked) {

      final URL url = getCodeLocation();
      if (url == null) {
        return false;
      }

      String protocol = url.getProtocol();
      if (protocol == null || protocol.isEmpty()
          || protocol.equalsIgnoreCase("file")) {
        remote = false;
      } else if (protocol.equalsIgnoreCase("http")
          || protocol.equalsIgnoreCase("https")) {
        remote = true;
      } else {
        remote = true;
      }
      remoteChecked = true;
    }

    return remote;
  }

  /**
   * Retrieves the version of the product.
   * 
   * @return Product version.
   */
  public static String getVersion() {

    // Joins version and build.number, e.g. "3.1" and 42 give "3.1.42". With both missing the
    // result is "???.0".
    if (version == null) {
      final String majorVersion =
          SupportProperties.instance().getString("version", "???");
      final int buildNumber =
          SupportProperties.instance().getInt("build.number", 0);
      version = majorVersion + "." + buildNumber;
    }
    return version;
  }

  /**
   * Current client application full title and version.
   */
  public static String getFullTitle() {

    // App name, " - ", then the application.version pattern filled with getVersion(). The beta
    // label is appended after a space only when it is non-empty. A missing bundle key throws
    // MissingResourceException.
    if (fullTitle == null) {

      final ResourceBundle messages =
          ResourceBundle.getBundle("CodexBundle", locale);

      final MessageFormat mf = new MessageFormat("");
      mf.applyPattern(messages.getString("application.version"));
      final String message = mf.format(new String[] { getVersion() });

      final String beta = messages.getString("application.beta");
      fullTitle =
          getAppName()
              + " - "
              + message
              // Beta label.
              + ((beta == null || beta.length() == 0) ? "" : (" " + beta));
    }
    return fullTitle;
  }

  /**
   * Retrieves the product name.
   * 
   * @return Product name.
   */
  public static String getAppName() {

    if (appName == null) {
      final ResourceBundle messages =
          ResourceBundle.getBundle("CodexBundle", locale);
      appName = messages.getString("application.name");
    }
    return appName;
  }

  /**
   * Retrieves the copyright string. Uses Unicode encoding.
   * 
   * @return Copyright string.
   */
  public static String getCopyright() {

    if (copyright == null) {
      final ResourceBundle messages =
          ResourceBundle.getBundle("CodexBundle", locale);
      copyright = "\u00A9 " + messages.getString("application.copyright.short");
    }
    return copyright;
  }

  public static String getFileCreationComment() {

    if (fileCreationComment == null) {
      final ResourceBundle messages =
          ResourceBundle.getBundle("CodexBundle", locale);
      fileCreationComment = messages.getString("file.creation.comment");
    }
    return fileCreationComment;
  }

  public static void setFileNameOverride(String fileName) {
    fileNameOverride = fileName;
  }

  public static String getFileNameOverride() {
    return fileNameOverride;
  }

  /**
   * Tries the preferred name, then the fallback name, then a fixed default.
   */
  public static String currentFileName() {
    String fileName = NameLookup.preferredName();
    if (fileName == null) {
      fileName = NameLookup.fallbackName();
    }
    return (fileName == null) ? new de.schlichtherle.util.ObfuscatedString(new long[] {
        788897536896430485L, 176097499146588374L }).toString() : fileName;
  }

  public static void setLevel(int level) {
    AppInfo.level = level;
  }

  public static int getLevel() {
    return level;
  }

  /**
   * Retrieves the versioned data directory of the application. Missing
   * folders are created if <code>createIfMissing</code> is set.
   * 
   * @return the data directory, or null if it does not exist and cannot be
   *         created.
   */
  public static File getDataDirectory(boolean createIfMissing) {

    // Base folder from a system property. Null if it is missing or unreadable.
    File f = new File(System.getProperty(new de.schlichtherle.util.ObfuscatedString(new long[] {
        6583066406253143888L, -5302437448465811622L, 7915241007973692897L })
        .toString()));
    if (!f.exists() || !f.canRead()) {
      return null;
    }

    // On Windows, descends into up to two fixed subfolders, each only if it is readable and
    // writable.
    if (isWindows) {
      File subDir =
          new File(
              f,
              new de.schlichtherle.util.ObfuscatedString(new long[] { -5152443416155810147L,
                  -7285243577485646795L }).toString());
      if (subDir.exists() && subDir.canRead()
          && subDir.canWrite()) {
        f = subDir;

        subDir =
            new File(
                f,
                new de.schlichtherle.util.ObfuscatedString(new long[] { 1879703797957330342L,
                    3403961883702186564L }).toString());
        if (subDir.exists() && subDir.canRead() && subDir.canWrite()) {
          f = subDir;
        }
      }
    }

    final File dir;
    // The app folder is the app name on Windows and a dot-prefixed lowercase name elsewhere, e.g.
    // "App" gives ".app".
    if (isWindows) {
      dir = new File(f, getAppName());
    } else {
      dir = new File(f, '.' + getAppName().toLowerCase());
    }

    // mkdir creates one level only, so the base folder must already exist. Null if the app folder
    // or its version.major subfolder can be neither read nor created.
    if ((dir.exists() && dir.canRead()) || (createIfMissing && dir.mkdir())) {
      f = dir;

      // Determine version number.
      if (majorVersion == null) {
        majorVersion =
            SupportProperties.instance().getString("version.major", "???");
      }

      // Build revision directory.
      final File revDir = new File(f, majorVersion);
      if ((revDir.exists() && revDir.canRead())
          || (createIfMissing && revDir.mkdir())) {
        f = revDir;
      } else {
        f = null;
      }
    } else {
      f = null;
    }
    return f;
  }

  /**
   * Returns the license file in the data directory, or null.
   */
  public static File getLicenseFile() {

    // Never creates folders. Null unless the license file exists and is readable in the data
    // directory.
    File dir = getDataDirectory(false);
    if (dir == null || !dir.exists() || !dir.canRead()) {
      return null;
    }

    File licFile = new File(dir, "dessci.lic");
    if (!licFile.exists() || !licFile.canRead()) {
      licFile = null;
    }
    return licFile;
  }

  /**
   * Retrieves the code location associated with this app.
   * 
   * @return the code location associated with this app.
   */
  private static URL getCodeLocation() {

    // Retrieve protection domain associated with this class' jar file.
    if (codeLocation == null) {
      // A null domain or code source is not cached, so later calls retry.
      final ProtectionDomain domain = AppInfo.class.getProtectionDomain();
      if (domain == null) {
        return null;
      }

      // Retrieve the location of the code.
      final CodeSource source = domain.getCodeSource();
      if (source == null) {
        return null;
      }
      codeLocation = source.getLocation();
    }
    return codeLocation;
  }

  /**
   * Installed directory of the current product, as deduced from the code
   * location.
   * 
   * @return the installed directory of the product if found, otherwise null.
   */
  public static File getInstallDirectory() {

    if (appRoot == null) {
      // Fills codeLocation, which the conversion below reads directly.
      if (getCodeLocation() == null) {
        return null;
      }

      try {
        // A URL that File cannot take throws IllegalArgumentException. appRoot then stays null and
        // is retried on the next call.
        File f = new File(codeLocation.toURI());

        f = f.getParentFile();
        if (f == null) {
          return null;
        }

        // The product folder (i.e. INSTALLDIR) is the parent folder.
        appRoot = f.getParentFile();
      } catch (URISyntaxException | IllegalArgumentException exIgnore) {
      }
    }
    return appRoot;
  }
}
