package ca.melrara.window;

import ca.melrara.dita.DitaType;
import ca.melrara.undo.DirtyEvent;
import ca.melrara.undo.DirtyListener;
import ca.melrara.plugin.AppInfo;
import ca.melrara.plugin.Log;
import ca.melrara.plugin.RecentFiles;
import ca.melrara.plugin.SupportProperties;
import ca.melrara.actions.ActionRegistry;
import ca.melrara.actions.SaveAsAction;
import ca.melrara.treepanel.PanelLoader;
import ca.melrara.ui.breadcrumb.BreadcrumbBar;
import ca.melrara.ui.MainToolBar;
import ca.melrara.ui.ToolboxPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

/**
 * Top-level document window. It listens to its document's undo history, so the title and Save
 * state follow unsaved changes.
 */
public class MainFrame 
extends JFrame
implements DirtyListener
{
    /** A minimum constraint on the application's width. */
    private static final int MIN_WIDTH  = SupportProperties.instance().getInt("application.minWidth", 400);
    /** A minimum constraint on the application's height. */
    private static final int MIN_HEIGHT = SupportProperties.instance().getInt("application.minHeight", 400);
    /** The application's initial width in pixels. */
    static final int    DEFAULT_WIDTH  = SupportProperties.instance().getInt("application.width",  MainFrame.MIN_WIDTH);
    /** The application's initial height in pixels. */
    static final int    DEFAULT_HEIGHT = SupportProperties.instance().getInt("application.height", MainFrame.MIN_HEIGHT);
    /** The application's initial palette width in pixels. */
    private static final int PALETTE_WIDTH  = SupportProperties.instance().getInt("palette.width",  250);
    /** The application's initial toolbox width in pixels. */
    private static final int TOOLBOX_WIDTH  = SupportProperties.instance().getInt("toolbox.width",  150);
    private static final String CANCEL_BUTTON_TEXT  = ResourceBundle.getBundle("UIBundle", AppInfo.locale).getString("prompt.unsavedChanges.button.cancel");
    private static final String DISCARD_BUTTON_TEXT = ResourceBundle.getBundle("UIBundle", AppInfo.locale).getString("prompt.unsavedChanges.button.discard");
    private static final String SAVE_BUTTON_TEXT    = ResourceBundle.getBundle("UIBundle", AppInfo.locale).getString("prompt.unsavedChanges.button.save");
    public static final String UNSAVED_TITLE_SUFFIX = " " + ResourceBundle.getBundle("UIBundle", AppInfo.locale).getString("title.unsaved");
    private static final String UNSAVED_MESSAGE = ResourceBundle.getBundle("UIBundle", AppInfo.locale).getString("prompt.unsavedChanges.message");
    private static final String UNSAVED_TITLE   = ResourceBundle.getBundle("UIBundle", AppInfo.locale).getString("prompt.unsavedChanges.title");
    private static final Object[] UNSAVED_OPTIONS = new String[] 
    {
        SAVE_BUTTON_TEXT, 
        DISCARD_BUTTON_TEXT, 
        CANCEL_BUTTON_TEXT
    };
    /**
     * Null on Mac, where the constructor skips setIconImages. Elsewhere it holds zero to two
     * images, whichever resources loaded.
     */
    private static List<Image> ICON_IMAGES;
    static 
    {
        // The icons loaded here appear on the taskbar and window title bar:
        if (AppInfo.isMac) {
            ICON_IMAGES = null;
        }
        else {
            // A missing resource or an unreadable image is skipped rather than added as null.
            ICON_IMAGES = new ArrayList<Image>(2);
            InputStream iconStream = null;
            // An IOException from either read ends loading, and any image already added stays in
            // the list.
            try {            
                BufferedImage img = null;
                iconStream = MainFrame.class.getClassLoader().getResourceAsStream("codex_icon_16.png");
                if (iconStream != null) {
                    img = ImageIO.read(iconStream);
                    if (img != null) ICON_IMAGES.add(img);
                    iconStream.close();
                }
                iconStream = MainFrame.class.getClassLoader().getResourceAsStream("codex_icon_32.png");
                if (iconStream != null) {
                    img = ImageIO.read(iconStream);
                    if (img != null) ICON_IMAGES.add(img);
                    iconStream.close();
                }
            }
            catch (IOException ex) {
                // Retain default icon images:
                Log.write("CodexFrame() failed to retrieve icon images.\n" + ex.getMessage() + '\n');
                if (iconStream != null) try { iconStream.close(); } catch (IOException closeEx) { }
            }
        }
    }

    /* A reference back to the multiple window container. */
    final WindowManager application;
    /** The rich text editor */
    final RichTextScrollPane editor;
    /** The application status bar. */
    final BreadcrumbBar      statusBar;
    /** The application toolbar. */
    private final MainToolBar toolBar;
    /** A collection of reusable editing actions associated with this frame's Document. */
    public final ActionRegistry actions;
    /* The File menu content corresponds to the document type of the focussed window. */
    private JMenu fileMenu = null;
    /** The collection of XML element objects from which document content can be generated. */
    private final JPanel palette;
    private final ToolboxPanel toolbox;
    /** @return The rich text editor. */
    public final RichTextScrollPane getEditor() { return this.editor; }
    /** @return The associated document's content model. */
    public final EditorPane getActiveDocument() { return this.getEditor().getDocument(); }
    /** @return The application's status bar. */
    public final BreadcrumbBar getStatusBar()   { return this.statusBar; }
    /** Toggles the document's toolbar. */
    public final void setToolBarVisible(boolean state) { toolBar.setVisible(state); }
    /** Toggles the document's toolbox. */
    public final void setToolboxVisible(boolean state) { toolbox.setVisible(state); }
    /** Toggles the document's palette. */
    public final void setPaletteVisible(boolean state) { palette.setVisible(state); }

    /** Constructs the normal application window model. */
    public MainFrame(WindowManager application, URI uri) 
    {
        this.application = application;
        this.actions = new ActionRegistry();
        // Set window attributes before initialisation:
        if (ICON_IMAGES != null) this.setIconImages(MainFrame.ICON_IMAGES);
        this.setMinimumSize(new Dimension(MIN_WIDTH, MIN_HEIGHT));
        this.setFocusable(false);
        // Closing goes through FrameWindowListener, which asks confirmClose before the
        // WindowManager closes the frame. The default close operation would bypass the
        // unsaved-changes prompt.
        this.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        this.setAutoRequestFocus(true);
        // Instantiate application UI components:
        this.statusBar = new BreadcrumbBar(this);        
        this.editor    = new RichTextScrollPane(this, uri, this.statusBar);
        // Created before the palette, whose background copies the toolbar's.
        this.toolBar 	 = new MainToolBar(this, AppInfo.locale);
        this.toolbox   = new ToolboxPanel(this,  AppInfo.locale);
        // The height is only a preferred value; BorderLayout stretches the EAST and WEST
        // components to the frame's height.
        this.toolbox.setPreferredSize(new Dimension(TOOLBOX_WIDTH, MIN_HEIGHT));
        this.palette   = PanelLoader.createPanel(this);
        this.palette.setPreferredSize(new Dimension(PALETTE_WIDTH, MIN_HEIGHT));
        this.palette.setFocusable(false);
        this.palette.setBackground(toolBar.getBackground());
        // Populate the main window's content pane:
        JPanel topPane = new JPanel(new BorderLayout());
        topPane.add(this.toolBar,   BorderLayout.NORTH);
        topPane.add(this.statusBar, BorderLayout.SOUTH);
        JPanel innerPane = new JPanel(new BorderLayout());
        innerPane.add(topPane,     BorderLayout.NORTH);
        innerPane.add(this.editor, BorderLayout.CENTER);
        this.getContentPane().add(innerPane,     BorderLayout.CENTER);
        this.getContentPane().add(this.palette,  BorderLayout.EAST);
        this.getContentPane().add(this.toolbox,  BorderLayout.WEST);
        this.editor.requestFocusInWindow();
        // Add listeners to monitor frame state changes:
        this.addWindowListener(new FrameWindowListener(this, application));
        this.addComponentListener(new FrameBoundsListener(this));
        this.addWindowStateListener(new FrameStateListener(this));
        this.addWindowFocusListener(new FrameFocusListener(this));
        // Initialise title bar:
        this.updateTitleForUri(uri, false);
    }

    /** Saves the document to the specified file and records it as recently used.
     * @return false if the save failed */
    public final boolean openFile(File file) 
    {
        // The editor reports save errors on the status bar itself. The title and the recent-files
        // list are updated even when the save fails.
        boolean saved = this.editor.openFile(file);
        this.updateTitleForUri(this.editor.getDocumentUri(), false);
        RecentFiles.instance().add(file.toURI());
        return saved;
    }

	/**
	 * Unlike openUri, this leaves the recent-files list unchanged.
	 */
	public final boolean tryOpenFile(File file)
	{
		boolean openedFile = this.editor.openFileOrReport(file);
		// loadDocument replaces the EditorPane, taking its undo listeners with it, so the frame
		// must register again. On failure this registers again on the document already shown.
		this.editor.addDocumentListener(this);
		this.updateTitleForUri(this.editor.getDocumentUri(), false);
		return openedFile;
	}

	public final boolean openContent(URI uri, String content)
	{
		boolean openedContent = this.editor.openContent(uri, content);
		this.editor.addDocumentListener(this);
		this.updateTitleForUri(this.editor.getDocumentUri(), false);
		// Recorded as recent even when parsing failed.
		RecentFiles.instance().add(uri);
		return openedContent;
	}

	public final boolean openUri(URI uri)
	{
		boolean openedUri = this.editor.openUri(uri, false);
		this.editor.addDocumentListener(this);
		this.updateTitleForUri(this.editor.getDocumentUri(), false);
		RecentFiles.instance().add(uri);
		return openedUri;
	}

	/** Does not check for unsaved changes. */
    public final void openUriAsNew(URI uri)
    {
        // The title is reset to the bare application title, as for an untitled document.
        this.editor.openUri(uri, true);
        this.editor.addDocumentListener(this);
        this.updateTitleForFile(null, false);
        // Record the URI as recently used:
        RecentFiles.instance().add(uri);
    }


	public final void openTopic(DitaType type, String id) 
	{
		// A null id opens a fresh topic without an id.
		if (id == null) {
			this.editor.openTopic(type);
		}
		else {
			this.editor.openTopicAt(type, id);
		}
		this.editor.addDocumentListener(this);
		this.updateTitleForFile(null, false);
	}


	/** {@inheritDoc} */
	@Override
	public final void onDirtyChanged(DirtyEvent event) 
	{
		// Fired by the undo history. The title gains or loses UNSAVED_TITLE_SUFFIX accordingly.
		this.updateTitleForUri(
			this.editor.getDocumentUri(), 
			event.isDirty()
		);
	}
	
	/** Resets the window title to the application title, ignoring both arguments. */
	private void updateTitleForFile(File file, boolean unsavedChanges)
	{
		// Used for untitled documents. Save is disabled and the Mac modified marker is cleared.
		String title = AppInfo.getFullTitle();
		this.setName(title);
		// Set both the component name and the title:
		this.setTitle(title);
		this.editor.getDocument().refreshActions();
		this.actions.getSaveAction().setEnabled(false);
		if (AppInfo.isMac) this.getRootPane().putClientProperty("Window.documentModified", false);
	}

	/** Updates the window title for the specified filename and modification status.*/
	private void updateTitleForUri(URI uri, boolean unsavedChanges)
	{
		String title;
		if (uri == null) {
			title = AppInfo.getFullTitle();
		}
		else {
			// Only the last path segment is shown. For example, file:/docs/intro.dita becomes
			// "intro.dita - " followed by the application name outside Mac.
			File file = new File(uri.getPath());
			title = file.getName();
			// Outside Mac OS, append the application name:
			if (!AppInfo.isMac) title += " - " + AppInfo.getAppName();
			
		}
		if (unsavedChanges) {
			title += MainFrame.UNSAVED_TITLE_SUFFIX;
		}
		this.setName(title);
		// Set both the component name and the title:
		this.setTitle(title);
		// Update related menu items:
		this.editor.getDocument().refreshActions();
		// Save is enabled only while there are unsaved changes.
		this.actions.getSaveAction().setEnabled(unsavedChanges);
		// On Mac OS, a modified indicator follows:
		if (AppInfo.isMac) this.getRootPane().putClientProperty("Window.documentModified", unsavedChanges);
	}

    /** @return true if a save prompt is needed to avoid data loss. */
    public final boolean hasUnsavedChanges()
    {
        EditorPane document = this.getActiveDocument();
        // "Unsaved" means the undo history has moved since the last save; no content comparison is made.
        return document.interaction.getUndoManager().isModified();
    }
    
    /** @return true if the document can be closed without data loss. */
    public final boolean confirmClose()
    {
        if (this.hasUnsavedChanges()) 
        {
            // Bring the corresponding message to the foreground:
            this.toFront();
            // YES, NO and CANCEL map to indices 0, 1 and 2 of UNSAVED_OPTIONS, so the array order
            // must stay Save, Discard, Cancel.
            int response = JOptionPane.showOptionDialog(
                this, 
                UNSAVED_MESSAGE, 
                UNSAVED_TITLE,
                JOptionPane.YES_NO_CANCEL_OPTION,
                JOptionPane.WARNING_MESSAGE, 
                null, // No icon 
                MainFrame.UNSAVED_OPTIONS,
                MainFrame.SAVE_BUTTON_TEXT  // Defaults to Save
            );
            // Saving goes through Save, which asks for a file only when there is none. Cancelling
            // its dialog also cancels the close.
            if (response == JOptionPane.YES_OPTION) {
                SaveAsAction saveAsAction = (SaveAsAction) actions.getSaveAction();
                saveAsAction.saveAs(this);
                if (saveAsAction.isCancelled()) return false;
                return true;
            }
            else if (response == JOptionPane.NO_OPTION) {
                return true;
            }
            else { // Cancelled or dialog closed
                // Also covers CLOSED_OPTION (-1), returned when the dialog is dismissed.
                return false;
            }
        }
        return true;
    }
    /** Restores the frame if iconified and focuses the editor. */
    @Override
    public void requestFocus()
    {
        // Clears only the iconified bit, so a maximised window comes back maximised.
        if ((this.getExtendedState() & JFrame.ICONIFIED) == JFrame.ICONIFIED) this.setExtendedState(this.getExtendedState() & ~JFrame.ICONIFIED);
        this.editor.requestFocus();
    }

    /** Sets the File menu according to the type of Document in focus. */
    public final void setMenu(JMenu fileMenu) 
    {
        // Synchronised on the frame, so the remove-then-add sequence does not interleave with
        // another replacement.
        synchronized(this) 
        {
            // Replace the current File menu:
            if (this.fileMenu != null && this.fileMenu.getParent() != null) this.fileMenu.getParent().remove(this.fileMenu);
            this.fileMenu = fileMenu;
            // Without a menu bar the menu is only remembered, not shown.
            JMenuBar menubar = this.getJMenuBar(); 
            if (menubar != null) {
                // Inserted before the last two menus. For example, with 5 menus it goes at index
                // 3.
                menubar.add(fileMenu, menubar.getMenuCount() - 2);
                menubar.revalidate();
            }
        }
    }
}
