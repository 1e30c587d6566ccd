/*
 * Accepts names that match a simple XML name pattern compared in lower case, and rejects null or
 * empty input.
 */
package ca.melrara.validation;

public final class XmlNameValidator implements Validator {
	@Override
	public final boolean validate (String value) {
		if (value == null || value.isEmpty ()) return false;
		value = value.toLowerCase ();
		// Names starting with xml in any case are rejected, so XmlData fails.
		if (value.startsWith ("xml")) return false;
		// The first character must be an ASCII letter or underscore, and later ones may also be
		// digits, '-', '.' or ':', so a1:b passes and 1a fails.
		return value.matches ("[a-z_][a-z0-9\\-_.:]*");
	}
}
