/*
 * Lets the user pick a document and open it, either in the applet's frame holder or in the current
 * window. Static setup reads labels, a numbered list of accepted extensions and an optional
 * accelerator from ActionsBundle. openDocument confirms closing, restores the last folder from
 * user preferences, calls chooseFile, routes the chosen URI and saves its parent folder back.
 * chooseFile shows a FileDialog with OpenFileFilter on macOS and a JFileChooser with an extension
 * filter elsewhere.
 */
package ca.melrara.actions;

import ca.melrara.Codex;
import ca.melrara.menu.DocumentMenuItem;
import ca.melrara.plugin.AppInfo;
import ca.melrara.ui.ToolButton;
import ca.melrara.ui.ToolboxButton;
import ca.melrara.window.MainFrame;
import ca.melrara.window.RichTextScrollPane;

import java.awt.Dialog;
import java.awt.FileDialog;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.io.File;
import java.net.URI;
import java.util.LinkedList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.KeyStroke;
import javax.swing.filechooser.FileNameExtensionFilter;

public final class OpenFileAction extends AbstractAction {
	public static final String openLabel;
	private static final String openDialogLabel;
	/**
	 * This field is package-visible so that OpenFileFilter tests names against the same list.
	 */
	static final String[] openExtensions;
	private static final KeyStroke openAccelerator;
	
	static {
		ResourceBundle actionsBundle = ResourceBundle.getBundle("ActionsBundle", AppInfo.locale);
		openLabel = actionsBundle.getString("file.open.label");
		openDialogLabel = actionsBundle.getString("file.open.dialog.label");
		
		List<String> openings = new LinkedList<>();
		String extension;
		// Keys are read as extension.1, extension.2 and so on until one is missing or empty. With
		// keys 1 and 2 defined, reading key 3 throws and the loop stops with two entries. A gap
		// ends the list, so extension.4 is never read after a missing 3.
		for (int loop = 1; true; loop++) {
			try {
				if ((extension = actionsBundle.getString("file.open.dialog.extension." + loop)) == null || extension.length() == 0)
					break;
				openings.add(extension);
			} catch (Exception e) {
				break;
			}
		}
		openExtensions = openings.toArray(new String[openings.size()]);
		
		String accelerator = null;
		try {accelerator = actionsBundle.getString("file.open.accelerator");} catch (Exception e) {}
		openAccelerator = (accelerator == null || accelerator.length() == 0 )? null:
				KeyStroke.getKeyStroke(accelerator.charAt(0), Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
	}
	
	public OpenFileAction() {
		super(openLabel);
		if (openAccelerator != null)
			putValue(ACCELERATOR_KEY, openAccelerator);
	}
	
	@Override
	public final void actionPerformed(ActionEvent evt) {
		Object source = evt.getSource();
		if (source instanceof DocumentMenuItem)
			openDocument(((DocumentMenuItem) source).getDocument());
		else if (source instanceof ToolButton)
			openDocument(((ToolButton) source).getApp());
		else if (source instanceof ToolboxButton)
			openDocument(((ToolboxButton) source).getApp());
	}
	
	public final void openDocument(MainFrame frame) {
		if (frame == null)
			return;
		if (!frame.confirmClose())
			return;
		
		Preferences preferences = Preferences.userNodeForPackage(Codex.class);
		// The open.directory key is shared with OpenRecentAction, which writes it too.
		String directory = preferences.get("open.directory", null);
		File preferredDirectory = directory == null? null: new File(directory);
		// A saved folder that no longer exists or can't be read is dropped, so the chooser opens
		// at its own default location.
		if (preferredDirectory != null && (!preferredDirectory.exists() || !preferredDirectory.canRead()))
			directory = null;
		
		URI url;
		// When an applet is present, the URI goes to the shared frame holder with false as the
		// second argument, and no folder is saved.
		if (Codex.getApplet() != null) {
			if ((url = chooseFile(frame, directory)) != null) {
				RichTextScrollPane pane = Codex.getFrameHolder();
				pane.openUri(url, false);
			}
		}
		else
			if ((url = chooseFile(frame, directory)) != null) {
				// frame.openUri runs only when Codex.isHandled reports false for the URI.
				if (!Codex.isHandled(url))
					frame.openUri(url);
				
				// new File(URI) throws for a URI that isn't a file URI; the exception is
				// swallowed, so only local files update the saved folder.
				try {
					File docFile = new File(url);
					preferences = Preferences.userNodeForPackage(Codex.class);
					preferences.put("open.directory", docFile.getParent());
				} catch (Exception e) {}
			}
	}
	
	private URI chooseFile(JFrame frame, String directory) {
		if (AppInfo.isMac) {
			FileDialog chooser = new FileDialog(frame, null, FileDialog.LOAD);
			chooser.setTitle(openLabel);
			chooser.setDirectory(directory);
			chooser.setFilenameFilter(new OpenFileFilter(this));
			// The dialog is modal, so setVisible blocks until the user picks a file or cancels,
			// and only then is getFile read.
			chooser.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			chooser.setVisible(true);
			
			String filename = chooser.getFile();
			// getFile is null on cancel; otherwise the folder and the name are joined into a file
			// URI.
			return filename == null? null: new File(chooser.getDirectory(), filename).toURI();
		}
		else {
			JFileChooser chooser = new JFileChooser(directory);
			chooser.setDialogTitle(openLabel);
			// FileNameExtensionFilter compares the part after the last dot without regard to case,
			// while the macOS branch uses OpenFileFilter's plain endsWith.
			chooser.setFileFilter(new FileNameExtensionFilter(openDialogLabel, openExtensions));
			return chooser.showOpenDialog(frame) == JFileChooser.APPROVE_OPTION ?
					chooser.getSelectedFile().toURI(): null;
		}
	}
}
