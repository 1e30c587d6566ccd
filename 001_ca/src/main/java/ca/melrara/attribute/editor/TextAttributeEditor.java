/*
 * Edits an attribute as free text next to a delete button. It reports the key as its name and
 * compares the field with the original value to detect changes.
 */
package ca.melrara.attribute.editor;

import ca.melrara.plugin.SupportProperties;

import java.awt.Color;
import java.awt.font.TextAttribute;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JTextField;

/**
 * Display and attribute for editing. The display name is shown, while the key
 * is used to identify the value.
 * 
 */
public final class TextAttributeEditor extends DeletableAttributeEditor {

	private static final Map<TextAttribute, Object> foregroundAttributes = new HashMap<TextAttribute, Object>();

	static {

		final SupportProperties properties = SupportProperties.instance();
		final Color foregroundColour = properties.getColor("TextEditor.default.colour", new Color(200, 200, 200));

		foregroundAttributes.put(TextAttribute.FOREGROUND, foregroundColour);

	}

	private final String originalValue;

	private final String attributeName2;

	public TextAttributeEditor(final String key, final String original) {

		// The raw key, which may be null, goes to the delete events, while getAttributeName
		// returns the key with null turned into "".
		super(key, new JTextField(20));

		// With a null original and an empty field, isChanged gives false because both compare as
		// "".
		this.originalValue = original == null ? "" : original;
		this.attributeName2 = key == null ? "" : key;

		final JTextField field = (JTextField) getEditor();

		field.setText(originalValue);
		field.addFocusListener(new SelectAllOnFocus(this, field));

	}

	@Override
	public final boolean isChanged() {
		final JTextField field = (JTextField) getEditor();
		return !originalValue.equals(field.getText());
	}

	@Override
	public final String getValue() {
		final JTextField field = (JTextField) getEditor();
		return field.getText();
	}

	@Override
	public final String getAttributeName() {
		return attributeName2;
	}

}
