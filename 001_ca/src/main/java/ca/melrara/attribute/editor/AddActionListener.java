/*
 * Relays each "Add" button press to the owning editor, which sends its listeners an event with
 * index 1.
 */
package ca.melrara.attribute.editor;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class AddActionListener extends AbstractAction {

	private AddableAttributeEditor owner;

	AddActionListener(AddableAttributeEditor owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		owner.fireIndexedNameEvent();
	}

}
