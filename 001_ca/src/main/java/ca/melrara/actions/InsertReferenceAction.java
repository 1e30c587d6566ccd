/*
 * Resolves the MainFrame behind a menu item, tool button or toolbox button and opens
 * InsertReferenceDialog for it. The label and accelerator come from ActionsBundle once, at class
 * load.
 */
package ca.melrara.actions;

import ca.melrara.attributeeditor.InsertReferenceDialog;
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

public final class InsertReferenceAction extends AbstractAction
{		
	private static final String label;
	private static final KeyStroke accelerator;
	
	static
	{
		ResourceBundle bundle = ResourceBundle.getBundle("ActionsBundle", AppInfo.locale);
		
		MessageFormat format = new MessageFormat("");

		String appName = AppInfo.getAppName();
		
		String pattern = bundle.getString("insert.reference.label");
		format.applyPattern(pattern);
		// {0} in the "insert.reference.label" pattern becomes the application name.
		label = format.format(new String[] { appName });
		
		String key = null;
		try
		{
			key = bundle.getString("insert.reference.accelerator");
		}
		catch (Exception ex) { }
		
		// An absent or empty accelerator value leaves the action without a shortcut. Otherwise its
		// first character is used as a key code held with the menu-shortcut modifier.
		accelerator = (key == null || key.length() == 0 ? null : KeyStroke.getKeyStroke(key.charAt(0), Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
	}
	
	public InsertReferenceAction()
	{
		super(label);

		if (accelerator != null)
			putValue(ACCELERATOR_KEY, accelerator);
	}
	

	@Override
	public final void actionPerformed(ActionEvent event)
	{
		Object source = event.getSource();
		
		// A source of any other type leaves the event unhandled.
		if (source instanceof DocumentMenuItem)
		{
			MainFrame frame = ((DocumentMenuItem)source).getDocument();
			
			insertReference(frame);
		}
		else if (source instanceof ToolButton)
		{
			MainFrame frame = ((ToolButton)source).getApp();
			
			insertReference(frame);
		}
		else if (source instanceof ToolboxButton)
		{
			MainFrame frame = ((ToolboxButton)source).getApp();
			
			insertReference(frame);
		}
	}

	
	private static void insertReference(MainFrame frame)
	{
		// If the event source yields no frame, nothing is shown.
		if (frame == null)
			return;
		
		InsertReferenceDialog.show(frame);
	}

}
