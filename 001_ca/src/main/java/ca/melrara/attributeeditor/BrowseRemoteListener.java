package ca.melrara.attributeeditor;

import ca.obnevio.CodexCMSPlugin;
import ca.melrara.plugin.PluginManager;
import ca.melrara.validation.ValidatedTextField;
import ca.melrara.window.EditorPane;
import ca.melrara.window.MainFrame;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URI;

/**
 * Displays a dialog for the user to troll through the remote file system and
 * select an image to load into their document.
 */
final class BrowseRemoteListener implements ActionListener {
	private MainFrame frame;
	private ValidatedTextField uriField;

	/**
	 * Constructs a remote file browser for the specified main frame.
	 * @param d The dialog to which the listener will be added.
	 * @param w The frame within which the remote file browser will be located.
	 * @param u The field that will hold the image's URI.
	 */
	BrowseRemoteListener(InsertImageDialog d, MainFrame w, ValidatedTextField u) {
		frame = w;
		uriField = u;
	} // end constructor

	@Override
	public final void actionPerformed(ActionEvent e) {
		CodexCMSPlugin plugin = PluginManager.getInstance().getPlugin();
		// Without a plugin nothing happens, and the dialog keeps this button hidden in that case.
		if (plugin != null) {
			EditorPane doc = frame.getActiveDocument();
			// The active document's location is passed to the plugin's browser.
			URI uri = plugin.browseForSingle(doc.getDocumentLocation(), 16L);
			// A null result leaves the field unchanged.
			if (uri != null)
				uriField.setText(uri.toASCIIString());
		} // end if
	} // end method actionPerformed()
}
