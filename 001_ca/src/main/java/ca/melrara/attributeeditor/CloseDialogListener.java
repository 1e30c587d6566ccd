package ca.melrara.attributeeditor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class CloseDialogListener implements ActionListener {
	private InsertImageDialog dialog;

	CloseDialogListener(InsertImageDialog s) {
		dialog = s;
	} // end constructor

	@Override
	public final void actionPerformed(ActionEvent e) {
		// Disposing ends the modal dialog, so show() resumes and re-enables the menu bar.
		dialog.dispose();
	} // end method actionPerformed()
} // end class CloseDialogListener
