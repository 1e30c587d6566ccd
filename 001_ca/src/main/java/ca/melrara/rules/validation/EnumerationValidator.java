package ca.melrara.rules.validation;

import ca.melrara.validation.Validator;

import org.apache.xerces.impl.xpath.regex.RegularExpression;

import java.util.List;

/**
 * Accepts a value that matches one of the XSD patterns (patterns are anchored, as in XSD). An empty
 * value passes only when the attribute is not required.
 */
public final class EnumerationValidator implements Validator {
	private final List<String> patterns;
	private final boolean required;

	public EnumerationValidator (List<String> patterns, boolean required) {
		this.patterns = patterns;
		this.required = required;
	}

	@Override
	public final boolean validate (String value) {
		if (value == null || value.length () == 0) return !required;
		for (String pattern : patterns) {
			// XSD regular expressions (\i, \c name classes) are read by Xerces in XML Schema mode.
			if (new RegularExpression (pattern, "X").matches (value)) return true;
		}
		return false;
	}
}
