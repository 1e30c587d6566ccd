package ca.melrara.attributeeditor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;

/**
 * Listens for changes to the placement combo box and updates the alignment
 * controls appropriately.
 */

final class PlacementListener implements ActionListener {
	private JComboBox placementBox;
	private JComboBox alignmentBox;
	private JLabel alignmentLabel;

	/**
	 * Constructs a new action listener to watch changes to the placement
	 * box of the insert image dialog.
	 * @param d The dialog containing the controls.
	 * @param p The placement combo box.
	 * @param a The alignment combo box.
	 * @param l The label for the alignment combo box.
	 */
	PlacementListener(InsertImageDialog d, JComboBox p, JComboBox a, JLabel l) {
		placementBox = p;
		alignmentBox = a;
		alignmentLabel = l;
	}

	/**
	 * Invoked when the placement combo box is changed. The alignment controls
	 * are only enabled when the placement option is set to the break option.
	 * @param e The action event (ignored).
	 */
	@Override
	public final void actionPerformed(ActionEvent e) {
		// Compares against the localized break text, so this must match the items
		// InsertImageDialog puts in the placement box.
		boolean afterPrevious = InsertImageDialog.breakText.equals(placementBox.getSelectedItem());
		alignmentBox.setEnabled(afterPrevious);
		alignmentLabel.setEnabled(afterPrevious);
	} // end method actionPerformed()
} // end class PlacementListener
