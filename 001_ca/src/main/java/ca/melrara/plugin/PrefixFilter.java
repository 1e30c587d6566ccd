package ca.melrara.plugin;

import java.io.File;
import java.io.FilenameFilter;

/** Rejects all whose last part of name does not start with prefix */
final class PrefixFilter implements FilenameFilter  {
    private String prefix;

    PrefixFilter( String prefix ) {
        this.prefix = prefix;
    }
    @Override
    public final boolean accept( File directory, String name ) {
        // Case-sensitive prefix test. The directory argument is ignored.
        return name.startsWith(prefix);
    }
}
