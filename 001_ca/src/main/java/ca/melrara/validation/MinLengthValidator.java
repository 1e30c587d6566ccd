/*
 * Rejects null and accepts text whose length is at least the configured minimum; with a minimum of
 * 3, abc passes.
 */
package ca.melrara.validation;

public final class MinLengthValidator implements Validator {
	private final int minLength;
	public MinLengthValidator (int minLength) {
		this.minLength = minLength;
	}
	@Override
	public final boolean validate (String value) {return value != null && value.length () >= minLength;}
}
