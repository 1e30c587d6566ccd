package ca.melrara.plugin;

import java.io.File;
import java.io.FilenameFilter;

/** Filter names that start with some prefix */
final class PrefixNameFilter  implements FilenameFilter {
    private String prefix;
    PrefixNameFilter( String prefix ) { this.prefix = prefix; }
    /** xxx use a regex
     */
    @Override
    public final boolean accept( final File dir, final String name ) {
        // Case-sensitive prefix test. The directory argument is ignored.
        return name.startsWith( prefix );
    }
}
