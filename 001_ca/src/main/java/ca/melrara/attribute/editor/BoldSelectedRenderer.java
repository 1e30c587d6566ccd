/*
 * Wraps a combo box's existing cell renderer so that the entry equal to a given value is drawn in
 * bold, while the wrapped renderer does all other rendering.
 */
package ca.melrara.attribute.editor;

import java.awt.Component;

import javax.swing.JList;
import javax.swing.ListCellRenderer;

final class BoldSelectedRenderer implements ListCellRenderer {

	private ListCellRenderer delegate;
	private String boldValue;

	BoldSelectedRenderer(ComboAttributeEditor owner, ListCellRenderer delegate, String boldValue) {
		this.delegate = delegate;
		this.boldValue = boldValue;
	}

	@Override
	public final Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {

		final String text = (String) value;

		final Component component = delegate.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);

		// When boldValue is null, this comparison is false for every entry, so nothing is bolded.
		if (text.equals(boldValue)) {
			component.setFont(component.getFont().deriveFont(ComboAttributeEditor.boldAttributes));
		}

		return component;
	}

}
