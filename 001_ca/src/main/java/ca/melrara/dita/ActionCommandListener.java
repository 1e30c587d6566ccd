package ca.melrara.dita;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;

import ca.melrara.window.MainFrame;
import ca.melrara.window.RichTextScrollPane;

/**
 * ActionListener which runs the editor action named by the event's action command,
 * as a keyboard accelerator would, and returns the focus to the editor.
 */
public final class ActionCommandListener implements ActionListener {

	private final MainFrame host;
	
	public ActionCommandListener(MainFrame host) {
		super();
		this.host = host;
	}
	
	@Override
	public final void actionPerformed(ActionEvent e) {
		if(host == null)
			return;
		RichTextScrollPane editor = host.getEditor();
		String actionCommand = e.getActionCommand();
		// The event's action command is the key into the editor's ActionMap; unknown commands do
		// nothing.
		Action action = editor.getActionMap().get(actionCommand);
		if(action != null) {
			// A new event is created with the editor as its source and a null command, so the
			// action sees the editor rather than the menu item.
			action.actionPerformed(new ActionEvent(editor, ActionEvent.ACTION_PERFORMED, null));
			editor.requestFocus();
		}
	}
}
