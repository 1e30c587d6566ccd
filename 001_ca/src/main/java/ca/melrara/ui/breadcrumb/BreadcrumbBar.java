/*
 * Shows either a clickable path of nodes or an error message in a bar fixed at 25 pixels high.
 * setPath rebuilds the labels, mapping each one to its node in labelElements for the mouse
 * handler, unless a message was shown within the last five seconds. showMessage replaces the path
 * with an icon and text, and a null message restores the path. hideOverflow hides components from
 * the left when the path is too wide; it runs after each rebuild and whenever an ancestor is
 * resized.
 */
package ca.melrara.ui.breadcrumb;

import ca.melrara.editor.TransferFlowLoader;
import ca.melrara.plugin.SupportProperties;
import ca.melrara.richtext.block.Node2;
import ca.melrara.window.MainFrame;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.SystemColor;
import java.awt.event.MouseAdapter;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Bar that shows a path of nodes, each of which can be clicked, hovered or
 * held for a popup, or an error message in place of the path.
 */
public final class BreadcrumbBar 
extends JPanel
{
	private static final Color foreground = SystemColor.windowText;

	private static final Image errorIcon = TransferFlowLoader.loadImage( "ui/statusbar/error.png" );

	/**
	 * Width of the padding fillers at each end, taken from the editor's left padding setting
	 * (default 10); the height is 1.
	 */
	private static final Dimension spacerSize = new Dimension( SupportProperties.instance().getInt( "richtexteditor.paddingLeft", 10 ), 1 );
	
	/**
	 * Maps each path label to its node so mouse events can find the node; rebuild clears and
	 * refills it.
	 */
	final Map< JLabel, Node2 > labelElements = new HashMap< JLabel, Node2 >( 10 );

	private final MouseAdapter mouseHandler;

	private final JLabel ellipsisLabel;

	private final JLabel iconLabel = new JLabel( new ImageIcon( errorIcon ) );

	private final JLabel messageLabel = new JLabel();

	/**
	 * Time of the last shown message in epoch milliseconds; 0 means setPath is not blocked.
	 */
	private long lastMessageTime = 0;

	private String message = null;

	private Node2[] path = null;
	
	public BreadcrumbBar( MainFrame app )
	{
		super();
		
		this.setFocusable( false );
		
		setLayout( new BoxLayout( this, BoxLayout.LINE_AXIS ) );
	
		// The popup opens once, 125 ms after a press held on a path label.
		PopupTimer popupTimer = new PopupTimer( app, 125 );
		
		popupTimer.setRepeats( false );
		
		ellipsisLabel = new JLabel( "... " );
		ellipsisLabel.setForeground( foreground );
		
		// Resizing any ancestor re-runs hideOverflow, so the path adapts when the window changes
		// size.
		this.addHierarchyBoundsListener( new ResizeListener( this ) );

		mouseHandler = new PathMouseHandler( this, popupTimer, app );
	}

	public final void setSize( Dimension d )
	{
		// The height is forced to 25 whatever height is requested.
		super.setSize( d.width, 25 );
	}
	
	public final Dimension getPreferredSize()
	{
		// The preferred width is the current width, so hideOverflow compares the summed component
		// widths with the bar's actual width.
		return new Dimension( this.getWidth(), 25 );
	}
	
	public final void setPath( Node2[] path )
	{
		// Don't interrupt the path error message if its not gone.
		if( System.currentTimeMillis() - lastMessageTime < 5000 ) return;
		
		this.path = path;
		
		this.rebuild();
	}
	
	public final void showMessage( String message )
	{
		this.message = message;
		
		this.removeAll();
		
		// A null message clears the stored message and shows the last stored path again.
		if( message == null )
		{
			this.rebuild();

			return;
		}
		else
		{
			this.removeAll();
			
			// Left padding
			add( new Box.Filler( spacerSize, spacerSize, spacerSize ) );
			add( iconLabel );

			messageLabel.setText( message );
			messageLabel.setToolTipText( message );
			messageLabel.setForeground( foreground );
			
			add( messageLabel );

			repaint();
			revalidate();

			// Stamping the time starts the five-second window during which setPath ignores new
			// paths.
			lastMessageTime = System.currentTimeMillis();
		}
	}

	public final void doLayout()
	{
		super.doLayout();
		
		// The message is cut one character at a time, with "..." appended, until its width is
		// under the bar width minus the icon and both paddings. For example, a 400-pixel bar with
		// a 16-pixel icon and padding of 10 gives a limit of 364. The loop stops at end 0 even if
		// the text is still too wide.
		if( message != null )
		{
			// Truncate the message
			Dimension appSize = this.getSize();
			int iconWidth = iconLabel.getPreferredSize().width;
			int maxWidth = appSize.width - iconWidth - (spacerSize.width << 1);
			
			int end = message.length() - 3;
			
			while( end > 0 && messageLabel.getPreferredSize().width >= maxWidth )
			{
				messageLabel.setText( message.substring( 0, --end ) + "..." );
			}
		}
	}
	
	/**
	 * Empties the bar and the map. For a non-null path it then adds the left filler, the ellipsis,
	 * node labels separated by " > " labels, and the right filler. A null path leaves the bar
	 * empty.
	 */
	private void rebuild()
	{
		this.removeAll();
		
		labelElements.clear();
		
		if( path != null ) 
		{
			// Left padding
			add( new Box.Filler( spacerSize, spacerSize, spacerSize ) );
			add( ellipsisLabel );

			for( Node2 element : path )
			{
				// The map is empty only before the first node, so separators go between nodes and
				// never before the first one.
				if( ! labelElements.isEmpty() )
				{
					JLabel gt = new JLabel( " > " );
					gt.setForeground( foreground );
					add( gt );
				}
				
				JLabel pathElement = new JLabel( element.getResolvedName() );
				pathElement.setForeground( foreground );
				pathElement.addMouseListener( mouseHandler );
				
				add( pathElement );
				
				labelElements.put( pathElement, element );
			}
			
			// Right padding
			add( new Box.Filler( spacerSize, spacerSize, spacerSize ) );
		}
		
		this.hideOverflow();
	}
	
	final void hideOverflow() 
	{
		// Every component is made visible again first, so a wider bar can show what an earlier
		// pass hid.
		int preferredWidth = 0;
		
		for( Component component : getComponents() ) 
		{
			preferredWidth += component.getPreferredSize().width;
			
			component.setVisible( true );
		}
		
		// We only need to bother with all this if the preferred width is greater than the actual width
		Dimension actualSize = this.getPreferredSize();
		
		// When everything fits, the ellipsis is hidden, since it only marks a cut path.
		if( preferredWidth <= actualSize.width ) 
		{
			// Make sure the ellipsis is not visible (it was just set visible earlier)
			ellipsisLabel.setVisible( false );
		}
		else
		{
			// Start hiding stuff
			Component[] components = getComponents();
			int size = preferredWidth;
			
			// Index 0 is the left filler and index 1 the ellipsis, and both stay visible. Hiding
			// starts at the first node label and moves right, so the leftmost parts of the path go
			// first, until the remaining width fits. For example, 500 pixels of content in a
			// 400-pixel bar hides components from index 2 until at least 100 pixels are gone.
			int index = 2;
			
			// Do not hide the left spacer and the left ellipsis.
			while( index < components.length && size > actualSize.width )
			{
				Component component = components[index];
				size -= component.getPreferredSize().width;
				component.setVisible( false );
				++index;
			}
		}
		
		this.repaint();
		this.revalidate();
	}
}
