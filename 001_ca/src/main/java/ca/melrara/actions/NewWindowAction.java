/*
 * Menu action that asks Codex.findWindow(null) for a window each time it fires. Its label is the
 * application name filled into a localized pattern, and its accelerator is optional.
 */
package ca.melrara.actions;

import ca.melrara.Codex;
import ca.melrara.plugin.AppInfo;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

public final class NewWindowAction extends AbstractAction {
	private static final String newWindowLabel;
	private static final KeyStroke newWindowAccelerator;
	
	static {
		MessageFormat formatter;
		String[] arguments = new String[1];
		ResourceBundle actionsBundle = ResourceBundle.getBundle("ActionsBundle", AppInfo.locale);
		// The single argument fills placeholder {0} of the window.new.label pattern; for example,
		// "New {0} Window" with the name "Editor" gives "New Editor Window".
		arguments[0] = AppInfo.getAppName();
		(formatter = new MessageFormat("")).applyPattern(actionsBundle.getString("window.new.label"));
		newWindowLabel = formatter.format(arguments);
		
		String accelerator = null;
		try {accelerator = actionsBundle.getString("window.new.accelerator");} catch (Exception e) {}
		newWindowAccelerator = (accelerator == null || accelerator.length() == 0 )? null: KeyStroke.getKeyStroke(
				accelerator.charAt(0), Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
	}
	
	public NewWindowAction() {
		super(newWindowLabel);
		if (newWindowAccelerator != null)
			putValue(ACCELERATOR_KEY, newWindowAccelerator);
	}
	
	@Override
	public final void actionPerformed(ActionEvent e) {
		// The returned window is discarded, and unlike the file actions the event source is never
		// looked at.
		Codex.findWindow(null);
	}
}
