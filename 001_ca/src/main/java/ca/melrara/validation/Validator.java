/*
 * Contract for checking one string; each implementation chooses how to treat null and empty input.
 */
package ca.melrara.validation;

public interface Validator {
	public boolean validate (String value);
}
