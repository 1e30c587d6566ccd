package ca.melrara.actions;

import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.KeyStroke;

import ca.melrara.menu.DocumentMenuItem;
import ca.melrara.ui.ToolButton;
import ca.melrara.ui.ToolboxButton;
import ca.melrara.plugin.AppInfo;
import ca.melrara.window.MainFrame;

/**
 * Maximizes the frame behind the event. The state is ORed with MAXIMIZED_BOTH (6), so other bits
 * are kept and a repeat call changes nothing: NORMAL (0) becomes 6, ICONIFIED (1) becomes 7.
 */
public final class MaximizeAction extends AbstractAction {

	/** Zoom label */
	private static final String zoomLabel;

	/** Zoom accelerator */
	private static final KeyStroke zoomAccelerator;
	
	// compute zoom label and accelerator
	static {
		// get text and labels bundle
		final ResourceBundle resources = ResourceBundle.getBundle("ActionsBundle", AppInfo.locale);

		// format standard zoom label, add app name
		MessageFormat format = new MessageFormat("");
		// The value is a MessageFormat pattern with the app name as {0}; this key is not caught,
		// so a missing one stops class initialization.
		format.applyPattern(resources.getString("window.zoom.label"));
		String[] arguments = new String[] { AppInfo.getAppName() };
		zoomLabel = format.format(arguments);

		// get standard zoom accelerator
		String accelerator = null;
		try {
			accelerator = resources.getString("window.zoom.accelerator");
		} catch (Exception e) {
			accelerator = null;
		}

		// compute zoom accelerator, add appropriate menu modifier
		zoomAccelerator = ((accelerator == null) || (accelerator.length() == 0)) ? null : KeyStroke.getKeyStroke(accelerator.charAt(0),
				Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
	}
	
	/**
	 * No accelerator is bound when the bundle value is missing or empty.
	 */
	public MaximizeAction() {
		// initialize
		super(zoomLabel);
		
		// make sure shortcut was loaded
		if (zoomAccelerator != null) {
			// link shortcut to action
			putValue(Action.ACCELERATOR_KEY, zoomAccelerator);
		}
	}
	
	@Override
	public final void actionPerformed(final ActionEvent e) {
		// make sure event was valid
		final Object source;
		// Other source types are ignored.
		if ((source = e.getSource()) instanceof DocumentMenuItem) {
			// zoom window
			maximize(((DocumentMenuItem) source).getDocument());
		} else if (source instanceof ToolButton) {
			// zoom window
			maximize(((ToolButton) source).getApp());
		} else if (source instanceof ToolboxButton) {
			// zoom window
			maximize(((ToolboxButton) source).getApp());
		}
	}
	
	/**
	 * Maximize window containing GUI handle
	 * 
	 * @param gui  reference to GUI requesting zoom
	 */
	private static void maximize(final MainFrame gui) {
		// make sure GUI handle is valid
		if (gui == null) {
			// nothing to action
			return;
		}

		// maximize window
		gui.setExtendedState(gui.getExtendedState() | Frame.MAXIMIZED_BOTH);
	}
}
