/*
 * Accepts null or empty text and otherwise defers to NameChecker's name check.
 */
package ca.melrara.validation;

import name.validation.NameChecker;

public final class NameValidator implements Validator {
	@Override
	public final boolean validate (String value) {
		if (value == null || value.length () == 0) return true;
		return NameChecker.isValidName (value);
	}
}
