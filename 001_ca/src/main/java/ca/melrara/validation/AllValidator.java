/*
 * Combines several validators so that a value passes only when every one of them accepts it. It
 * stops at the first rejection, and an empty list accepts any value.
 */
package ca.melrara.validation;

import java.util.Iterator;
import java.util.List;

public final class AllValidator implements Validator {
	private final List<Validator> validators;
	public AllValidator (List<Validator> validators) {
		this.validators = validators;
	}
	@Override
	public final boolean validate (String value) {
		for (Iterator<Validator> it = validators.iterator (); it.hasNext ();) {
			final Validator validator = it.next ();
			if (!validator.validate (value)) return false;
		}
		return true;
	}
}
