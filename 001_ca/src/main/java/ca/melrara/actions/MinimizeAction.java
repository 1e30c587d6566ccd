/*
 * Iconifies the MainFrame tied to the menu item or toolbar button that fired the action. The
 * static initializer builds the label by formatting the bundle's window.minimize.label pattern
 * with the application name as argument {0}, and reads an optional one-character shortcut; the
 * constructor applies both.
 */
package ca.melrara.actions;

import ca.melrara.plugin.AppInfo;
import ca.melrara.menu.DocumentMenuItem;
import ca.melrara.ui.ToolButton;
import ca.melrara.ui.ToolboxButton;
import ca.melrara.window.MainFrame;

import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

/**
 * Minimizes the given application window.
 */

public final class MinimizeAction extends AbstractAction
{

  private static final String label;
  private static final KeyStroke accelerator;

  static {
    final ResourceBundle resources;
    resources = ResourceBundle.getBundle("ActionsBundle", AppInfo.locale);
    final String[] arguments = { AppInfo.getAppName() };
    final MessageFormat formatter;
    (formatter = new MessageFormat("")).applyPattern(resources.getString("window.minimize.label"));
    // For a pattern "Minimize {0}" and application name "Editor", the label is "Minimize Editor".
    label = formatter.format(arguments);
    String string;
    try {
      string = resources.getString("window.minimize.accelerator");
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

  public MinimizeAction() {
    super(label);
    if (accelerator != null) {
      this.putValue(AbstractAction.ACCELERATOR_KEY, accelerator);
    }
  }

  @Override
  public final void actionPerformed(final ActionEvent event) {
    final Object source;
    if ((source = event.getSource()) instanceof DocumentMenuItem) {
      MinimizeAction.minimize(((DocumentMenuItem)source).getDocument());
    } else if (source instanceof ToolButton) {
      MinimizeAction.minimize(((ToolButton)source).getApp());
    } else if (source instanceof ToolboxButton) {
      MinimizeAction.minimize(((ToolboxButton)source).getApp());
    }
  }

  private static void minimize(final MainFrame context) {
    if (context == null) return;
    // ICONIFIED is ORed in rather than assigned so the other state bits survive: a maximized frame
    // (MAXIMIZED_BOTH, 6) becomes 7 and keeps its maximized state for when it is restored.
    context.setExtendedState(context.getExtendedState() | Frame.ICONIFIED);
  }

}
