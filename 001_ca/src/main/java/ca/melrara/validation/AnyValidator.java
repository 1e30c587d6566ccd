/*
 * Combines several validators so that a value passes when at least one of them accepts it. It
 * stops at the first acceptance, and an empty list rejects every value.
 */
package ca.melrara.validation;

import java.util.Iterator;
import java.util.List;

public final class AnyValidator implements Validator {
	private final List<Validator> validators;
	public AnyValidator (List<Validator> validators) {
		this.validators = validators;
	}
	@Override
	public final boolean validate (String value) {
		for (Iterator<Validator> it = validators.iterator (); it.hasNext ();) {
			final Validator validator = it.next ();
			if (validator.validate (value)) return true;
		}
		return false;
	}
}
