/*
 * Provides one shared, read-only configuration built from codex.properties. The file is read
 * either from a support folder under the working directory or from the classpath. The Properties
 * are handed to ResourceConfig; AppInfo reads its version values through this instance.
 */
package ca.melrara.plugin;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Encapsulates read-only support property store.
 * 
 */
public class SupportProperties extends ResourceConfig {

  private static SupportProperties instance = null;

  public static SupportProperties instance() {

    // Built on the first call only. If nothing loads, the instance still exists with empty
    // properties and is reused, never reloaded.
    if (instance == null) {
      final Properties config = new Properties();
      loadSupportFile(config, "codex.properties");
      instance = new SupportProperties(config);
    }
    return instance;
  }

  private SupportProperties(final Properties p) {
    super(p);
  }

  private static void loadSupportFile(final Properties config, String fileName) {

    final File file = new File(System.getProperty("user.dir"), "support/"
        + fileName);
    // The file under the working directory takes precedence; the classpath copy is read only when
    // that file is absent, and the two are never merged.
    if (file.exists()) {
      try (final FileReader reader = new FileReader(file)) {
        config.load(reader);
      } catch (final IOException ex) {
        System.out.println("Failed to read " + fileName + ". "
            + ex.getMessage());
      }
    } else {
      final InputStream is = SupportProperties.class.getClassLoader()
          .getResourceAsStream(fileName);
      // getResourceAsStream returns null for a missing resource instead of throwing, hence this
      // check.
      if (is == null) {
        System.out.println(fileName + " cannot be found.");
      } else {
        try (final InputStream in = is) {
          config.load(in);
        } catch (final IOException ex) {
          System.out.println("Failed to read " + fileName + ". "
              + ex.getMessage());
        }
      }
    }
  }
}
