package ca.melrara.actions;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.KeyStroke;

import ca.melrara.attributeeditor.AboutDialog;
import ca.melrara.menu.DocumentMenuItem;
import ca.melrara.plugin.AppInfo;
import ca.melrara.window.MainFrame;

/**
 * Shows the About dialog, parented to the document frame when the event comes from a
 * DocumentMenuItem.
 */
public final class AboutAction extends AbstractAction {

	/** About label */
	private static final String aboutLabel;

	/** About accelerator */
	private static final KeyStroke aboutAccelerator;
	
	// compute action label and accelerator
	static {
		// load text and labels
		final ResourceBundle resources = ResourceBundle.getBundle("ActionsBundle", AppInfo.locale);
		
		// format about label, add app name
		final MessageFormat format = new MessageFormat("");
		// Formatted once at class load with the app name as {0}; a literal apostrophe in the
		// pattern must be doubled.
		format.applyPattern(resources.getString("help.about.label"));
		final String[] arguments = new String[] { AppInfo.getAppName() };
		aboutLabel = format.format(arguments);

		// load about accelerator
		String accelerator = null;
		try {
			accelerator = resources.getString("help.about.accelerator");
		} catch (final Exception e) {
			accelerator = null;
		}		
		
		// compute about accelerator, add appropriate menu modifier
		aboutAccelerator = ((accelerator == null) || (accelerator.length() == 0)) ? null : KeyStroke.getKeyStroke(accelerator.charAt(0), Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
	}
	
	/**
	 * Enabled by default; the shortcut is bound only when the bundle gives a non-empty value.
	 */
	public AboutAction() {
		// initialize
		super(aboutLabel);
		
		// make sure shortcut was loaded
		if (aboutAccelerator != null) {
			// link shortcut to action
			putValue(Action.ACCELERATOR_KEY, aboutAccelerator);
		}
	}
	
	@Override
	public final void actionPerformed(final ActionEvent e) {
		// select parent
		MainFrame parent = null;
		DocumentMenuItem menuItem;
		// A null event or a null source shows the dialog with a null parent.
		if ((e != null) && (e.getSource() instanceof DocumentMenuItem) && ((menuItem = (DocumentMenuItem) e.getSource()) != null)) {
			// link parent
			parent = menuItem.getDocument();
		}

		// display about dialog
		AboutDialog.showAbout(parent);
	}
}
