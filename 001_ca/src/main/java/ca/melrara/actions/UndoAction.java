package ca.melrara.actions;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.KeyStroke;
import javax.swing.undo.CannotUndoException;

import ca.melrara.editor.ContentEditor;
import ca.melrara.undo.DirtyUndoManager;
import ca.melrara.menu.DocumentMenuItem;
import ca.melrara.ui.ToolButton;
import ca.melrara.ui.ToolboxButton;
import ca.melrara.plugin.AppInfo;
import ca.melrara.window.EditorPane;
import ca.melrara.window.MainFrame;

/**
 * Undoes one edit in the active document of the frame behind the event, then refreshes the undo
 * and redo enabled state.
 */
public final class UndoAction extends AbstractAction {

	/** Undo label */
	private static final String undoLabel;

	/** Undo accelerator */
	private static final KeyStroke undoAccelerator;
	
	// compute undo label and accelerator
	static {
		// get text and labels bundle
		final ResourceBundle resources = ResourceBundle.getBundle("ActionsBundle", AppInfo.locale);

		// format standard undo label, add app name
		MessageFormat format = new MessageFormat("");
		// The value is a MessageFormat pattern: {0} receives the app name, and a literal
		// apostrophe in the bundle text must be doubled.
		format.applyPattern(resources.getString("edit.undo.label"));
		String[] arguments = new String[] { AppInfo.getAppName() };
		undoLabel = format.format(arguments);

		// get standard undo accelerator
		String accelerator = null;
		// A missing key is caught and means no shortcut. The first character is widened to an int
		// key code, so "Z" yields VK_Z with the platform menu modifier.
		try {
			accelerator = resources.getString("edit.undo.accelerator");
		} catch (Exception e) {
			accelerator = null;
		}

		// compute undo accelerator, add appropriate menu modifier
		undoAccelerator = (accelerator == null || accelerator.isEmpty()) ? null : KeyStroke.getKeyStroke(accelerator.charAt(0),
				Toolkit.getDefaultToolkit().getMenuShortcutKeyMask());
	}
	
	/**
	 * Starts disabled; undo() recomputes the enabled state after each step.
	 */
	public UndoAction() {
		// initialize
		super(undoLabel);
		
		// make sure shortcut was loaded
		if (undoAccelerator != null) {
			// link shortcut to action
			putValue(Action.ACCELERATOR_KEY, undoAccelerator);
		}
		
		// make sure initially disabled
		setEnabled(false);
	}
	
	@Override
	public final void actionPerformed(final ActionEvent e) {
		// make sure event was valid
		final Object source;
		if ((source = e.getSource()) instanceof DocumentMenuItem) {
			// undo changes
			undo(((DocumentMenuItem) source).getDocument());
		} else if (source instanceof ToolButton) {
			// undo changes
			undo(((ToolButton) source).getApp());
		} else if (source instanceof ToolboxButton) {
			// undo changes
			undo(((ToolboxButton) source).getApp());
		}
	}
	
	/**
	 * Undo changes for active document
	 * 
	 * @param frame  handle to GUI triggering undo
	 */
	private void undo(final MainFrame frame) {
		// make sure GUI handle was found
		if (frame == null) {
			// nothing to action
			return;
		}

		// make sure document available
		final EditorPane document;
		if ((document = frame.getActiveDocument()) != null) {
			// get text editor instance
			ContentEditor editor;

			// make sure history available
			final DirtyUndoManager history;
			
			// perform undo
			if ((history = (editor = document.interaction).getUndoManager()) != null) {
				// An empty history is skipped silently; a CannotUndoException only beeps and
				// leaves the enabled states as they were.
				try {
					// make sure controls available
					if (history.canUndo()) {
						// perform undo
						history.undo();
						
						// toggle undo and redo action
						setEnabled(history.canUndo() && !editor.isInputMethodActive());
						// Redo is refreshed here because the undo just made a redo step available;
						// both stay off while an input method is active.
						frame.actions.getRedoAction().setEnabled(history.canRedo() && !editor.isInputMethodActive());

						// update modification state
						history.fireDirtyChanged();
						document.validateDocument();
					}
				} catch (final CannotUndoException e) {
					// report error
					Toolkit.getDefaultToolkit().beep();
				}
			}
		}
	}
}
