/*
 * Opens a template through the window's openUriAsNew, or through the applet's frame holder with
 * true as the second argument. It follows the open-file action but uses its own keys. Labels, a
 * numbered extension list and an optional accelerator come from ActionsBundle, and the last
 * template folder is kept under template.directory. chooseTemplate shows a FileDialog with
 * OpenTemplateFilter on macOS and a JFileChooser elsewhere.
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

public final class OpenTemplateAction extends AbstractAction {
	private static final String openTemplateLabel;
	private static final String openTemplateDialogLabel;
	/**
	 * This field is package-visible so that OpenTemplateFilter tests names against the same list.
	 */
	static final String[] templateExtensions;
	private static final KeyStroke openTemplateAccelerator;
	
	static {
		ResourceBundle actionsBundle = ResourceBundle.getBundle("ActionsBundle", AppInfo.locale);
		openTemplateLabel = actionsBundle.getString("file.openTemplate.label");
		openTemplateDialogLabel = actionsBundle.getString("file.openTemplate.dialog.label");
		
		List<String> templates = new LinkedList<String>();
		String temp;
		// Keys extension.1, extension.2 and so on are read until one is missing or empty. With
		// keys 1 to 3 defined, reading key 4 throws and the loop ends with three entries; a gap
		// ends the list early.
		for (int templateLoop = 1; true; templateLoop++) {
			try {
				if ((temp = actionsBundle.getString("file.openTemplate.dialog.extension." + templateLoop)) != null && temp.length() != 0)
					templates.add(temp);
				else
					break;
			} catch (Exception e) {
				break;
			}
		}
		templateExtensions = templates.toArray(new String[templates.size()]);
		
		String accelerator = null;
		// A missing key throws, and the exception is swallowed so the action simply has no
		// shortcut.
		try {accelerator = actionsBundle.getString("file.openTemplate.accelerator");} catch (Exception e) {}
		openTemplateAccelerator = (accelerator == null || accelerator.length() == 0 )? null: KeyStroke.getKeyStroke(
				accelerator.charAt(0), Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
	}
	
	public OpenTemplateAction() {
		super(openTemplateLabel);
		if (openTemplateAccelerator != null)
			putValue(ACCELERATOR_KEY, openTemplateAccelerator);
	}
	
	@Override
	public final void actionPerformed(ActionEvent evt) {
		Object source = evt.getSource();
		if (source instanceof DocumentMenuItem)
			openTemplate(((DocumentMenuItem) source).getDocument());
		else if (source instanceof ToolButton)
			openTemplate(((ToolButton) source).getApp());
		else if (source instanceof ToolboxButton)
			openTemplate(((ToolboxButton) source).getApp());
	}
	
	private void openTemplate(MainFrame window) {
		if (window == null)
			return;
		// A false answer from confirmClose stops here and leaves the open document unchanged.
		if (!window.confirmClose())
			return;
		
		Preferences preferences = Preferences.userNodeForPackage(Codex.class);
		
		// template.directory is a different key from open.directory, so the template folder and
		// the document folder are remembered separately.
		String directory = preferences.get("template.directory", null);
		File preferredDirectory = directory == null? null: new File(directory);
		// A stale or unreadable saved folder is dropped so the chooser falls back to its default
		// location.
		if (preferredDirectory != null && (!preferredDirectory.exists() || !preferredDirectory.canRead()))
			directory = null;
		
		URI url;
		if (Codex.getApplet() != null) {
			if ((url = chooseTemplate(window, directory)) != null) {
				RichTextScrollPane pane = Codex.getFrameHolder();
				// Here the holder's openUri is given true, where the open-file action passes
				// false.
				pane.openUri(url, true);
			}
		}
		else
			if ((url = chooseTemplate(window, directory)) != null) {
				// Unlike opening a document, Codex.isHandled is not consulted; each chosen URI
				// goes to openUriAsNew.
				window.openUriAsNew(url);
				
				// new File throws for a URI that isn't a file URI, so only local templates update
				// the saved folder.
				try {
					File templateFile = new File(url);
					preferences = Preferences.userNodeForPackage(Codex.class);
					preferences.put("template.directory", templateFile.getParent());
				} catch (Exception e) {}
			}
	}
	
	private URI chooseTemplate(JFrame frame, String directory) {
		if (AppInfo.isMac) {
			FileDialog chooser = new FileDialog(frame, null, FileDialog.LOAD);
			chooser.setTitle(openTemplateLabel);
			chooser.setDirectory(directory);
			chooser.setFilenameFilter(new OpenTemplateFilter(this));
			// The dialog is modal, so setVisible blocks until the user chooses a file or cancels.
			chooser.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			chooser.setVisible(true);
			
			String filename = chooser.getFile();
			// A null name means the dialog was cancelled, and null is returned.
			return filename == null? null: new File(chooser.getDirectory(), filename).toURI();
		}
		else {
			JFileChooser chooser = new JFileChooser(directory);
			chooser.setDialogTitle(openTemplateLabel);
			// The JFileChooser filter compares extensions after the last dot without regard to
			// case, while the macOS branch uses endsWith.
			chooser.setFileFilter(new FileNameExtensionFilter(openTemplateDialogLabel, templateExtensions));
			return chooser.showOpenDialog(frame) == JFileChooser.APPROVE_OPTION ?
					chooser.getSelectedFile().toURI(): null;
		}
	}
}
