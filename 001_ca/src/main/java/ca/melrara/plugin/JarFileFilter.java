/*
 * Keeps names ending in .jar as plug-in jar candidates.
 */
package ca.melrara.plugin;

import java.io.File;
import java.io.FilenameFilter;

/**
  * Rejects all except Jar files
  */
final class JarFileFilter implements FilenameFilter  {
    JarFileFilter( PluginManager manager ) {}

    @Override
    public final boolean accept( File directory, String name ) {
        // Case-sensitive: a name ending .JAR is rejected.
        return name.endsWith(".jar");
    }
}
