/*
 * Lets listFiles keep only directories for the recursive plug-in search.
 */
package ca.melrara.plugin;

import java.io.File;
import java.io.FileFilter;

/** Accepts only directories. */
final class DirectoryFilter implements FileFilter  {
    /**
     * Keeps no state; the manager argument is ignored.
     */
    DirectoryFilter( PluginManager manager ) {}

    @Override
    public final boolean accept( final File file ) {
        return file.isDirectory();
    }
}
