/*
 * Accepts null or empty text and otherwise requires the value to appear in NameList.
 */
package ca.melrara.validation;

import name.validation.NameList;

public final class NameListValidator implements Validator {
	@Override
	public final boolean validate (String value) {
		if (value == null || value.length () == 0) return true;
		return NameList.contains (value);
	}
}
