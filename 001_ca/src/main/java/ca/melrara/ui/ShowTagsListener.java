/*
 * Copies the show-tags action's selected state onto the tool bar button whenever the
 * SwingSelectedKey property changes; other property changes are ignored.
 */
package ca.melrara.ui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class ShowTagsListener 
implements PropertyChangeListener
{
	private MainToolBar owner;

	ShowTagsListener( MainToolBar owner )
	{
		this.owner = owner;
	}
	
	public final void propertyChange( PropertyChangeEvent evt )
	{
		if( evt.getPropertyName().equals( "SwingSelectedKey" ) )
		{
			this.owner.showTagsButton.setSelected( (Boolean)evt.getNewValue() );
		}
	}
}
