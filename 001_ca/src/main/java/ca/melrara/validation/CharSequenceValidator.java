/*
 * Accepts null or empty text outright and otherwise defers to CharSequenceChecker's character
 * check.
 */
package ca.melrara.validation;

import name.validation.CharSequenceChecker;

public final class CharSequenceValidator implements Validator {
	@Override
	public final boolean validate (String value) {
		if (value == null || value.length () == 0) return true;
		return CharSequenceChecker.hasOnlyValidChars (value);
	}
}
