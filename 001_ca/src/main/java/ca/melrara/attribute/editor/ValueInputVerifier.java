/*
 * Checks a URI field by passing its raw text to a UriValidator that is built with the attribute's
 * required flag; the component given must be a JTextField.
 */
package ca.melrara.attribute.editor;

import ca.melrara.validation.UriValidator;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * Input verifier used to check a value validated by a validator.
 */
final class ValueInputVerifier extends InputVerifier {

	private UriValidator validator;

	ValueInputVerifier(final ValidatedTextEditor expressionEditor, final UriValidator validator) {
		this.validator = validator;
	}

	@Override
	public final boolean verify(JComponent input) {
		final JTextField field = (JTextField) input;
		return validator.validate(field.getText());
	}

}
