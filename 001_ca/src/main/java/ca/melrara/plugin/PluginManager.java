package ca.melrara.plugin;

import ca.obnevio.CodexCMSPlugin;
import ca.obnevio.DelegatingPlugin;
import ca.melrara.dita.DocumentLoader;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Manage the plug-in. Initially contains a Codex plug-in that does nothing,
 * until we find a real one.
 *
 */
public final class PluginManager
{
    // Directories containing the plug-in.
    // Directories are examined in this order.
    private static File userPluginDir;
    private static File commonPluginDir;

    static {
        // The field is assigned inside the argument, so userPluginDir is already set when the call
        // runs. The data directory is made if missing, since plug-ins are installed into it.
        RecentFiles.replaceWith(
              userPluginDir = new File(AppInfo.getDataDirectory(true), "CodexPlugins"));
        final File installDir;
        // Null when the install directory is unknown; loadPlugin then skips the common directory.
        commonPluginDir = (installDir = AppInfo.getInstallDirectory()) == null ? null
                        : new File(installDir, "CodexPlugins");
    }

    // ************************** Singleton ******************************** //

    /** Private constructor; other classes must use getInstance(). */
    private PluginManager() {
        super();
    }

    /**
      * Retrieve the singleton object.
      * @return the only object of this class.
      */
    public static PluginManager getInstance()
    {
        // The holder class is initialised on the first call, and the JVM runs that initialisation
        // once, even with several threads calling.
        return PluginManagerHolder.instance;
    }

    /** Holds the only instance of PluginManager. */
    private static final class PluginManagerHolder {
        static final PluginManager instance = new PluginManager();
    }

    // ************************************************************** //
    // *********** Connect to the plug-in, if one exists ************ //

    /** The plug-in, if one exists, or null if not. DelegatingPlugin
      * refers to one that has not been found yet.
      */
    private final DelegatingPlugin plugin = new DelegatingPlugin();

    /**
      * Return the current plug-in, if it has been found, else null.
      * The plug-in is the object with methods that change the webSite.
      * @return the current plug-in.
      */
    public final CodexCMSPlugin getPlugin()
    {
        // Returns the single wrapper object and never the delegate itself, or null while the
        // wrapper has no delegate.
        return plugin.getDelegate() == null ? null : plugin;
    }

    /**
     * Set the plug-in, where it can be found by getPlugin().
     * Set to null to indicate no plug-in.
     * @param new_plugin the new plug-in
     */
    public final void setPlugin( CodexCMSPlugin new_plugin )
    {
        // Only the delegate changes, since the wrapper field is final; a null argument clears it.
        plugin.setDelegate( new_plugin );
    }

    /** Look for and load the plug-in in a separate thread. */
    public final void startLoading()
    {
        (new Thread( new PluginLoaderTask( this ) )).start();
    }

