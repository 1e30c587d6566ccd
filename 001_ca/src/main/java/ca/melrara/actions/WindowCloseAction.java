package ca.melrara.actions;

import ca.melrara.Codex;
import ca.melrara.plugin.AppInfo;
import ca.melrara.window.MainFrame;
import ca.melrara.menu.DocumentMenuItem;
import ca.melrara.ui.ToolButton;
import ca.melrara.ui.ToolboxButton;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.KeyStroke;

/**
 * Allows the user to close a window
 */
public final class WindowCloseAction extends AbstractAction {

	/**
	 * The label for the item
	 */
	private static final String closeLabel;

	/**
	 * The key binding for the 'Close' item
	 */
	private static final KeyStroke closeKeyStroke;

	/**
	 * Constructor
	 */
	public WindowCloseAction() {
		super(closeLabel);

		// enable key binding
		if (closeKeyStroke != null)
			putValue(Action.ACCELERATOR_KEY, closeKeyStroke);
	}

	/**
	 * Initialise labels
	 */
	static {
		// The label is a MessageFormat pattern whose {0} is replaced by the application name. A
		// literal apostrophe in the bundle text must be written as two, or it starts a quoted
		// section.
		final ResourceBundle r = ResourceBundle.getBundle("ActionsBundle", AppInfo.locale);
		MessageFormat f = new MessageFormat("");
        f.applyPattern(r.getString("window.close.label"));
		String[] args = new String[1];
		args[0] = AppInfo.getAppName();
		closeLabel = f.format(args);
		final String closeShortCut;
		String temp;
		try {
			// The accelerator is optional. Any exception leaves the action without a shortcut.
			temp = r.getString("window.close.accelerator");
		} catch (final Exception e) {
			temp = null;
		}
		closeShortCut = temp;

		// we expect short cuts to be globally available
		closeKeyStroke = closeShortCut == null || closeShortCut.length() == 0 ? null : KeyStroke.getKeyStroke(closeShortCut.charAt(0), Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
	}

	/**
	 * Handle the user selecting this action
	 *
	 * @param e The event protocol
	 */
	@Override
	public final void actionPerformed(final ActionEvent e) {
		// Only these three source types supply a frame. Other sources are ignored.
		final Object source = e.getSource();
		if (source instanceof DocumentMenuItem) {
			final DocumentMenuItem adapter = (DocumentMenuItem) source;
			closeWindow(adapter.getDocument());
		} else if (source instanceof ToolButton) {
			final ToolButton adapter = (ToolButton) source;
			closeWindow(adapter.getApp());
		} else if (source instanceof ToolboxButton) {
			final ToolboxButton adapter = (ToolboxButton) source;
			closeWindow(adapter.getApp());
		}
	}

	/**
     * Make sure we only close the window if the user
     * confirms the operation
     *
     * @param doc the frame to close
     */
	private static void closeWindow(final MainFrame doc) {
		if (doc == null)
			return;

		// Only a confirmed close passes the frame on to Codex.closeWindow. Declining leaves
		// everything unchanged.
		if (doc.confirmClose())
			Codex.closeWindow(doc);
	}
}
