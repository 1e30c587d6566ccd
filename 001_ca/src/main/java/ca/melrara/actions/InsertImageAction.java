/*
 * Resolves the MainFrame behind a menu item, tool button or toolbox button and opens
 * InsertImageDialog for it.
 */
package ca.melrara.actions;

import ca.melrara.attributeeditor.InsertImageDialog;
import ca.melrara.menu.DocumentMenuItem;
import ca.melrara.ui.ToolButton;
import ca.melrara.ui.ToolboxButton;
import ca.melrara.plugin.AppInfo;
import ca.melrara.window.MainFrame;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

public final class InsertImageAction extends AbstractAction
{		
	private static final String label;
	private static final KeyStroke accelerator;
	
	static
	{
		// The label and shortcut are fixed at class load from ActionsBundle, and the label
		// pattern's {0} receives the application name.
		ResourceBundle bundle = ResourceBundle.getBundle("ActionsBundle", AppInfo.locale);
		
		MessageFormat format = new MessageFormat("");

		String appName = AppInfo.getAppName();
		
		String pattern = bundle.getString("insert.image.label");
		format.applyPattern(pattern);
		label = format.format(new String[] { appName });
		
		String key = null;
		try
		{
			// A missing key throws MissingResourceException, which is caught, so the action simply
			// has no shortcut.
			key = bundle.getString("insert.image.accelerator");
		}
		catch (Exception ex) { }
		
		// The value's first character is used as a key code with the platform menu-shortcut
		// modifier.
		accelerator = (key == null || key.length() == 0 ? null : KeyStroke.getKeyStroke(key.charAt(0), Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
	}
	
	public InsertImageAction()
	{
		super(label);

		if (accelerator != null)
			putValue(ACCELERATOR_KEY, accelerator);
	}
	

	@Override
	public final void actionPerformed(ActionEvent event)
	{
		Object source = event.getSource();
		
		// Events from other source types do nothing.
		if (source instanceof DocumentMenuItem)
		{
			MainFrame frame = ((DocumentMenuItem)source).getDocument();
			
			insertImage(frame);
		}
		else if (source instanceof ToolButton)
		{
			MainFrame frame = ((ToolButton)source).getApp();
			
			insertImage(frame);
		}
		else if (source instanceof ToolboxButton)
		{
			MainFrame frame = ((ToolboxButton)source).getApp();
			
			insertImage(frame);
		}
	}


	private static void insertImage(MainFrame frame)
	{
		// A null frame ends the command before any dialog opens.
		if (frame == null)
			return;
		
		InsertImageDialog.show(frame);
	}
	
}