    /** Look for the plug-in.
      * Check the plug-in directories in sequence, then check for a JWS plug-in,
      * using the first plug-in class that can be loaded.
      * In each directory, look for a jar file containing
      * a class that is derivable from CodexCMSPlugin.
      * @return the plug-in holder.
      */
    public final CodexCMSPlugin loadPlugin()
    {
        // Search order: user directory, then common directory, then the class-path resource. The
        // first class found wins.
        File plugin_dir = null;
              // The directory where the plug-in jar has been found, or null.
        Class< CodexCMSPlugin > plugin_class = null;
              // The class whose instance is CodexCMSPlugin, or null.
        // Look for plugins in the directories listed above.
        // Stop at the first one found.
        // xxx later, deal with multiple plugins in multiple directories.

        // User plugIn directory
        plugin_dir = RecentFiles.findSibling( userPluginDir );
        plugin_class = findPluginClass( plugin_dir );

        // Common plugIn directory
        if( plugin_class == null && commonPluginDir != null )
        {
            plugin_dir = commonPluginDir;
            plugin_class = findPluginClass( plugin_dir );
        }

        /* Java Web Start plugIn directory.
         * I'm not sure this actually does something if we use WebStart.
         */
        if( plugin_class == null )
        {
            // Null here so the message leaves out " in ..." and the plug-in is told it has no
            // directory.
            plugin_dir = null;
            plugin_class = loadJwsPlugin();
        }

        // The delegate is cleared before instantiation, so a failure below leaves null in place of
        // the previous plug-in.
        setPlugin( null );
        final CodexCMSPlugin new_plugin;

        if( plugin_class == null )
            System.out.println("Found no plug-in.");
        else
            System.out.println( "Found " + plugin_class.getName()
                + ( plugin_dir == null ? ""
                    : " in " + plugin_dir.getPath() ) + "." );
        try {
            // Tell this instance that it contains this plug-in.
            if( plugin_class != null )
            {
                // newInstance needs an accessible no-argument constructor; anything the
                // constructor throws is caught below.
                if( ( new_plugin = (CodexCMSPlugin) plugin_class.newInstance() )
                              != null )
                {
                    // The directory is set before the plug-in becomes reachable through getPlugin.
                    new_plugin.setPluginDir( plugin_dir );
                    setPlugin( new_plugin );
                }
            }
        } /* If the plug-in contains multiple copies of some class, there
             could be strange errors thrown. */
        catch( Throwable e ) { // InstantiationException, IllegalAccessException
            // Only the instantiation branch can throw, so plugin_class is non-null here.
            System.err.println( plugin_class.getName() + "threw "
                + e.getClass().getName() + " during instantiation.\n"
                + e.getMessage() );
            e.printStackTrace( System.err );
        }
        // Always returns the wrapper, never null, whether or not a plug-in was loaded.
        return plugin;
    } // loadPlugin

    /**
      * Search for the plug-in within a particualar directory.
      *
      * @param dir the directory where we search.
      * @return the plug-in class.
      */
    @SuppressWarnings("unchecked")
    private Class< CodexCMSPlugin > findPluginClass( File dir )
    {
        // A missing, non-directory or unreadable path gives null without logging.
        if( dir == null || !dir.exists() || !dir.isDirectory() || !dir.canRead() )
            return null;
        Log.write( "PluginManager looking in " + dir.getPath()
                        + " for plug-ins." );
        String class_name;
        File jar_file = null;
        // Look for immedate children that are .jar files.
        File[] list;
        if( ( list = dir.listFiles( new JarFileFilter(this) ) ) != null
             && list.length > 0 )
        {
            class_name = null;
            // The first jar, in listFiles order, that holds a candidate class wins. That order is
            // not specified.
            for( File jar : list )
            {
                Log.write( "PluginManager looking in " + jar.getPath()
                                + " for plug-in class." );
                if( ( class_name = findPluginClassInJar( jar ) ) != null )
                {
                    jar_file = jar;
                    break;
                }
            }
            if( class_name == null || jar_file == null )
                return null;
            try {
                // Every jar in the directory goes on the class path, not only the one found, so
                // the plug-in can use classes from sibling jars.
                URL[] pluginURLs = new URL[list.length];
                for( int i=0; i<list.length; i++ )
                    pluginURLs[i] = list[i].toURI().toURL();
                // The parent is the loader of CodexCMSPlugin, so both sides share one interface
                // type; otherwise the cast and isAssignableFrom would see two different classes.
                URLClassLoader loader = new URLClassLoader( pluginURLs,
                         CodexCMSPlugin.class.getClassLoader() );
                final Class<?> plugin_class = loader.loadClass(class_name);
                // Unchecked cast; findPluginClassInJar already checked that the class is
                // assignable to CodexCMSPlugin.
                return (Class<CodexCMSPlugin>) plugin_class;
            } catch( Throwable e ) {} // check the subdirectories.
        }
        // If that fails, look in its subdirectories.
        File[] children;
        // Only reached when this directory yields nothing. The search is depth-first, and the
        // first class found in any subdirectory is returned.
        if( ( children = dir.listFiles( new DirectoryFilter(this) ) ) != null
            && children.length > 0 )
        {
              Class< CodexCMSPlugin > plugin_class;
              for( File child : children )
                if( ( plugin_class = findPluginClass( child ) ) != null )
                    return plugin_class;
        }
        // If that fails, quit.
        return null;
    } // find_plugin_class


