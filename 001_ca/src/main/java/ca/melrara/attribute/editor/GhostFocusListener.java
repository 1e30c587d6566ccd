/*
 * Hides a text editor's ghosted default while its field has focus, and shows it again when focus
 * leaves an empty field.
 */
package ca.melrara.attribute.editor;

import ca.melrara.schema.element.Attribute;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JTextField;

final class GhostFocusListener extends FocusAdapter {

	private JTextField field;
	private Attribute definition;
	private GhostTextEditor editor;

	GhostFocusListener(final GhostTextEditor editor, final JTextField field, final Attribute attribute) {
		this.editor = editor;
		this.field = field;
		this.definition = attribute;
	}

	@Override
	public final void focusGained(FocusEvent e) {

		editor.setGhostShown(false);
		field.selectAll();

	}

	@Override
	public final void focusLost(FocusEvent e) {

		String potentialText = editor.getValue();

		// The ghost returns only when the attribute has a non-empty default; getValue reports ""
		// while the ghost is shown.
		if ((potentialText == null || potentialText.isEmpty()) && !definition.getValue().isEmpty()) {
			editor.setGhostShown(true);
		}
	}

}
