/*
 * Reopens one remembered URI, fixed at construction, along the same paths as the open-file action.
 * The constructor builds the menu label from the last path segment, adds a localized remote marker
 * when the scheme isn't file, and can bind menu-modifier plus 0. openUri confirms closing, routes
 * the URI to the applet frame holder or to the window, and saves the parent folder for later open
 * dialogs.
 */
package ca.melrara.actions;

import ca.melrara.Codex;
import ca.melrara.menu.DocumentMenuItem;
import ca.melrara.plugin.AppInfo;
import ca.melrara.ui.ToolButton;
import ca.melrara.ui.ToolboxButton;
import ca.melrara.window.MainFrame;
import ca.melrara.window.RichTextScrollPane;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.net.URI;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

public final class OpenRecentAction extends AbstractAction {
	private final URI uri;
	
	public OpenRecentAction(URI url, boolean hasAccelerator) {
		// The caller decides which item gets the 0 shortcut; every instance built with true binds
		// the same key.
		if (hasAccelerator)
			putValue(AbstractAction.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_0,
					Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		this.uri = url;
		// The label comes from the last path segment, so file:/home/u/docs/a.dita gives "a.dita".
		String path = url.getPath();
		File file = new File(path);
		StringBuilder visibleName = new StringBuilder(file.getName());
		String protocol = url.getScheme();
		// A null scheme counts as local, so no marker is added.
		if (protocol != null && !protocol.toLowerCase().equals("file")) {
			ResourceBundle actionsBundle = ResourceBundle.getBundle("ActionsBundle", AppInfo.locale);
			visibleName.append(' ');
			visibleName.append(actionsBundle.getString("file.openRecent.remote.label"));
		}
		putValue(NAME, visibleName.toString());
	}
	
	@Override
	public final void actionPerformed(ActionEvent evt) {
		Object source = evt.getSource();
		if (source instanceof DocumentMenuItem)
			openUri(((DocumentMenuItem) source).getDocument());
		else if (source instanceof ToolButton)
			openUri(((ToolButton) source).getApp());
		else if (source instanceof ToolboxButton)
			openUri(((ToolboxButton) source).getApp());
	}
	
	private void openUri(MainFrame frame) {
		if (frame == null)
			return;
		if (!frame.confirmClose())
			return;
		
		if (Codex.getApplet() != null) {
			RichTextScrollPane pane = Codex.getFrameHolder();
			URI checkUri = uri;
			pane.openUri(checkUri, false);
		}
		else {
			if (uri != null) {
				if (!Codex.isHandled(uri))
					frame.openUri(uri);
				
				// For a non-file URI, new File throws and the exception is swallowed, so only
				// local files update open.directory.
				try {
					File docFile = new File(uri);
					Preferences preferences = Preferences.userNodeForPackage(Codex.class);
					preferences.put("open.directory", docFile.getParent());
				} catch (Exception e) {}
			}
		}
	}
}