    /**
      * Search within a jar file for an instantiable class of
      * the plug-in. Search all the classes in the jar file.
      *
      * @param jar_file the file.
      */
    @SuppressWarnings("unchecked")
    private static String findPluginClassInJar( File jar_file )
    {
      if( jar_file == null || !jar_file.exists() || !jar_file.canRead() )
          return null;
      String class_name;
      try {
        // xxx later, check out a lot of classes.
        final String plugin_class_name = CodexCMSPlugin.class.getName();
        final String delegating_class_name = DelegatingPlugin.class.getName();
        /* xxx later,
           (1) Allow more than one implementation of the plugin in a jar file.
           (2) Use only tested plugin versions.
           Further improvements: look for a plugin file listing the version
           of the interface it implements.
         */
        // Check out the classes in the jar file.
        Vector< String > candidate_classes = new Vector< String >();
        JarFile jarfile = new JarFile( jar_file );
        JarEntry jentry;
        Enumeration< JarEntry > jar_entries = jarfile.entries();
        while( jar_entries.hasMoreElements() )
        {
            if( ( class_name = ( jentry = jar_entries.nextElement() ).getName() )
                == null )
                continue;
              // xxx possibly check the last-modified date.
            if( class_name.endsWith(".class") )
            {
                // Turns an entry name into a class name by dropping ".class" (6 characters), e.g.
                // "com/x/Foo.class" becomes "com.x.Foo".
                String pathname = class_name.replace('/','.')
                                  .substring(0, class_name.length() - 6);
                // open the class, preferably without running it, check for annotations.

                // xxx Temporary exclude all plugin-related classes from the jar.
                if( plugin_class_name.equals(pathname)
                    || delegating_class_name.equals(pathname) )
                    continue;
                candidate_classes.add( pathname );
            }
        }
        jarfile.close();
        if( candidate_classes.isEmpty() )
            return null;
        final URL[] urls = new URL[] { jar_file.toURI().toURL() };
        // A fresh loader holding only this jar. Candidates that need classes from other jars fail
        // to load, are logged and skipped.
        try( final URLClassLoader loader = new URLClassLoader( urls,
                    CodexCMSPlugin.class.getClassLoader() ) ) {
        // Test whether each candidate is actually derivable from CodexCMSPlugin.
        Class< ? > plugin_class1;
        for( String candidate: candidate_classes )
        {
            try {
            // loadClass does not run static initialisers, so testing a candidate does not execute
            // its code. The first assignable class, in entry order, is chosen.
            if( CodexCMSPlugin.class.isAssignableFrom(
                    plugin_class1 = loader.loadClass( candidate ) ) )
                return candidate;
            } catch( Throwable e ) {
                Log.write( "PluginManager.findPluginClassInJar(): Got an exception checking if "
                  + candidate + " is assignable from " + CodexCMSPlugin.class.getSimpleName()
                  + ". " + e.getClass().getSimpleName() + "\n" + e.getMessage() );
            }
        }
        }
      } catch( IOException e ) {
          Log.write( "PluginManager.findPluginClassInJar(): Got IOException\n"
              + e.getMessage() );
      }
      // Null when nothing matched or the jar could not be read.
      return null;
    } // findPluginClassInJar

