/*
 * Quits the application only after every open window agrees to close. Each MainFrame from
 * Codex.getWindows() is asked in turn, and the first refusal stops the loop before anything exits.
 */
package ca.melrara.actions;

import ca.melrara.Codex;
import ca.melrara.plugin.AppInfo;
import ca.melrara.window.MainFrame;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

public final class ExitAction extends AbstractAction
{
	private static final String label;
	private static final KeyStroke accelerator;
	
	static
	{
		ResourceBundle bundle = ResourceBundle.getBundle("ActionsBundle", AppInfo.locale);
		
		MessageFormat format = new MessageFormat("");

		String appName = AppInfo.getAppName();
		
		String pattern = bundle.getString("file.exit.label");
		format.applyPattern(pattern);
		label = format.format(new String[] { appName });
		
		String key = null;
		try
		{
			key = bundle.getString("file.exit.accelerator");
		}
		catch (Exception ex) { }
		
		// No shortcut is registered when the accelerator key is absent or empty.
		accelerator = (key == null || key.length() == 0 ? null : KeyStroke.getKeyStroke(key.charAt(0), Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
	}
	
	public ExitAction()
	{
		super(label);

		if (accelerator != null)
			putValue(ACCELERATOR_KEY, accelerator);
	}
	

	@Override
	public final void actionPerformed(ActionEvent event)
	{
		for (MainFrame window : Codex.getWindows())
		{
			// Windows after a refusing one are never asked. With no windows at all, the loop is
			// skipped and the process exits at once.
			if (!window.confirmClose())
				return;
		}

		System.exit(0);
	}

}
