/*
 * Adapts a Validator to Swing's InputVerifier by validating the text of the component it is given,
 * which must be a JTextField for the cast to succeed.
 */
package ca.melrara.validation;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JTextField;

final class ValidatorInputVerifier extends InputVerifier {
	private Validator validator;
	ValidatorInputVerifier (ValidatedTextField textField, Validator validator) {
		super ();
		this.validator = validator;
	}
	@Override
	public final boolean verify (JComponent input) {return validator.validate (((JTextField) input).getText ());}
}
