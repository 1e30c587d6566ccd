package ca.melrara.attributeeditor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URI;

import javax.swing.JComboBox;
import javax.swing.JRadioButton;

import ca.melrara.validation.ValidatedTextField;

final class InsertImageOkListener implements ActionListener {
	private URI baseUri;							// Base URI from which relative URI is relative
	private ValidatedTextField uriField;			// The field holding an image URI
	private JComboBox placementBox;					// The image's placement (element's location)
	private JComboBox alignmentBox;					// The image's alignment (element's position
	private JRadioButton absoluteButton;			// The absolute path option
	private InsertImageDialog dialog;			// The dialog to close if the OK is successful

	InsertImageOkListener(InsertImageDialog d, URI base, ValidatedTextField f, JComboBox p, JComboBox a, JRadioButton pathButton) {
		dialog = d;
		baseUri = base;
		uriField = f;
		placementBox = p;
		alignmentBox = a;
		absoluteButton = pathButton;
	} // end constructor

	@Override
	public final void actionPerformed(ActionEvent e) {
		// The dialog is disposed only when the insert succeeds. On failure the field is marked
		// invalid and the dialog stays open for correction. The absolute button's enabled state
		// tells insertImage whether the path options apply.
		if (dialog.insertImage(baseUri, uriField.getText(), (String)placementBox.getSelectedItem(), (String)alignmentBox.getSelectedItem(), absoluteButton.isEnabled(), absoluteButton.isSelected()))
			dialog.dispose();
		else
			uriField.setInputValid(false);
	} // end method actionPerformed()
} // end class InsertImageOkListener
