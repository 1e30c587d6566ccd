/*
 * Lets the user pick a plugin file and passes it to the PluginManager singleton for installing. A
 * static initializer reads the label, the dialog's filter description, the accepted extensions and
 * an optional shortcut from ActionsBundle once per class load, and the constructor applies the
 * label and shortcut. actionPerformed finds the MainFrame from whichever of three known source
 * types fired it. openFile then shows a native FileDialog on macOS or a JFileChooser elsewhere,
 * but only when Codex.getApplet() returns null.
 */
package ca.melrara.actions;

import ca.melrara.Codex;
import ca.melrara.plugin.AppInfo;
import ca.melrara.plugin.PluginManager;
import ca.melrara.menu.DocumentMenuItem;
import ca.melrara.ui.ToolButton;
import ca.melrara.ui.ToolboxButton;
import ca.melrara.window.MainFrame;

import java.awt.Dialog;
import java.awt.FileDialog;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.KeyStroke;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Installs a plugin from a file that the user chooses in a file dialog.
 */

public final class InstallPluginAction extends AbstractAction
{

  private static final String label;
  private static final String description;
  /**
   * Package-private so PluginFileFilter matches names against the same list that the JFileChooser
   * filter uses.
   */
  static final String[] extensions;
  private static final KeyStroke accelerator;

  static {
    final ResourceBundle resources;
    label = (resources = ResourceBundle.getBundle("ActionsBundle", AppInfo.locale)).getString("help.installPlugin.label");
    description = resources.getString("help.installPlugin.dialog.label");
    final List list = new LinkedList();
    // Numbered extension keys are read from 1 until one is missing or empty.
    for (int i = 1; true; i++) {
      try {
        final String extension;
        // getString throws for a missing key rather than returning null, so the catch below
        // usually ends the loop: with .1 and .2 present and .3 absent, extensions has two entries.
        if ((extension = resources.getString("help.installPlugin.dialog.extension." + i)) == null || extension.length() == 0) break;
        list.add(extension);
      } catch (final Exception exception) {
        break;
      }
    }
    extensions = (String[])list.toArray(new String[list.size()]);
    String string;
    try {
      string = resources.getString("help.installPlugin.accelerator");
    } catch (final Exception exception) {
      string = null;
    }
    accelerator = (string == null || string.length() == 0)
        ? null
        : KeyStroke.getKeyStroke(string.charAt(0), Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
  }

  /**
   * Creates the action with its localized label and accelerator.
   */

  public InstallPluginAction() {
    super(label);
    if (accelerator != null) {
      this.putValue(AbstractAction.ACCELERATOR_KEY, accelerator);
    }
  }

  @Override
  public final void actionPerformed(final ActionEvent event) {
    final Object source;
    if ((source = event.getSource()) instanceof DocumentMenuItem) {
      this.openFile(((DocumentMenuItem)source).getDocument());
    } else if (source instanceof ToolButton) {
      this.openFile(((ToolButton)source).getApp());
    } else if (source instanceof ToolboxButton) {
      this.openFile(((ToolboxButton)source).getApp());
    }
  }

  private void openFile(final MainFrame context) {
    // A null window from the event source ends the action before any dialog is shown.
    if (context == null) return;
    if (Codex.getApplet() == null) {
      final PluginManager plugins = PluginManager.getInstance();
      File file;
      // On macOS the native FileDialog is used, filtered by PluginFileFilter; elsewhere a
      // JFileChooser is used.
      if (AppInfo.isMac) {
        final FileDialog dialog;
        (dialog = new FileDialog(context, null, FileDialog.LOAD)).setTitle(label);
        dialog.setFilenameFilter(new PluginFileFilter(this));
        dialog.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
        dialog.setVisible(true);
        String filename;
        // getFile is null when the dialog is cancelled, which leaves file null.
        file = ((filename = dialog.getFile()) == null) ? null : new File(dialog.getDirectory(), filename);
      } else {
        final JFileChooser chooser;
        (chooser = new JFileChooser()).setDialogTitle(label);
        chooser.setFileFilter(new FileNameExtensionFilter(description, extensions));
        file = (chooser.showOpenDialog(context) == JFileChooser.APPROVE_OPTION) ? chooser.getSelectedFile() : null;
      }
      // file is null here when either dialog was cancelled.
      plugins.installPlugin(file);
    }
  }

}
