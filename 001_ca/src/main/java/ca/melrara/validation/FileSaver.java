/*
 * Asks the user where to save the active editor's document and hands the chosen file to the main
 * frame. It starts from the document's current file or, when that file is missing or not writable,
 * from a default name in the last save directory kept in user preferences. It then shows a native
 * AWT dialog on Mac or a Swing chooser elsewhere. An extension is appended when the chosen name
 * has none, other platforms confirm overwrites, and a successful save records the directory and
 * marks the undo history saved. The cancelled flag carries the outcome between these steps.
 */
package ca.melrara.validation;

import ca.melrara.Codex;
import ca.melrara.dita.DitaType;
import ca.melrara.dita.DocumentFile;
import ca.melrara.plugin.AppInfo;
import ca.melrara.window.EditorPane;
import ca.melrara.window.MainFrame;

import java.awt.Dialog;
import java.awt.FileDialog;
import java.io.File;
import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

public final class FileSaver {
	/**
	 * Default base name from CodexBundle, used with the type's package id as extension when no
	 * writable file exists yet.
	 */
	public static final String defaultFileName;
	private static final String saveDialogLabel;
	static {
		// Description shown with the chooser's extension filter; bundles are read once at class
		// initialisation, so a missing key makes the class fail to load.
		saveDialogLabel = ResourceBundle.getBundle ("ActionsBundle", AppInfo.locale).getString ("file.saveAs.dialog.label");
		final String saveLabel = ResourceBundle.getBundle ("ActionsBundle", AppInfo.locale).getString ("file.saveAs.label");
		defaultFileName = ResourceBundle.getBundle ("CodexBundle", AppInfo.locale).getString ("filename.default");
	}

	/**
	 * Set from the dialog result and the overwrite prompt; saveFile returns its negation.
	 */
	private boolean cancelled = false;

	public final boolean saveFile (MainFrame frame, String title) {
		if (frame == null) return false;
		EditorPane activeDocument = frame.getActiveDocument ();
		DocumentFile focusedDoc = activeDocument.getDocument ();
		File file = focusedDoc.getFile ();
		// For an unnamed document only the bare name is kept, as a path relative to the working
		// directory, and the next check then decides from there whether it exists.
		if (file != null && !focusedDoc.hasName ()) file = new File (file.getName ());
		DitaType ditaType = focusedDoc.getType ();
		// Example: a package id of dita and a stored directory of /docs give /docs/<default
		// name>.dita; with no stored directory the name stays relative.
		if (file == null || !file.exists () || !file.canWrite ()) {
			Preferences preferences = Preferences.userNodeForPackage (Codex.class);
			String dir = preferences.get ("save.directory", null);
			final String filename = defaultFileName + '.' + ditaType.getPackageId ();
			if (dir == null) file = new File (filename);
			else file = new File (dir, filename);
		}
		// In applet mode only an error dialog is shown; cancelled is not touched here, so the
		// result comes from its current value.
		if (Codex.getApplet () != null) JOptionPane.showMessageDialog (Codex.getApplet(), "Unable to save files from the Codex applet", "File Error", JOptionPane.ERROR_MESSAGE);
		else {
			File selected;
			// Mac uses the native FileDialog, whose getFile returns null when the user cancels.
			if (AppInfo.isMac) {
				FileDialog dialog = new FileDialog (frame, null, FileDialog.SAVE);
				dialog.setTitle (title);
				if (file != null) {
					dialog.setDirectory (file.getParent ());
					dialog.setFile (file.getName ());
				}
				dialog.setFilenameFilter (new FileExtensionFilter (this, ditaType));
				// Application-modal, so setVisible blocks until the dialog closes and getFile can
				// be read right after.
				dialog.setModalityType (Dialog.ModalityType.APPLICATION_MODAL);
				dialog.setVisible (true);
				final String localFileName = dialog.getFile ();
				if (localFileName == null) selected = null;
				else selected = new File (dialog.getDirectory (), localFileName);
			}
			else {
				JFileChooser fileChooser = new JFileChooser ();
				fileChooser.setDialogTitle (title);
				fileChooser.setFileFilter (new FileNameExtensionFilter (saveDialogLabel, ditaType.getPackageId ()));
				fileChooser.setSelectedFile (file);
				// Only APPROVE_OPTION yields a file; cancelling or a dialog error leaves selected
				// null.
				if (fileChooser.showSaveDialog (frame) == JFileChooser.APPROVE_OPTION) selected = fileChooser.getSelectedFile ();
				else selected = null;
			}
			cancelled = selected == null;
			if (!cancelled) {
				String filename = selected.getName ();
				// A name with no dot gets the type's extension, so report becomes report.dita when
				// the id is dita; any dot, even in v1.2, counts as an extension.
				int dpLocation = filename.lastIndexOf ('.');
				if (dpLocation < 0) {
					filename += '.' + ditaType.getPackageId ();
					selected = new File (selected.getParentFile (), filename);
				}
				if (!AppInfo.isMac && selected.exists ()) {
					// The prompt text comes from UIBundle patterns, where {0} takes the file name
					// in the message and the dialog title in the title.
					ResourceBundle resourceBundle = ResourceBundle.getBundle ("UIBundle", AppInfo.locale);
					String ok = resourceBundle.getString ("prompt.overwrite.button.ok");
					String cancel = resourceBundle.getString ("prompt.overwrite.button.cancel");
					Object [] options = new String [] {ok, cancel};
					Object [] messageAgrs = new String [] {selected.getName ()};
					MessageFormat messageFormat = new MessageFormat ("");
					messageFormat.applyPattern (resourceBundle.getString ("prompt.overwrite.message"));
					String message = messageFormat.format (messageAgrs);
					Object [] titleArgs = new String [] {title};
					messageFormat = new MessageFormat ("");
					messageFormat.applyPattern (resourceBundle.getString ("prompt.overwrite.title"));
					String overwriteTitle = messageFormat.format (titleArgs);
					// The options put OK at index 0, which equals OK_OPTION, so only that button
					// continues; Cancel or closing the prompt cancels the save.
					int n = JOptionPane.showOptionDialog (frame, message, overwriteTitle, JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE, null, options, ok);
					if (n != JOptionPane.OK_OPTION) {
						cancelled = true;
						return !cancelled;
					}
				}
				// A false result from openFile ends the method before the directory is remembered
				// or the undo state is marked.
				if (!frame.openFile (selected)) return false;
				Preferences preferences = Preferences.userNodeForPackage (Codex.class);
				// The remembered directory becomes the default location for the next save.
				preferences.put ("save.directory", selected.getParent ());
			}
			// The undo history is marked saved only after a save that was not cancelled.
			if (!cancelled) activeDocument.interaction.getUndoManager ().markSaved ();
		}
		return !cancelled;
	}
}
