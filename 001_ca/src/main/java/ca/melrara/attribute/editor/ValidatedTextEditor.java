package ca.melrara.attribute.editor;

import ca.melrara.schema.element.Attribute;
import ca.melrara.xsd.facet.FacetNode;
import ca.melrara.validation.UriValidator;
import ca.melrara.validation.Validator;

import java.awt.Component;
import java.net.URI;

import javax.swing.JTextField;

/**
 * Attribute editor that adds a ghosted default value, which is shown if the
 * field is empty.A validator is added to the field, and an icon is
 * appended when invalid input is entered/loaded.
 * 
 * 
 */
public class ValidatedTextEditor extends GhostTextEditor {

	/**
	 * Creates an editor for URI attributes. Gaining focus opens a chooser that
	 * resolves URIs against the given base.
	 * 
	 * @param key
	 *            The initial value of the attribute.
	 * @param attribute
	 *            The definition of the attribute.
	 * @param baseUri
	 *            The base used for performing URI lookups.
	 * @param parent
	 *            The parent component, used for URI lookups.
	 */
	public ValidatedTextEditor(final String key, final Attribute attribute, final URI baseUri, final Component parent) {

		// A null key is not replaced here, but GhostTextEditor stores it as an empty string in
		// value.
		super(key, attribute);

		final JTextField field = (JTextField) getEditor();

		// Input verification for uri scheme
		final UriValidator validator = new UriValidator(attribute.isRequired());

		field.setInputVerifier(new ValueInputVerifier(this, validator));

		// The loaded value is warned about when it is non-empty and invalid, or empty but
		// required. Repeating the warning sends no second event, because the state is unchanged.
		if ((!value.isEmpty() && !validator.validate(value)) || (value.isEmpty() && attribute.isRequired())) {
			showLoadedWarning();
		}

		// The chooser is seeded with the loaded value, not with the current text.
		field.addFocusListener(new UriLookupOnFocus(this, parent, baseUri, field));

	}

	/**
	 * Creates an editor whose validator and tooltip are taken from the facet
	 * information of the attribute, if there is any.
	 * 
	 * @param key
	 *            The initial value of the attribute.
	 * @param attribute
	 *            The definition of the attribute.
	 */
	public ValidatedTextEditor(final String key, final Attribute attribute) {

		super(key == null ? "" : key, attribute);

		// GhostTextEditor has already added a field, fetch
		final JTextField field = (JTextField) getEditor();

		// Attributes without facet information get no validator and no tooltip; only the ghost
		// default applies.
		final FacetNode facetRoot = attribute.getInfo();
		if (facetRoot != null) {
			final Validator verifier = facetRoot.toFacet(attribute.isRequired());

			// With no validator, ValidatingDocument finds no verifier and always shows the normal
			// state.
			if (verifier != null) {

				field.setInputVerifier(new ValidatorInputVerifier(this, verifier));

				// Show warning if a value is loaded from a file
				if ((!value.isEmpty() && !verifier.validate(value)) || (value.isEmpty() && attribute.isRequired())) {
					showLoadedWarning();
				}

			}

			final String description = facetRoot.describe();
			if (description != null && !description.isEmpty()) {
				field.setToolTipText(description);
			}

		}

	}

}
