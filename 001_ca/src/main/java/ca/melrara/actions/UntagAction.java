package ca.melrara.actions;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.KeyStroke;

import ca.melrara.editor.ContentEditor;
import ca.melrara.menu.DocumentMenuItem;
import ca.melrara.ui.ToolButton;
import ca.melrara.ui.ToolboxButton;
import ca.melrara.plugin.AppInfo;
import ca.melrara.window.MainFrame;

/**
 * Removes tags from the selected nodes of the active document of the frame behind the event.
 */
public final class UntagAction extends AbstractAction {

	/** Untag label */
	private static final String untagLabel;

	/** Untag accelerator */
	private static final KeyStroke untagAccelerator;
	
	// compute action label and accelerator
	static {
		// load text and labels
		final ResourceBundle resources = ResourceBundle.getBundle("ActionsBundle", AppInfo.locale);
		
		// load untag label
		untagLabel = resources.getString("edit.untag.label");

		// load untag accelerator
		String accelerator = null;
		// A missing or empty value means no shortcut. Otherwise the first character is widened to
		// an int key code, so it should be an uppercase letter or digit; "z" maps to a different
		// key than "Z".
		try {
			accelerator = resources.getString("edit.untag.accelerator");
		} catch (final Exception e) {
			accelerator = null;
		}		
		
		// compute untag accelerator, add appropriate menu modifier
		untagAccelerator = ((accelerator == null) || (accelerator.length() == 0)) ? null : KeyStroke.getKeyStroke(accelerator.charAt(0), Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
	}
	
	/**
	 * No enabled state is set, so the action starts enabled, as AbstractAction does by default.
	 */
	public UntagAction() {
		// initialize
		super(untagLabel);
		
		// make sure shortcut was loaded
		if (untagAccelerator != null) {
			// link shortcut to action
			putValue(Action.ACCELERATOR_KEY, untagAccelerator);
		}
	}
	
	@Override
	public final void actionPerformed(final ActionEvent e) {
		// make sure event was valid
		final Object source;
		// Only these three source types carry a frame; any other source does nothing.
		if ((source = e.getSource()) instanceof DocumentMenuItem) {
			// untag nodes with interface
			untag(((DocumentMenuItem) source).getDocument());
		} else if (source instanceof ToolButton) {
			// untag nodes with interface
			untag(((ToolButton) source).getApp());
		} else if (source instanceof ToolboxButton) {
			// untag nodes with interface
			untag(((ToolboxButton) source).getApp());
		}
	}
	
	/**
	 * Untag nodes selected with GUI handle
	 * 
	 * @param gui  reference to GUI requesting untag
	 */
	private static void untag(final MainFrame gui) {
		// make sure valid handle available
		if (gui == null) {
			// nothing to action
			return;
		}

		// untag selection
		ContentEditor interaction;
		(interaction = gui.getActiveDocument().interaction).untagSelection(interaction.getSelectionNodes());
	}
}
