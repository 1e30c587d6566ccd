package ca.melrara.attributeeditor;

import ca.melrara.Codex;
import ca.melrara.validation.ValidatedTextField;
import ca.melrara.window.MainFrame;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.prefs.Preferences;

/**
 * Displays a dialog for the user to troll through their file system and select
 * an image to load into their document.
 */
final class BrowseLocalListener implements ActionListener {
	private MainFrame frame;
	private ValidatedTextField uriField;

	/**
	 * Constructs a local file browser for the specified main frame.
	 * @param d The dialog to which the listener will be added.
	 * @param w The frame within which the local file browser will be located.
	 * @param u The field that will hold the image's URI.
	 */
	BrowseLocalListener(InsertImageDialog d, MainFrame w, ValidatedTextField u) {
		frame = w;
		uriField = u;
	} // end constructor

	@Override
	public final void actionPerformed(ActionEvent e) {
		Preferences prefs = Preferences.userNodeForPackage(Codex.class);
		// Starts in the directory last chosen. A stored directory that no longer exists or can't
		// be read is passed on as null instead.
		String dir = prefs.get("images.directory", null);
		if (dir != null) {
			File d = new File(dir);
			if (d != null && (!d.exists() || !d.canRead())) {
				dir = null;
			} // end if
		} // end if
		File[] choices = LocalFileChooser.chooseFiles(frame, InsertImageDialog.chooserTitle, 1, dir == null ? null : new File(dir));
		if (choices != null) {
			// Only the first chosen file is used. toASCIIString percent-encodes any non-ASCII
			// characters in its URI.
			uriField.setText(choices[0].toURI().toASCIIString());
			// Remembers the file's parent directory for the next browse.
			prefs.put("images.directory", choices[0].getParent());
		} // end if
	} // end method actionPerformed()
} // end class BrowseLocalListener
