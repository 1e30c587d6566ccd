package ca.melrara.attributeeditor;

import java.awt.event.ActionEvent;
import java.util.Vector;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.JCheckBox;

/**
 * Switches the insert window's list between the sorted and unsorted item vectors and keeps that
 * choice in the user preferences.
 */
final class SortToggleAction extends AbstractAction {
	private JCheckBox sortBox;				// The checkbox associated with the action
	private Vector sortedItems;				// The alphabetically sorted list of items
	private Vector unsortedItems;			// The unsorted list of items
	private Preferences prefs;				// The user preferences
	private InsertElementDialog window;		// The window showing the list

	/**
	 * Constructs an action to toggle between a sorted and unsorted list.
	 * @param w The window holding the list.
	 * @param name The name of the action.
	 * @param c The check box associated with the action.
	 * @param s The sorted list of items.
	 * @param u The unsorted list of items.
	 * @param p The user's preferences.
	 */
	SortToggleAction(InsertElementDialog w, String name, JCheckBox c, Vector s, Vector u, Preferences p) {
		super(name);
		window = w;
		sortBox = c;
		sortedItems = s;
		unsortedItems = u;
		prefs = p;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		// The selection is read before the list data is replaced, because setListData installs a
		// new model and clears the selection.
		Object current = window.valueList.getSelectedValue();
		if (sortBox.isSelected())
			window.valueList.setListData(sortedItems);
		else
			window.valueList.setListData(unsortedItems);
		if (current != null)
			window.valueList.setSelectedValue(current, true);
		// Stores the checkbox state under "insert.window.sorted".
		prefs.putBoolean("insert.window.sorted", sortBox.isSelected());
	} // end method actionPerformed()
}
