/*
 * Menu action for one node. Its label is the node's resolved name, or a quoted preview for a text
 * box, and choosing it selects that node's range in the active document.
 */
package ca.melrara.ui.breadcrumb;

import ca.melrara.richtext.block.Node2;
import ca.melrara.richtext.block.TextBox;
import ca.melrara.window.MainFrame;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class ElementAction extends AbstractAction
{
	final Node2 element;
	private final MainFrame app;
	
	public ElementAction( MainFrame app, Node2 element )
	{
		super( labelFor( element ) );
		
		this.element = element;
		this.app = app;
	}
	
	private static String labelFor( Node2 element )
	{
		if( element instanceof TextBox )
		{
			TextBox textBox = (TextBox)element;
			
			if( textBox.isBlank() )
			{
				return "text";
			}
			else
			{
				String text = textBox.getText();
				
				// A blank text box is labelled "text". Texts up to 9 characters are quoted whole,
				// and longer ones keep their first 9 characters and end with an ellipsis, so Hello
				// world becomes "Hello wor…".
				if( text.length() < 10 )
				{
					return '\"' + text + '\"';
				}
				else
				{
					return '\"' + text.substring( 0, 9 ) + "\u2026\"";
				}
			}
		}
		else
		{
			return element.getResolvedName();
		}
	}
	
	public final void actionPerformed( ActionEvent e ) {
		app.getActiveDocument().interaction.selectNodeRange( element );
	}
}