    /** Find a plug-in in a Java Web Start resource and install it.
      * xxx It would still be good to establish a plugInInfo for each plugIn.
      * @return the isntalled java class
      */
    @SuppressWarnings("unchecked")
    private Class< CodexCMSPlugin > loadJwsPlugin()
    {
        // Load a properties file from a JWS resource.
        Class< CodexCMSPlugin > plugin_class = null;
        final ClassLoader cl = this.getClass().getClassLoader();
        InputStream istream;
        Properties jws_props;
        // Looked up at the root of the class path of this class's loader.
        if( ( istream = cl.getResourceAsStream( "plugin.properties" ) ) == null )
        {
            System.err.println( "No plugin.properties file." );
            return plugin_class;
        }
        try {
            (jws_props = new Properties()).load( istream );
            istream.close(); istream = null;
            String plugin_class_name;
            // The class name comes from the "plugin.classname" key.
            if( ( plugin_class_name = jws_props.getProperty("plugin.classname")  )
                == null )
            {
                System.err.println( "No plugin.classname in plugin.properties" );
                return plugin_class;
            }
            // Test whether it's actually derivable from CodexCMSPlugin.
            Class<?> plugin_class1;
            if( CodexCMSPlugin.class.isAssignableFrom(
                   (plugin_class1 = cl.loadClass( plugin_class_name)) ) )
                return ( Class< CodexCMSPlugin > ) plugin_class1;
            System.err.println( plugin_class_name
                + " is not derivable from CodexCMSSPlugin" );
            System.err.println( "Couldn't find " + plugin_class_name );
        } catch( Throwable e ) { // failed to initialize
            System.err.println( "Loading the JWS plug-in threw "
              + e.getClass().getName() + " during instantiation.\n"
              + e.getMessage() );
            e.printStackTrace( System.err );
        }
        System.out.println( "No JWS plugin." );
        return plugin_class;
    } // loadJWSPlugin

    // ***************************************************************** //
    // *********** Install a new plug-in, if there is one. ************* //

    /**
      * Install a plug-in, which may be found either as a jar file,
      * or, most often, somewhere in a zip file.
      * If the plug-in is installed, then restart the plug-in manager
      * and return true, else return false.
      *
      * @param file_or_dir The directory or file containing the plug-in.
      * @return successfully installed.
      */
    public final boolean installPlugin( File file_or_dir )
    {
        if( file_or_dir == null || !file_or_dir.exists() || !file_or_dir.canRead() )
            return false;
        String filename = file_or_dir.getName();
        final int len;
        // The name needs at least one character before a four-character extension: "a.jar" has
        // length 5.
        if( (len = filename.length()) < 5 )
            return false;
        boolean new_plugin_found = false;
        // The extension is matched without regard to case; any other extension installs nothing.
        if( filename.substring(len-4, len).equalsIgnoreCase(".jar") )
            new_plugin_found = installJar( file_or_dir );
        else if( filename.substring(len-4, len).equalsIgnoreCase(".zip") )
            new_plugin_found = installZip( file_or_dir );
        if( !new_plugin_found )
            return false;
        // Reloading runs on another thread, so true means installed, not yet loaded.
        startLoading();
        return true;
    }

    /**
      * Install a jar file that contains
      * the plugin class into a plugin directory.
      * @param jar_file the soure file, which contains the plug-in class.
      * @return successfully installed.
      */
    private boolean installJar( File jar_file )
    {
        final String plugin_class_name;
        if( ( plugin_class_name = findPluginClassInJar( jar_file ) ) == null )
            return false;
        final File new_plugin_dir;
        // The jar is copied into the directory from nextAvailable under its own name. mkdir
        // creates only that last level, so its parent must already exist.
        if( ( !( new_plugin_dir = new File( RecentFiles.nextAvailable(userPluginDir),
                     jar_file.getName() ) ).getParentFile().exists()
              && !new_plugin_dir.getParentFile().mkdir() ) )
            return false;
        try {
            // Without copy options this fails if the target already exists, and false is returned.
            Files.copy( jar_file.toPath(), new_plugin_dir.toPath() );
        } catch( IOException e ) {
            return false;
        }
        if( !new_plugin_dir.canRead() )
            new_plugin_dir.setReadable(true);
        return true;
    }

