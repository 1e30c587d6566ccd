package ca.obnevio;

import java.net.URI;

import javax.swing.JMenu;

/**
 * Gives the plugin manager a stable plugin to work with and delegates to the implementation
 */
public class DelegatingPlugin
    extends CodexCMSPlugin
{

    /**
     * Null until setDelegate is called. Each adapter checks it, and returns null or does nothing
     * when it is unset. It is package-private so InitializerTask can reach it.
     */
    CodexCMSPlugin delegate = null;
    
    
    /**
     * @param delegate
     */
    private DelegatingPlugin(final CodexCMSPlugin delegate)
    {
        super();
        this.delegate = delegate;
    }

    
    public DelegatingPlugin()
    {
        this(null);
    }
    
    
    /**
     * Sets the plugin that calls are delegated to.
     *
     * @param plugin
     */
    public final void setDelegate(final CodexCMSPlugin plugin)
    {
        this.delegate = plugin;
    }

    
    /**
     * Convenience delegate method
     *
     * @return The delegate plugin
     */
    public final CodexCMSPlugin getDelegate()
    {
        return this.delegate;
    }
    
    
    /**
     * Returns at once. InitializerTask initializes the delegate on a new thread and sets
     * initialized only on success.
     */
    @Override
    public void initializePlugin()
    {
    	/*
    	 * Initialize on a separate thread so loading is not blocked
    	 * 
    	 */
    	final Thread initializerTask = new Thread(new InitializerTask(this));
    	// The thread is not joined, so completion is visible only through initializationComplete.
    	initializerTask.start();
    }

    
    /**
     * Adapter for 
     *      {@link CodexCMSPlugin#unloadPlugin()}
     */
    @Override
    public void unloadPlugin()
    {
        // Without a delegate, unloading does nothing.
        if (this.delegate != null)
            try
            {
            	this.delegate.unloadPlugin();
            }
            catch (Throwable thr)
            {
                // Any Throwable, errors included, is logged and not rethrown, so a delegate
                // failure never reaches the caller.
                logFailure("unloadPlugin", thr);
            }
    }

    
    /**
     * Adapter for 
     *      {@link CodexCMSPlugin#loadBinaryURI(URI)}
     */
    @Override
    public byte[] loadBinaryURI(final URI uri)
    {
        if (this.delegate != null)
            try
            {
                return this.delegate.loadBinaryURI(uri);
            }
            catch (Throwable thr)
            {
                logFailure("loadBinaryURI", thr);
            }
        // Reached when there is no delegate or the delegate threw; both cases give null.
        return null;
    }

    
    /**
     * Adapter for 
     *      {@link CodexCMSPlugin#loadStringURI(URI)} 
     */
    @Override
    public String loadStringURI(final URI uri)
    {
        if (this.delegate != null)
            try
            {
                return this.delegate.loadStringURI(uri);
            }
            catch (Throwable thr)
            {
                logFailure("loadStringURI", thr);
            }
        return null;
    }


    /**
     * Adapter for 
     *      {@link CodexCMSPlugin#browseForSingle(URI, long)}
     */
    @Override
    public URI browseForSingle(URI start, long inFileExtensions)
    {
        if (this.delegate != null)
            try
            {
                return this.delegate.browseForSingle(start, inFileExtensions);
            }
            catch (Throwable thr)
            {
                logFailure("browseForSingle", thr);
            }
        return null;
    }

    
    /**
     * Adapter for 
     *      {@link CodexCMSPlugin#browseForMultiple(URI, long)} 
     */
    @Override
    public URI[] browseForMultiple(URI start, long inFileExtensions)
    {
        if (this.delegate != null)
            try
            {
                return this.delegate.browseForMultiple(start, inFileExtensions);
            }
            catch (Throwable thr)
            {
                logFailure("browseForMultiple", thr);
            }
        return null;
    }

    
    /**
     * Adapter for 
     *      {@link CodexCMSPlugin#getJMenu()}
     */
    @Override
    public JMenu getJMenu()
    {
        if (this.delegate != null)
            try
            {
                return this.delegate.getJMenu();
            }
            catch (Throwable thr)
            {
                logFailure("getJMenu", thr);
            }
        
        // No menu when there is no delegate or the delegate failed.
        return null;
    }

    
    /**
     * Prints some diagnostics about a failure of the delegate.
     * 
     * @param scope
     * @param th
     */
    final void logFailure(final String scope, final Throwable th)
    {
        // Nothing is printed without a throwable or a delegate, since the first line names the
        // delegate's class.
        if (th == null || this.delegate == null)
        	return;
        
        // Prints the delegate class, the scope and the exception type, then the message if it is
        // not null, then the stack trace.
        System.err.println(this.delegate.getClass().getName()+"."+scope+" threw "+th.getClass().getName());
        
        final String message = th.getMessage();
        
        if (message != null)
        	System.err.println(message);
        
        th.printStackTrace(System.err);
    }

}
