/*
 * Checks a text field by passing its raw text to a facet validator; while a ghost is shown, that
 * text is the default value.
 */
package ca.melrara.attribute.editor;

import ca.melrara.validation.Validator;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JTextField;

final class ValidatorInputVerifier extends InputVerifier {

	private Validator validator;

	ValidatorInputVerifier(final ValidatedTextEditor expressionEditor, final Validator validator) {
		this.validator = validator;
	}

	@Override
	public final boolean verify(JComponent input) {
		final JTextField field = (JTextField) input;
		return validator.validate(field.getText());
	}

}
