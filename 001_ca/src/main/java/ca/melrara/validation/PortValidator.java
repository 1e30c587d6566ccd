/*
 * Accepts empty text, or a decimal integer inside a range given by the caller.
 */
package ca.melrara.validation;

public final class PortValidator implements Validator {
	private final int minimum;
	private final int maximum;
	public PortValidator (int min, int max) {
		// The accepted range is the one the caller supplies
		minimum = min;
		maximum = max;
	}
	@Override
	public final boolean validate (String value) {
		if (value == null || value.length () == 0) return true;
		int port;
		try {port = Integer.parseInt (value);}
		catch (NumberFormatException nfe) {return false;}
		// Both bounds are inclusive: with 1..65535, 80 passes while 0 and abc fail.
		if (port < minimum || port > maximum) return false;
		return true;
	}
}
