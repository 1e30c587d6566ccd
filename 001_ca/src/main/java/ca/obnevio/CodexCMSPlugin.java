package ca.obnevio;

import ca.melrara.Codex;
import ca.melrara.richtext.block.Node2;
import ca.melrara.undo.DirtyUndoManager;
import ca.melrara.dita.XmlMarshaller;
import ca.melrara.plugin.AppInfo;
import ca.melrara.window.MainFrame;
import ca.melrara.window.EditorPane;
import ca.melrara.dita.DitaType;

import java.io.File;
import java.io.StringWriter;
import java.net.URI;
import java.util.Locale;

import javax.swing.JMenu;

/**
 * Suppresses the autoboxing warning from assigning boolean values to the Boolean field
 * initialized.
 */
@SuppressWarnings("boxing")
public abstract class CodexCMSPlugin
{
	/**
	 * Starts false and is set true only after the delegate's initializePlugin returns normally. It
	 * is read under the lock on this plugin.
	 */
	protected Boolean initialized = false;

    /**
     * Returns the menu of the plugin.
     *
     * @return  A menu that the plugin creates
     */
    public abstract JMenu getJMenu();

    /**
     * Browses for an input URI.
     *
     * @param start       The URI to start the browsing at
     * @param fileTypes   The allowed file types
     *
     * @return The selected URI or null if the browse was cancelled
     */
    public abstract URI browseForSingle(final URI start, final long fileTypes);
    
    /**
     * Browses for input URIs.
     *
     * @param start       The URI to start the browsing at
     * @param fileTypes   The allowed file types
     *
     * @return The selected URIs or null if the browse was cancelled
     */
    public abstract URI[] browseForMultiple(final URI start, final long fileTypes);
    
    /**
     * Loads the contents of a binary URI.
     *
     * @param uri  The URI to load
     *
     * @return The contents
     */
    public abstract byte[] loadBinaryURI(final URI uri);

    /**
     * Loads the contents of a URI as a string.
     *
     * @param uri  The URI to load
     *
     * @return The contents
     */
    public abstract String loadStringURI(final URI uri);

    /**
     * @return A client locale
     */
    protected Locale getLocale()
    {
		return AppInfo.locale;
    }

    /**
     * Utility routine for getting to the active document
     *
     * @return The active document or null if there isn't one
     */
    private static EditorPane currentDocument()
    {
    	// Null when no window is active, so callers treat a missing window and a missing document
    	// the same way.
    	final MainFrame win = Codex.getActiveWindow();
    	
    	if (win == null) return null;
    	
        return win.getActiveDocument();
    }

    /**
     * Gets the URI of the document being edited
     *
     * @return The URI of the loaded document or null if no document is loaded
     */
    protected URI getURI()
    {
        final EditorPane doc = currentDocument();
        if (doc == null) return null;
        
        return doc.getDocumentLocation();
    }

    /**
     * Sets the name of the document being edited. Not the same as loading it!
     * 
     * @param uri  The new URI
     *
     * @return True if the URI was set and false in case of error
     */
    protected boolean setURI(final URI uri)
    {
        final EditorPane doc = currentDocument();
        if (doc == null) return false;

        // The uri is passed on unchecked, so a null uri still returns true.
        doc.setDocumentLocation(uri);
        return true;
    }

    /**
     * Asks Codex if the document has any unsaved changes
     *
     * @return True if the document has unsaved changes or false if not
     */
    protected boolean anyUnsavedChanges()
    {
    	final EditorPane doc = currentDocument();
        // Without a document there is nothing unsaved, so the result is false rather than an
        // error.
        if (doc == null) return false;
       
        return doc.interaction.getUndoManager().isModified();
    }

    /**
     * Resets the unsaved changes flag in the document wrapper
     */
    protected void resetUnsavedChanges()
    {
    	final EditorPane doc = currentDocument();
        // Without a document this does nothing.
        if (doc == null) return;
       
        // Resetting goes through the document's undo manager; nothing else on the document is
        // changed.
        final DirtyUndoManager undoer = doc.interaction.getUndoManager();
        undoer.markSaved();
    }

    /**
     * Puts XML into an editor window
     *
     * @param uri         The URI of the content
     * @param content     The content to load
     * @param startup     If this is true the window is looked up with
     *                    {@code Codex.findWindow(null)}, otherwise the
     *                    active window is used
     *
     * @return true if the set was okay and false in case of error  
     */
    protected boolean setContent(final URI uri, final String content, final boolean startup)
    {
    	final MainFrame win;
    	
    	// At startup the window comes from findWindow(null) instead of the active window. Either
    	// lookup may give null.
    	if (startup)
    		win = Codex.findWindow(null);
    	else
    		win = Codex.getActiveWindow();
    	
    	if (win == null) return false;
        
        // The result of openContent is returned unchanged as the success flag.
        return win.openContent(uri, content);
    }

    /**
     * Gets the document as a string. This includes unsaved changes.
     *
     * @return The document as a string or null if there is an error
     */
    protected String getContent()
    {
        final EditorPane doc = currentDocument();
        if (doc == null) return null;
       
        // A document without a root element yields null, not an empty string.
        final Node2 n = doc.getRootElement();
        if (n == null) return null;
        
        final XmlMarshaller text = new XmlMarshaller();
        try
        {
        	// The writer is closed after toString has taken its text; closing a StringWriter does
        	// not clear it.
        	try (final StringWriter binary = new StringWriter())
        	{
        		// Marshals the model's root, not n itself, using the document's type and its
        		// XML-like flag.
        		text.marshal(n.getHandler().getNode().getOwnerDocument(), binary, doc.getDocumentType(), doc.isXmlLike());
        		return binary.toString();
        	}
        }
        catch(final Exception ex)
        {
        }
        // Any exception while marshalling is swallowed without logging and reported as null.
        return null;
    }

    /**
     * Returns the content type (DTD name) of the current document.
     *
     * @return The doctype of the document or null if there is no document or document type
     */
    protected String getContentType()
    {
        final EditorPane doc = currentDocument();
        if (doc == null) return null;
       
        final DitaType docType = doc.getDocumentType();
        if (docType == null) return null;
        
        return docType.getDtdName();
    }
    
    /**
     * Null until setPluginDir is called.
     */
    private File pluginDir;
    
    public abstract void initializePlugin();
    
    public boolean initializationComplete()
    {
    	// Reads the flag under the lock on this plugin.
    	synchronized (this)
    	{
    		return initialized;
    	}
    }
    
    public abstract void unloadPlugin();

    /**
     * Set the path for accessing the plugin resources
     * 
     * @param pluginDir
     */
	public void setPluginDir(File pluginDir)
    {
		this.pluginDir = pluginDir;
    }
	
	/**
	 * Access the plugin resources
	 * 
	 * @return
	 */
	protected File getPluginDir()
	{
		return this.pluginDir;
	}
}
