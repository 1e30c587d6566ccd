package ca.melrara.attribute.editor;

import ca.melrara.schema.element.Attribute;
import ca.melrara.xsd.facet.FacetRoot;
import ca.melrara.facets.EnumerationFacet;

import java.awt.font.TextAttribute;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.JComboBox;
import javax.swing.ListCellRenderer;

/**
 * Editor for an enumerated attribute, which shows all valid values that can
 * be chosen.
 * 
 */
public class ComboAttributeEditor extends AttributeEditor {

	/**
	 * Package-visible so that BoldSelectedRenderer can derive the bold font.
	 */
	final static Map<TextAttribute, Object> boldAttributes = new HashMap<TextAttribute, Object>();

	static {
		boldAttributes.put(TextAttribute.WEIGHT, TextAttribute.WEIGHT_BOLD);
	}

	private final String initialValue;
	private final Attribute definition;

	public ComboAttributeEditor(String value, final Attribute definition) {

		super(new JComboBox());

		// When assertions are off, a definition whose info is not a FacetRoot fails at the cast
		// below with ClassCastException.
		assert (definition.getInfo() instanceof FacetRoot);

		this.initialValue = value == null ? "" : value;
		this.definition = definition;

		final FacetRoot simpleType = (FacetRoot) definition.getInfo();

		@SuppressWarnings("unchecked")
		final Set<String> values = ((EnumerationFacet) simpleType.getFacet()).getValues();

		final JComboBox combo = (JComboBox) getEditor();

		// Show empty string if its not required
		if (!definition.isRequired()) {
			combo.addItem("");
		}

		// Example: an optional attribute loaded as "x" with values {a, b} lists "", "x", "a", "b"
		// and shows the loaded warning.
		if ((!initialValue.isEmpty() && !values.contains(initialValue)) || (initialValue.isEmpty() && definition.isRequired())) {
			// Show the loaded value so it isn't lost when it is not one of the
			// valid values, or when it is empty but required.
			combo.addItem(initialValue);
			showLoadedWarning();
		}

		for (final String value2 : values) {
			combo.addItem(value2);
		}

		// The loaded value is always in the list, either as an enumeration value, as the added
		// blank or as the added loaded value.
		combo.setSelectedItem(initialValue);

		// Bold the default value
		final String displayValue = definition.getValue();
		if (displayValue == null || !displayValue.isEmpty()) {

			final ListCellRenderer renderer = combo.getRenderer();
			combo.setRenderer(new BoldSelectedRenderer(this, renderer, displayValue));

		}

	}

	@Override
	public final boolean isChanged() {
		final JComboBox combo = (JComboBox) getEditor();
		// Compares the selection with the loaded value, where a null loaded value is stored as
		// empty.
		return !initialValue.equals(combo.getSelectedItem());
	}

	@Override
	public final String getValue() {
		final JComboBox combo = (JComboBox) getEditor();
		return (String) combo.getSelectedItem();
	}

	@Override
	public final String getAttributeName() {
		return definition.getName();
	}

}
