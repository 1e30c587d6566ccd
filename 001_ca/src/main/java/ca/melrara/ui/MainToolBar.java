/*
 * Builds the main window's Swing tool bar from registered actions, loading icons for each button
 * state from ui/toolbar. Undo and redo each get a Swing timer. Pressing either button starts its
 * timer, each tick fires the button's listeners again and shortens the delay, and release stops
 * the timer. Cut, copy and paste buttons are routed by action command instead of holding their
 * action. The show-tags button mirrors the action's selected state through a property listener.
 */
package ca.melrara.ui;

import ca.melrara.actions.ActionRegistry;
import ca.melrara.editor.TransferFlowLoader;
import ca.melrara.plugin.SupportProperties;
import ca.melrara.window.MainFrame;

import java.awt.Image;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JToolBar;
import javax.swing.Timer;
import javax.swing.border.Border;

/**
 * The toolbar for the main application window.  The main toolbar has the new topic, new map,
 * open, save, undo, redo, cut, copy, paste, show tags and help buttons.
 */
public final class MainToolBar
extends JToolBar
{
	/**
	 * Starting delay in milliseconds between repeats while undo or redo is held, and the delay
	 * each press resets the timer to; read once at class load, default 250.
	 */
	static final int repeatTimeMax = SupportProperties.instance().getInt( "button.repeatTime.max", 250 );

	/**
	 * A tick shortens the delay only while it is above this value (default 50), so the delay
	 * settles at or just below it.
	 */
	static final int repeatTimeMin = SupportProperties.instance().getInt( "button.repeatTime.min", 50 );

	/**
	 * Multiplier applied to the delay on each tick; with the defaults the delay goes 250, 237,
	 * 225, 213 ms, the int cast truncating each product.
	 */
	static final float speedUpFactor = SupportProperties.instance().getFloat( "button.speedUpFactor", 0.95f );
	
	private final JButton openButton;
	private final JButton saveButton;
	/**
	 * Package-visible so the undo repeater can fire this button's listeners.
	 */
	final JButton undoButton;
	final JButton redoButton;
	private final JButton cutButton;
	private final JButton copyButton;
	private final JButton pasteButton;
	/**
	 * Package-visible so ShowTagsListener can update its selected state.
	 */
	final JButton showTagsButton;
	private final JButton helpButton;
	private final JButton newTopicButton;
	private final JButton newMapButton;
	
	public MainToolBar( MainFrame app, Locale l )
	{
		// Initialize the superclass.
    	super();

    	// The tool bar cannot be dragged out and does not take keyboard focus itself.
    	this.setFloatable( false );

    	this.setFocusable( false );
    	
    	// Load bundle for text items.
    	ActionRegistry actions = app.actions;
    	// The bundle supplies the cut, copy and paste tooltips, since those buttons have no action
    	// to take a name from.
    	ResourceBundle bundle = ResourceBundle.getBundle( "MenuBundle", l );

    	newTopicButton = this.createButton( app, "NewTopic", actions.getNewTopicAction() );
        this.add( newTopicButton );
        
        newMapButton = this.createButton( app, "NewMap", actions.getNewMapAction() );
        this.add( newMapButton );
        
    	openButton = this.createButton( app, "Open", actions.getOpenFileAction() );
        this.add( openButton );

        saveButton = this.createButton( app, "Save", actions.getSaveAction() );
        this.add( saveButton );

        this.addSeparator();
		
        undoButton = this.createButton( app, "Undo", actions.getUndoAction() );
        this.add( undoButton );
        
        redoButton = this.createButton( app, "Redo", actions.getRedoAction() );
        this.add( redoButton );

        // The timer is created without a listener and the repeater is added afterwards, because
        // the repeater needs the timer itself.
        Timer timer = new Timer( repeatTimeMax, null );
        timer.addActionListener( new UndoRepeater( this, timer ) );
        
        // Press resets the delay and starts the timer, and release stops it, so repeats run only
        // while the mouse is held.
        undoButton.addMouseListener( new UndoPressHandler( this, timer ) );
        
        // Redo gets its own timer, so holding one button never changes the other's repeat speed.
        Timer timer1 = new Timer( repeatTimeMax, null );
        timer1.addActionListener( new RedoRepeater( this, timer1 ) );
        
        redoButton.addMouseListener( new RedoPressHandler( this, timer1 ) );
        
        this.addSeparator();
        
    	// Only the action's name is passed; ToolButton sets it as the action command and adds an
    	// ActionCommandListener for the application.
    	cutButton = this.createTextButton( app, "Cut", (String)actions.getCutAction().getValue( Action.NAME ), bundle.getString( "edit.submenu.cut.name" ) );
        this.add( cutButton );

        copyButton = this.createTextButton( app, "Copy", (String)actions.getCopyAction().getValue( Action.NAME ), bundle.getString( "edit.submenu.copy.name" ) );
        this.add( copyButton );

        pasteButton = this.createTextButton( app, "Paste", (String)actions.getPasteAction().getValue( Action.NAME ), bundle.getString( "edit.submenu.paste.name" ) );
        this.add( pasteButton );
        
        this.addSeparator();
        
        Action showTagsAction = actions.getShowTagsAction();
        
        showTagsButton = this.createButton( app, "ShowTags", showTagsAction );
        this.add( showTagsButton );
        
        // Reads the initial selected state under the key string Swing uses for
        // Action.SELECTED_KEY; a missing or non-Boolean value leaves the button unselected.
        Object state = showTagsAction.getValue( "SwingSelectedKey" );
        
        if( state instanceof Boolean )
        {
        	showTagsButton.setSelected( (Boolean)state );
        }
        
        // Later changes to the action's selected state are copied to the button by
        // ShowTagsListener.
        showTagsAction.addPropertyChangeListener( new ShowTagsListener( this ) );

        this.addSeparator();

        helpButton = this.createButton( app, "Help", actions.getHelpAction() );
        this.add( helpButton );
	}

	/**
	 * Builds an icon-only button bound to the action; a missing icon file gives a null icon, and a
	 * missing selected icon is skipped rather than set. The text is cleared because a button built
	 * from an action shows the action's name, which is moved to the tooltip instead.
	 */
	private JButton createButton( MainFrame app, String iconName, Action action )
	{
		Border border = BorderFactory.createEmptyBorder();

		// Load the state icons.
		JButton button = new ToolButton( app, action );
		button.setIcon( loadIcon( iconName, "Up" ) );
		button.setPressedIcon( loadIcon( iconName, "Down" ) );
		button.setDisabledIcon( loadIcon( iconName, "Disabled" ) ); 
		button.setRolloverIcon( loadIcon( iconName, "Over" ) );
		
		ImageIcon icon = loadIcon( iconName, "Selected" );
		
		if( icon != null )
		{
			button.setSelectedIcon( icon );
		}
		
		button.setText( "" ); 
		button.setBorder( border );
		button.setToolTipText( (String)action.getValue( Action.NAME ) );
		
		return button;
    }

	/**
	 * Like createButton, but without an action: the button fires by action command, its tooltip
	 * comes from the bundle and no selected icon is loaded.
	 */
	private JButton createTextButton( MainFrame app, String iconName, String actionCommand, String tooltip )
	{
		Border border = BorderFactory.createEmptyBorder();

		// Load the state icons.
		JButton button = new ToolButton( app, actionCommand );
		button.setIcon( loadIcon( iconName, "Up" ) );
		button.setPressedIcon( loadIcon( iconName, "Down" ) );
		button.setDisabledIcon( loadIcon( iconName, "Disabled" ) ); 
		button.setRolloverIcon( loadIcon( iconName, "Over" ) );
		
		button.setText( "" ); 
		button.setBorder( border );
		button.setToolTipText( tooltip );
		
		return button;
    }

	/**
	 * Loads ui/toolbar/<name>_<state>.png; for example, Undo and Down give
	 * ui/toolbar/Undo_Down.png. Returns null when the loader finds no image.
	 */
	private static ImageIcon loadIcon( String iconName, String state )
	{
		Image image = TransferFlowLoader.loadImage( "ui/toolbar/" + iconName + "_" + state + ".png" );
		
		if( image == null )
		{
			return null;
		}
		else
		{
			return new ImageIcon( image );
		}
	}
}
