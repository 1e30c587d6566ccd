package ca.melrara.plugin;

import ca.obnevio.CodexCMSPlugin;
import ca.melrara.menu.MenuBuilder;

/**
  * Load the plug-in, which is a class that implements
  * the CodexCMSPlugin interface, initialize it, and start
  * putting its entries in the menus.
  *
  */
final class PluginLoaderTask implements Runnable {
    private PluginManager manager;

    PluginLoaderTask( PluginManager manager ) {
        this.manager = manager;
    }
    /** Do it. Call this from a different thread. */
    @Override
    public final void run()
    {
        try {
            CodexCMSPlugin plugin;
            // loadPlugin never returns null, so initializePlugin is called on the wrapper even
            // when no plug-in was found.
            if( ( plugin = manager.loadPlugin() ) != null ) // xxx why would the return value not be set?
                plugin.initializePlugin();
              /* Register a delayed task to put plug-in menu entries
               * in the menu and popup menu only after the plug-in is
               * set.
               */
              if( (plugin = manager.getPlugin()) != null )
                  MenuBuilder.startPluginMenuPolling(); // xxx improve the mechanism.
        } catch( Throwable e ) {
            System.err.println( "Loading a plug-in threw " + e.getMessage() );
            e.printStackTrace( System.err );
        }
    }
}
