/*
 * Starts creating a new map or topic, chosen by a flag at construction. Labels and optional
 * accelerators come from ActionsBundle in the static block. actionPerformed gets the window from
 * the event source, and createFile asks that window to confirm closing before it hands off to a
 * NewFileWorker, which runs the wizard and builds the document.
 */
package ca.melrara.actions;

import ca.melrara.menu.DocumentMenuItem;
import ca.melrara.plugin.AppInfo;
import ca.melrara.ui.ToolButton;
import ca.melrara.ui.ToolboxButton;
import ca.melrara.window.MainFrame;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

public final class NewFileAction extends AbstractAction {
	public static final String newMapLabel;
	public static final String newTopicLabel;
	private static final KeyStroke newMapAccelerator;
	private static final KeyStroke newTopicAccelerator;
	
	static {
		ResourceBundle actionsBundle = ResourceBundle.getBundle("ActionsBundle", AppInfo.locale);
		newMapLabel = actionsBundle.getString("file.newMap.label");
		newTopicLabel = actionsBundle.getString("file.newTopic.label");
		
		String accelerator = null;
		// A missing key throws, and the exception is swallowed so that the new-map action simply
		// has no shortcut.
		try {accelerator = actionsBundle.getString("file.newMap.accelerator");} catch (Exception e) {}
		newMapAccelerator = (accelerator == null || accelerator.length() == 0 )? null: KeyStroke.getKeyStroke(
				accelerator.charAt(0), Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
		
		accelerator = null;
		try {accelerator = actionsBundle.getString("file.newTopic.accelerator");} catch (Exception e) {}
		newTopicAccelerator = (accelerator == null || accelerator.length() == 0 )? null: KeyStroke.getKeyStroke(
				accelerator.charAt(0), Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
	}
	
	/**
	 * NewFileWorker reads this flag to choose between the map and topic wizards, which is why it
	 * has package access.
	 */
	final boolean newMap;
	
	public NewFileAction(boolean newMap) {
		super(newMap ? newMapLabel: newTopicLabel);
		this.newMap = newMap;
		// ACCELERATOR_KEY is set only when a shortcut was configured for the chosen kind.
		if (newMap && newMapAccelerator != null)
			putValue(ACCELERATOR_KEY, newMapAccelerator);
		else if (!newMap && newTopicAccelerator != null)
			putValue(ACCELERATOR_KEY, newTopicAccelerator);
	}
	
	@Override
	public final void actionPerformed(ActionEvent evt) {
		Object source = evt.getSource();
		if (source instanceof DocumentMenuItem)
			createFile(((DocumentMenuItem) source).getDocument());
		else if (source instanceof ToolButton)
			createFile(((ToolButton) source).getApp());
		else if (source instanceof ToolboxButton)
			createFile(((ToolboxButton) source).getApp());
	}
	
	public final void createFile(MainFrame window) {
		if (window == null)
			return;
		// A false answer from confirmClose stops here and leaves the current document as it is.
		if (!window.confirmClose())
			return;
		// A new worker is made for each call because a SwingWorker can run only once.
		new NewFileWorker(this, window).execute();
	}
}
