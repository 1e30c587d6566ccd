package ca.melrara.window;

import ca.melrara.dita.DitaTransferHandler;
import ca.melrara.dita.DitaType;
import ca.melrara.dita.DocumentFile;
import ca.melrara.editor.BoundsChangedEvent;
import ca.melrara.editor.BoundsListener;
import ca.melrara.undo.DirtyListener;
import ca.melrara.element_handler.NodeHandlerFactory;
import ca.melrara.plugin.AppInfo;
import ca.melrara.plugin.SupportProperties;
import ca.melrara.ui.breadcrumb.BreadcrumbBar;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Transferable;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.im.InputMethodRequests;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.TransferHandler;

/**
 * Hosts one EditorPane at a time. Replacing the document moves the bounds and input method
 * listeners, so events reach only the current pane.
 */
public final class RichTextScrollPane 
extends JScrollPane 
implements BoundsListener, KeyListener
{
    private static final Color BACKGROUND_COLOUR = SupportProperties.instance().getColor(
        "richtexteditor.background.colour",
        new Color(246, 246, 246)
    );
    /**
     * True keeps the scroll pane's own Home/End bindings. False masks them as well, so those keys
     * reach the editor's key handling.
     */
    private final static boolean HOME_END_DOCUMENT = "document".equalsIgnoreCase(
        SupportProperties.instance().getString(
            "richtexteditor.home_end",
            AppInfo.isMac ? "document" : "line"
        )
    );
    /**
     * Pixels kept between the tracked bounds and the viewport edges when scrolling.
     */
    private final static int SCROLL_MARGIN = SupportProperties.instance().getInt(
        "richtexteditor.scrollMargin",
        20
    );
    private static final String FILE_OPEN_MESSAGE = ResourceBundle.getBundle("UIBundle", AppInfo.locale).getString("prompt.fileOpen.message");
    private static final String FILE_CANNOT_OPEN_MESSAGE = ResourceBundle.getBundle("UIBundle", AppInfo.locale).getString("prompt.fileOpen.cannotOpen.message");
    private static final String FILE_UNSUPPORTED_MESSAGE = ResourceBundle.getBundle("UIBundle", AppInfo.locale).getString("prompt.fileOpen.unsupported.message");
    private static final String FILE_SAVE_MESSAGE = ResourceBundle.getBundle("UIBundle", AppInfo.locale).getString("prompt.fileSave.message");
    private static final String FILE_PERMISSION_MESSAGE = ResourceBundle.getBundle("UIBundle", AppInfo.locale).getString("prompt.fileSave.permission.message");
    /**
     * The titles are not stored, but a missing key still fails class initialisation with a
     * MissingResourceException.
     */
    static
    {
        // The prompt titles are looked up but not kept:
        ResourceBundle.getBundle("UIBundle", AppInfo.locale).getString("prompt.fileOpen.title");
        ResourceBundle.getBundle("UIBundle", AppInfo.locale).getString("prompt.fileSave.title");
    }
    private final MainFrame frame;
    private final BreadcrumbBar statusBar;
    /**
     * Null only until the constructor's open or initialize assigns a document.
     */
    EditorPane document = null;
    
    /** @return The selected RichTextComponent. */
    public final EditorPane getDocument() { return this.document; }
    /** @return The location of the current document, or null if there is none. */
    public final URI getDocumentUri() 
    { 
        if (this.document == null) return null;
        return this.document.getDocumentLocation(); 
    }
    /** Adds a listener to the current document's undo history. */
    public final void addDocumentListener(DirtyListener l)
    {
        // Requires a loaded document, which holds after construction.
        this.document.interaction.addUndoListener(l);
    }

    public RichTextScrollPane(MainFrame frame, URI uri, BreadcrumbBar statusBar)
    {
        super();
        this.statusBar = statusBar;
        this.frame = frame;
        if (uri != null)
        {
            // A failed open leaves document null, and initialize then loads an empty topic.
            this.openUri(uri, false);
        }
        this.initialize();
    }
    /** Initialises the editor view and its key bindings. */
    private void initialize()
    {
        if (document == null) this.loadDocument(new DocumentFile(DitaType.TOPIC), false);
        this.setTransferHandler(new DitaTransferHandler());
        // Registers the frame for undo changes on the initial document only; later loads need a
        // new registration.
        this.addDocumentListener(this.frame);
        // Disable default focus key bindings:
        this.setFocusTraversalKeysEnabled(false);
        // Enable key focus:
        this.setFocusable(true);
        // Scrolling is driven by boundsChanged, not by Swing autoscroll.
        this.setAutoscrolls(false);
        // Improve Windows scrolling:
        if (AppInfo.isWindows) this.getVerticalScrollBar().setUnitIncrement(16);
        // Disable default scroll key bindings:
        InputMap inputMap = this.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        // Arrow keys are always masked so the editor's keyPressed moves the caret instead of the
        // view scrolling.
        int[] keys = (RichTextScrollPane.HOME_END_DOCUMENT) 
            ? new int[] {KeyEvent.VK_UP, KeyEvent.VK_DOWN, KeyEvent.VK_LEFT, KeyEvent.VK_RIGHT}
            : new int[] {KeyEvent.VK_UP, KeyEvent.VK_DOWN, KeyEvent.VK_LEFT, KeyEvent.VK_RIGHT, KeyEvent.VK_HOME, KeyEvent.VK_END};
        // "none" has no entry in the ActionMap, so this masks the look-and-feel's binding for the
        // key.
        for (int i = 0; i < keys.length; ++i) inputMap.put(KeyStroke.getKeyStroke(keys[i], 0), "none");
        ActionMap actionMap = this.getActionMap();
        // Bind the menu shortcut key with Home and End to scroll to the top and bottom:
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_HOME, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), "home");
        // The menu shortcut modifier is the platform's one, e.g. Command on Mac and Ctrl
        // elsewhere.
        actionMap.put("home", new ScrollToTopAction(this));                
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_END, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), "end");
        actionMap.put("end", new ScrollToBottomAction(this));
        // Map cut, copy and paste to the transfer handler's actions:
        actionMap.put(TransferHandler.getCutAction().getValue(Action.NAME), TransferHandler.getCutAction());
        // The names come from TransferHandler's own actions, so cut, copy and paste go through
        // DitaTransferHandler.
        actionMap.put(TransferHandler.getCopyAction().getValue(Action.NAME), TransferHandler.getCopyAction());
        actionMap.put(TransferHandler.getPasteAction().getValue(Action.NAME), TransferHandler.getPasteAction());
    }
    
    /** Replaces the current document with a new editor pane for the given file.*/
    private void loadDocument(DocumentFile f, boolean isNewDocument)
    {
        // Detach the old pane first, so it stops receiving bounds changes and input method events.
        // Undo listeners are not moved; callers add them again.
        if (this.document != null) 
        {       	 	 
            this.document.interaction.removeBoundsListener(this);
            this.removeInputMethodListener(this.document.interaction.getInputMethodListener());
        }	 
        this.document = new EditorPane(this.frame, f, this.statusBar, isNewDocument);
        this.document.interaction.addBoundsListener(this);
        this.addInputMethodListener(this.document.interaction.getInputMethodListener());
        this.setViewportView(this.document);
        this.getViewport().setBackground(RichTextScrollPane.BACKGROUND_COLOUR);
        // The new pane starts at the viewport's current size.
        if (this.getViewport() != null) this.document.setSize(this.getViewport().getSize());
        // A document found invalid when it was read shows its first message, as after an edit.
        if (!f.isValid()) this.document.validateDocument();
    }
    
    /** @param event - a keyboard event to handle. */
    @Override
    public final void keyPressed(KeyEvent event) {
        this.document.interaction.handleKeyPressed(event);
    }
    /** @param event - a key release event. */
    @Override
    public final void keyReleased(KeyEvent event) {
        // The release event itself is not passed on.
        this.document.interaction.reserved();
    }
    /** @param event - event to handle. */
    @Override
    public final void keyTyped(KeyEvent event) {
        this.document.interaction.onKeyTyped(event);
    }
    /** @return The document's input method requests. */
    @Override
    public final InputMethodRequests getInputMethodRequests() {
        return this.document.getInputMethodRequests();
    }
    /** {@inheritDoc} */
    @Override
    public final void boundsChanged(BoundsChangedEvent evt)
    {
        // Example with SCROLL_MARGIN 20 and a view at x 0 to 800: the no-scroll zone spans x 20 to
        // 780.
        Rectangle viewRect = this.viewport.getViewRect();
        Rectangle reactRect = new Rectangle(
            viewRect.x + RichTextScrollPane.SCROLL_MARGIN,
            viewRect.y + RichTextScrollPane.SCROLL_MARGIN, 
            viewRect.width  - 2 * RichTextScrollPane.SCROLL_MARGIN,
            viewRect.height - 2 * RichTextScrollPane.SCROLL_MARGIN
        );
        // No need to scroll if the new bounds lie fully inside the margins:
        Rectangle bounds = evt.getBounds();
        // No scroll is needed if the bounds lie fully inside the margins.
        if ( reactRect.contains(bounds) ) return;
        // Or if the bounds start inside the margins but are larger than them:
        if ( reactRect.contains(bounds.getLocation()) )
            if (bounds.height > reactRect.height || bounds.width > reactRect.width) return;
        // Adjust scroll positions to maintain scroll margins:
        boolean needsRepaint = false;
        // Calculate horizontal scroll position:
        double bx = bounds.getX();
        double eastEdge = viewRect.getMaxX();
        double westEdge = viewRect.getMinX();
        // Adjust if east of view:
        if (bx > eastEdge - RichTextScrollPane.SCROLL_MARGIN) {
            // Example: view x 100, width 800 (east edge 900), bx 910 gives newX 120 + 10 = 130. It
            // is capped at content width minus view width.
            final int newX = Math.min(
                (viewRect.x + RichTextScrollPane.SCROLL_MARGIN) + (int) (bx - eastEdge), 
                (int) (this.document.getContentSize().width - viewRect.width)
            );
            // A negative value means the content is narrower than the view, so there is no
            // horizontal scroll.
            if (newX >= 0 && newX != viewRect.x) {
                viewRect.x = newX;
                needsRepaint = true;
            }
        }
        // Adjust if west of view:
        else if (bx - RichTextScrollPane.SCROLL_MARGIN >= 0 && bx < (westEdge + RichTextScrollPane.SCROLL_MARGIN)) {
            // Example: view starting at x 100 with bx 110 moves the view to x 90.
            viewRect.x = (int) (bx - RichTextScrollPane.SCROLL_MARGIN);
            needsRepaint = true;
        }
        // Calculate vertical scroll position:
        double by = bounds.getY();
        int bh = bounds.height;
        // northEdge holds the larger y, which is the bottom edge on screen. southEdge holds the
        // top edge.
        double northEdge = viewRect.getMaxY();
        double southEdge = viewRect.getMinY();
        int viewHeight = (int) (northEdge - southEdge);
        // Adjust if south of view:
        if (by > northEdge - RichTextScrollPane.SCROLL_MARGIN) {
            // If bounds height < view height, adjust only enough to read 
            // the type if it fits within the scroll margins:
            if (bh < viewHeight) {
                // Example: view height 600 and by 1000 gives y 420, placing the bounds' top 20 px
                // above the bottom edge. This branch has no clamp to the content size.
                viewRect.y = (((int) by) - viewHeight) + RichTextScrollPane.SCROLL_MARGIN;
                needsRepaint = true;
            }
            // Else adjust to the middle of the allocation:
            else {
                // Tall bounds put their top at the view's middle, capped at the last valid scroll
                // position.
                final int newY = Math.min(
                    ((int) by) - ((int) ((northEdge - southEdge) / 2.0D)),
                    (int) (this.document.getContentSize().height - viewRect.height)
                );
                if (newY >= 0 && newY != viewRect.y) {
                    viewRect.y = newY;
                    needsRepaint = true;
                }
            }
        }
        // Adjust if north of view:
        else if (by - RichTextScrollPane.SCROLL_MARGIN >= 0 && by < (southEdge + RichTextScrollPane.SCROLL_MARGIN)) {
            // If bounds height < view height, adjust only enough to read 
            // the type if it fits within the top scroll margin.
            if (bh < viewHeight) {
                // Clamped at 0 so the view never scrolls above the content.
                viewRect.y = Math.max(0, ((int) by) - RichTextScrollPane.SCROLL_MARGIN);
                needsRepaint = true;
            }
            // Else adjust to the middle of the allocation:
            else {
                final int newY = Math.max(
                    ((int) by) - ((int) ((northEdge - southEdge) / 2.0D)),
                    0
                );
                if (newY >= 0 && newY != viewRect.y) {
                    viewRect.y = newY;
                    needsRepaint = true;
                }
            }
        }
        // The viewport moves once, after both axes are settled.
        if (needsRepaint) this.viewport.setViewPosition(viewRect.getLocation());
    }
    /** Saves the document to the specified file, reporting failures on the status bar. */
    public final boolean openFile(File f) 
    {
        try 
        {
            this.document.save(f);
            return true;
        }
        catch(IOException exc) 
        {
            MessageFormat errorMsg = new MessageFormat("");
            errorMsg.applyPattern(RichTextScrollPane.FILE_SAVE_MESSAGE);
            String filename = f.getName();
            String errorText = errorMsg.format(new String[]{filename});
            if ( null != exc.getMessage() && exc.getMessage().length() > 0 ) {  
                String causeText = exc.getMessage();
                // The OS text "Permission denied" is replaced by the localised message; other
                // causes are appended verbatim.
                if (causeText.contains("Permission denied")) causeText = FILE_PERMISSION_MESSAGE;
                errorText += ": " + causeText;
            }
            this.frame.getStatusBar().showMessage(errorText);
            return false;
        }
    }
    
    
    
    /** Does not check for unsaved changes. */
    public final boolean openUri(URI uri, boolean isNewDocument) 
    {
        try {
            // On failure, the current document stays loaded.
            DocumentFile df = NodeHandlerFactory.open(uri);
            // Load the document into the editor pane:
            loadDocument(df, isNewDocument);
            return true;
        }
        // open throws its IOException undeclared (@SneakyThrows), so it is caught as Exception.
        catch (Exception e) {
            // Also catches NullPointerException, e.g. for a null uri, whose location then shows as
            // empty.
            String location = (uri == null) ? "" : uri.toString();
            this.showError(location, e.getMessage());
            return false;
        }
    }
    
    
    
    /** Does not check for unsaved changes. */
    public final boolean openFileOrReport(File file) 
    {
        try {
            DocumentFile df = NodeHandlerFactory.openFile(file);
            // Load the document into the editor pane:
            this.loadDocument(df, false);
            return true;
        }
        catch (IOException | NullPointerException e) {
            String location = (file == null) ? "" : file.toString();
            this.showError(location, e.getMessage());
            return false;
        }
    }
    
    
    /** Parses the given content into a new document in the editor. */
	public final boolean openContent(URI uri, String content)
	{
		try {
			// The uri is not used for parsing; it only labels error messages.
			DocumentFile df = NodeHandlerFactory.parse(content);
			this.loadDocument(df, false);
			return true;
		}
		// parse throws its IOException undeclared (@SneakyThrows), so it is caught as Exception.
		catch (Exception e) {
			String location = (uri == null) ? "" : uri.toString();
			this.showError(location, e.getMessage());
			return false;
		}
	}
    
    
    
    private void showError(String location, String causeMessage)
    {
        MessageFormat errorMsg = new MessageFormat("");
        errorMsg.applyPattern(RichTextScrollPane.FILE_OPEN_MESSAGE);
        String errorText = errorMsg.format(new String[]{ location });
        if (null != causeMessage && causeMessage.length() > 0) 
        {
            // Strips the schema-validation prefix, e.g. "cvc-complex-type.2.4.a: Invalid content"
            // becomes "Invalid content".
            if (causeMessage.startsWith("cvc")) 
            {
                try {
                    causeMessage = causeMessage.replaceFirst("^cvc[^:]+: ", "");
                }
                catch (Exception e) { /* Present unmodified message. */ }
            }
            else if ("File cannot be read.".equals(causeMessage)) 
            {
                // Matched literally against the thrown text; if that text changes, the cause is
                // appended unmapped.
                errorMsg.applyPattern(RichTextScrollPane.FILE_CANNOT_OPEN_MESSAGE);
                causeMessage = errorMsg.format(new String[]{ location });
            }
            else if ("No file type information.".equals(causeMessage)) 
            {
                errorMsg.applyPattern(RichTextScrollPane.FILE_UNSUPPORTED_MESSAGE);
                // Pattern arguments: {0} is the location and {1} the application name.
                causeMessage = errorMsg.format(new String[]{ location, AppInfo.getAppName()});
            }
            errorText += ": " + causeMessage;
        }
        this.frame.getStatusBar().showMessage(errorText);
    }
    
    /** Loads a new document of the given type.*/
	public final void openTopic(DitaType type) 
	{
		DocumentFile topicDoc = new DocumentFile(type);
		this.loadDocument(topicDoc, false);
	}
	
	/** Loads a new document of the given type with the given id.*/
	public final void openTopicAt(DitaType type, String id) 
	{
		DocumentFile topicDoc = new DocumentFile(type, id);
		this.loadDocument(topicDoc, false);
	}
    
    /** @param data - a transferable object to paste into the current document. 
     * @return true if the transferable object was pasted, else false. */
    public final boolean pasteTransferable(Transferable data)
    {
        // Returns false instead of pasting when there is no data or no document.
        if (null == data || null == this.document) return false;
        return this.document.interaction.pasteTransferable(data);
    }
}
