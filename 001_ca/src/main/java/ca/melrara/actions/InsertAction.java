/*
 * Opens InsertElementDialog for the active document of the window that fired the event. It passes
 * the document's editor, its start node and a snapshot of the current selection. One class backs
 * two entries: the constructor argument chooses between the "insert.insert.label" and
 * "context.insert.label" texts, and both share one accelerator.
 */
package ca.melrara.actions;

import ca.melrara.attributeeditor.InsertElementDialog;
import ca.melrara.editor.ContentEditor;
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

public final class InsertAction extends AbstractAction
{		
	private static final String label;
	private static final String contextLabel;
	private static final KeyStroke accelerator;
	
	static
	{
		ResourceBundle bundle = ResourceBundle.getBundle("ActionsBundle", AppInfo.locale);
		
		MessageFormat format = new MessageFormat("");

		String appName = AppInfo.getAppName();
		
		String pattern = bundle.getString("insert.insert.label");
		format.applyPattern(pattern);
		label = format.format(new String[] { appName });
		
		// The same MessageFormat is reused, and applyPattern replaces the previous pattern, so
		// both labels get the application name in {0}.
		pattern = bundle.getString("context.insert.label");
		format.applyPattern(pattern);
		contextLabel = format.format(new String[] { appName });

		String key = null;
		try
		{
			key = bundle.getString("insert.insert.accelerator");
		}
		catch (Exception ex) { }
		
		accelerator = (key == null || key.length() == 0 ? null : KeyStroke.getKeyStroke(key.charAt(0), Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
	}
	
	public InsertAction(boolean inContext)
	{
		// inContext only picks the label; the behaviour is the same either way.
		super(inContext ? contextLabel : label);

		if (accelerator != null)
			putValue(ACCELERATOR_KEY, accelerator);
	}
	

	@Override
	public final void actionPerformed(ActionEvent event)
	{
		Object source = event.getSource();
		
		if (source instanceof DocumentMenuItem)
		{
			MainFrame frame = ((DocumentMenuItem)source).getDocument();
			
			insertSelection(frame);
		}
		else if (source instanceof ToolButton)
		{
			MainFrame frame = ((ToolButton)source).getApp();
			
			insertSelection(frame);
		}
		else if (source instanceof ToolboxButton)
		{
			MainFrame frame = ((ToolboxButton)source).getApp();
			
			insertSelection(frame);
		}
	}


	private static void insertSelection(MainFrame frame)
	{
		// If the event source yields a null window, the command ends with no dialog.
		if (frame == null)
			return;
		
		ContentEditor editor = frame.getActiveDocument().interaction;

		// createSnapshot is called here, when the command runs, and the dialog receives that
		// snapshot together with the editor's start node.
		InsertElementDialog.showInsert(frame, editor, editor.getStartNode(), editor.createSnapshot());
	}
}
