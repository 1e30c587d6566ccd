/*
 * Provides a text field editor that shows the attribute's default value in a ghost colour while
 * the field is empty, and reports an empty value during that time. The constructor installs a
 * ValidatingDocument and a GhostFocusListener. Both call back into this editor, to update the
 * warning icons and to toggle the ghost through setGhostShown.
 */
package ca.melrara.attribute.editor;

import ca.melrara.plugin.SupportProperties;
import ca.melrara.schema.element.Attribute;

import java.awt.Color;
import java.awt.Font;
import java.awt.font.TextAttribute;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JTextField;

/**
 * Text attribute editor that adds a ghosted default value, which is shown if
 * the field is empty.
 * 
 * 
 */
public class GhostTextEditor extends AttributeEditor {

	/**
	 * Foreground colour comes from the "text.ghost.colour" property, or grey (200, 200, 200) when
	 * that property is not set.
	 */
	private static final Map<TextAttribute, Object> ghostAttributes = new HashMap<TextAttribute, Object>();

	static {

		final SupportProperties properties = SupportProperties.instance();
		final Color ghostColour = properties.getColor("text.ghost.colour", new Color(200, 200, 200));

		ghostAttributes.put(TextAttribute.FOREGROUND, ghostColour);

	}

	private boolean ghostShown = false;
	private final Attribute definition;

	/**
	 * Captured on the first ghosting, so the field's original font can be restored when the ghost
	 * is hidden.
	 */
	private Font normalFont = null;
	private Font ghostFont = null;
	/**
	 * Loaded value, with null turned into "". isChanged compares against it, and subclasses and
	 * UriLookupOnFocus read it.
	 */
	protected String value;

	public GhostTextEditor(final String key, final Attribute attribute) {

		super(new JTextField(20));

		this.value = key == null ? "" : key;
		this.definition = attribute;

		if (value.isEmpty() && attribute.isRequired()) {
			showLoadedWarning();
		}

		final JTextField field = (JTextField) getEditor();

		field.setDocument(new ValidatingDocument(this, field, attribute));

		// Ghost default value.
		if (value.isEmpty() && !attribute.getValue().isEmpty()) {
			setGhostShown(true);
		} else {
			field.setText(value);
		}

		// Hide the ghost and "select all" on focus, show the ghost again when left empty
		field.addFocusListener(new GhostFocusListener(this, field, attribute));

	}

	void setGhostShown(boolean show) {

		if (show && !ghostShown) {

			final JTextField field = (JTextField) getEditor();

			if (normalFont == null) {
				normalFont = field.getFont();
				ghostFont = normalFont.deriveFont(ghostAttributes);
			}

			field.setFont(ghostFont);
			field.setText(definition.getValue());

			ghostShown = true;

		} else if (!show && ghostShown) {

			final JTextField field = (JTextField) getEditor();
			field.setText("");
			field.setFont(normalFont);
			ghostShown = false;

		}

	}

	@Override
	public final boolean isChanged() {
		// With a loaded value of "" and a default of "5", the ghost shows "5" but getValue gives
		// "", so the editor counts as unchanged.
		return !value.equals(getValue());
	}

	@Override
	public final String getValue() {
		if (ghostShown) {
			return "";
		}
		else {
			final JTextField field = (JTextField) getEditor();
			return field.getText();
		}
	}

	@Override
	public final String getAttributeName() {
		return definition.getName();
	}

}
