/*
 * Relays each press of the delete button to the owning editor, which sends its listeners an event
 * with index 2.
 */
package ca.melrara.attribute.editor;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class DeleteActionListener extends AbstractAction {

	private DeletableAttributeEditor owner;

	DeleteActionListener(DeletableAttributeEditor owner) {
		this.owner = owner;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		owner.fireIndexedNameEvent();
	}

}
