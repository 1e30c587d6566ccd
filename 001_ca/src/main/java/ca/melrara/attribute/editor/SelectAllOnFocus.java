/*
 * Selects the whole text of a field whenever it gains focus, so typing replaces the existing
 * value.
 */
package ca.melrara.attribute.editor;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JTextField;

final class SelectAllOnFocus extends FocusAdapter {

	private JTextField field;

	SelectAllOnFocus(TextAttributeEditor owner, JTextField field) {
		this.field = field;
	}

	@Override
	public final void focusGained(FocusEvent e) {
		field.selectAll();
	}

}