    /**
      *
      * Extract the unzipped plugin directory into a plugin directory.
      * @param file_or_dir the soure file, which contains the plug-in directory.
      * @return successfully installed.
      */
    private boolean installZip( File file_or_dir ) {

        /* Make a temp directory adjacent to pluginDir.
         * Extract the zipfile contents into the temporary directory,
         * preserving the hierarchy, and examine those files to see
         * whether one of them contains an instantiable version of
         * the plug-in.
         */
        final File temp_dir = new File( userPluginDir.getParentFile(), "tmp" );
        // A "tmp" directory left over beside userPluginDir is removed first; if that fails,
        // nothing is installed.
        if( temp_dir.exists() && !DocumentLoader.deleteRecursively( temp_dir ) )
            return false;
        temp_dir.mkdir();
        if( !temp_dir.exists() )
            return false;
        if( !temp_dir.canWrite() )
        {
            temp_dir.setWritable(true);
            if( !temp_dir.canWrite() )
            {
                DocumentLoader.deleteRecursively( temp_dir );
                return false;
            }
        }
        if( !temp_dir.canRead() )
        {
            temp_dir.setReadable(true);
            if( !temp_dir.canRead() )
            {
                DocumentLoader.deleteRecursively( temp_dir );
                return false;
            }
        }
        // Every failure path from here removes the temporary directory.
        if( !extractZip( file_or_dir, temp_dir ) )
        {
            DocumentLoader.deleteRecursively( temp_dir );
            return false;
        }

        // It would be more efficient to check the contents
        // during the extraction, but this is very nearly the same thing.
        final Class< CodexCMSPlugin > plugin_class;
        // Checks the extracted tree with the same search used when loading, so only an archive
        // that really holds a plug-in class gets installed.
        if( ( plugin_class = findPluginClass( temp_dir ) )
                  == null )
        {
            DocumentLoader.deleteRecursively( temp_dir );
            return false;
        }
        final File plugin_dir = RecentFiles.nextAvailable( userPluginDir );
        try {
            // Without options the move fails if the target exists, or if a non-empty directory
            // would have to cross file systems.
            Files.move( temp_dir.toPath(), plugin_dir.toPath() );
        } catch( IOException e ) {
            DocumentLoader.deleteRecursively( temp_dir );
            return false;
        }
        // Success also requires the moved directory to be readable, writable and a directory.
        return plugin_dir.exists() && plugin_dir.canWrite()
               && plugin_dir.canRead() && plugin_dir.isDirectory();
    } // installZip

    /**
      * Extract the files of the zip file into a directory.
      *
      * @param zipfile the zip file.
      * @param plugin_dir the directory receiving the contents.
      * @return success.
      */
    private boolean extractZip( File zipfile, File plugin_dir )
    {
        try {
                return copyZipContents( zipfile, plugin_dir );
        } catch( IOException e ) {
        }
        return false;
    } // extractZip


    /**
      * Copy every file entry of the zip file, preserving the hierarchy.
      * @param zipfile the zip file.
      * @param plugin_dir the directory receiving the contents.
      * @return success.
      */
    private static boolean copyZipContents( File zipfile, File plugin_dir )
        throws IOException
    {
        final ZipFile zfile;
        final Enumeration< ? extends ZipEntry > zipEntries;
        File target;
        // The trailing separator keeps a sibling such as "/a/tmpX/f" from passing the prefix test
        // for "/a/tmp".
        final String dir_path = plugin_dir.getCanonicalPath() + File.separator;
        zfile = new ZipFile( zipfile );
        try {
        for( zipEntries = zfile.entries();
             zipEntries.hasMoreElements(); )
        {
            final ZipEntry zipEntry;
            target = new File( plugin_dir, (zipEntry = zipEntries.nextElement())
                                                .getName() );
            // Directory entries are skipped; the parent directories of each file are created just
            // before it is written.
            if( zipEntry.isDirectory() )
                continue;
            // Refuse entries that would be written outside the directory.
            if( !target.getCanonicalPath().startsWith( dir_path ) )
                return false;
            if( !target.exists() )
                target.getParentFile().mkdirs();
            try( BufferedInputStream in = new BufferedInputStream(
                                                   zfile.getInputStream(zipEntry) ) )
            {
                // Fails if the target already exists, so a repeated entry name makes the
                // extraction fail.
                Files.copy( in, target.toPath() );
            } catch( IOException e ) {
                return false;
            }
        }
        } finally {
            zfile.close();
        }
        return true;
    } // copyZipContents

}
