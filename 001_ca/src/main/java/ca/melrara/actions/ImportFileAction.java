/*
 * Lets the user pick a file and opens it in the current window once that window agrees to close.
 * importFile starts in the last directory remembered in user Preferences. It shows an AWT
 * FileDialog when AppInfo.isMac is set and a JFileChooser otherwise, both filtered by the
 * extensions read from ActionsBundle. It then calls tryOpenFile and stores the file's folder for
 * next time.
 */
package ca.melrara.actions;

import ca.melrara.Codex;
import ca.melrara.menu.DocumentMenuItem;
import ca.melrara.ui.ToolButton;
import ca.melrara.ui.ToolboxButton;
import ca.melrara.plugin.AppInfo;
import ca.melrara.window.MainFrame;

import java.awt.Dialog;
import java.awt.FileDialog;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.KeyStroke;
import javax.swing.filechooser.FileNameExtensionFilter;

public final class ImportFileAction extends AbstractAction
{
	private static final String label;
	private static final String dialogLabel;
	/**
	 * This field is package-visible so ExtensionFilter can read it. It is never null after class
	 * load, though it may be empty.
	 */
	static final String[] extensions;
	private static final KeyStroke accelerator;
	
	static
	{
		ResourceBundle bundle = ResourceBundle.getBundle("ActionsBundle", AppInfo.locale);
		
		label = bundle.getString("file.import.label");
		
		dialogLabel = bundle.getString("file.import.dialog.label");
		
		List<String> extensionList = new LinkedList<>();
		int i = 1;
		try
		{
			// Keys are read as "file.import.dialog.extension.1", ".2" and so on. The loop ends at
			// the first empty value, or at a missing key when getString throws
			// MissingResourceException, which is caught. With .1="xml", .2="htm" and no .3,
			// extensions becomes {"xml", "htm"}.
			for (String extension=null; (extension=bundle.getString("file.import.dialog.extension."+(i++))) != null && extension.length() != 0; )
				extensionList.add(extension);
		}
		catch (Exception ex) { }
		
		extensions = extensionList.toArray(new String[extensionList.size()]);
		
		String key = null;
		try
		{
			key = bundle.getString("file.import.accelerator");
		}
		catch (Exception ex) { }
		
		accelerator = (key == null || key.length() == 0 ? null : KeyStroke.getKeyStroke(key.charAt(0), Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
	}
	
	public ImportFileAction()
	{
		super(label);

		if (accelerator != null)
			putValue(ACCELERATOR_KEY, accelerator);
	}
	

	@Override
	public final void actionPerformed(ActionEvent event)
	{
		Object source = event.getSource();
		
		if (source instanceof DocumentMenuItem)
		{
			MainFrame frame = ((DocumentMenuItem)source).getDocument();
			
			importFile(frame);
		}
		else if (source instanceof ToolButton)
		{
			MainFrame frame = ((ToolButton)source).getApp();

			importFile(frame);
		}
		else if (source instanceof ToolboxButton)
		{
			MainFrame frame = ((ToolboxButton)source).getApp();

			importFile(frame);
		}
	}


	private void importFile(MainFrame frame)
	{
		if (frame == null)
			return;
		
		// The current document is asked to close first; if the user declines, no dialog appears.
		if (!frame.confirmClose())
			return;
		
		Preferences prefs = Preferences.userNodeForPackage(Codex.class);
		String directoryName = prefs.get("open.directory", null);
		
		File directory = (directoryName == null ? null : new File(directoryName));

		// A stored folder that no longer exists or cannot be read is dropped, so the dialog opens
		// at its default location.
		if (directory != null && (!directory.exists() || !directory.canRead()))
			directoryName = null;
		
		File selectedFile = null;
		
		if (AppInfo.isMac)
		{
			FileDialog dialog = new FileDialog(frame, null, FileDialog.LOAD);
			
			dialog.setTitle(label);
			dialog.setDirectory(directoryName);

			// With no extensions no filter is set, since ExtensionFilter would then reject every
			// name.
			if (extensions != null && extensions.length > 0)
				dialog.setFilenameFilter(new ExtensionFilter(this));
			
			dialog.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
			dialog.setVisible(true);

			String fileName = dialog.getFile();
			if (fileName == null)
				selectedFile = null;	// cancelled
			else
				selectedFile = new File(dialog.getDirectory(), fileName);
		}
		else
		{
			JFileChooser chooser = new JFileChooser(directoryName);
			chooser.setDialogTitle(label);
			
			// FileNameExtensionFilter rejects an empty extension array with
			// IllegalArgumentException, which the length check avoids. It compares the text after
			// the last dot without regard to case.
			if (extensions != null && extensions.length > 0)
				chooser.setFileFilter(new FileNameExtensionFilter(dialogLabel, extensions));
			
			int returnCode = chooser.showOpenDialog(frame);
		 
			selectedFile = (returnCode == JFileChooser.APPROVE_OPTION ? chooser.getSelectedFile() : null);
		}
		
		if (selectedFile != null)
		{
			frame.tryOpenFile(selectedFile);
			
			try
			{
				prefs = Preferences.userNodeForPackage(Codex.class);
				// The parent folder is stored after tryOpenFile returns, and any Preferences
				// failure is ignored.
				prefs.put("open.directory", selectedFile.getParent());
			}
			catch (Exception ex) { }
		}
	}
}
