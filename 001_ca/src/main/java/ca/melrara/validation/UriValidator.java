/*
 * Validates a single URI and accepts empty text only when allowEmpty is set. Path-like values are
 * parsed as file URIs with illegal characters quoted.
 */
package ca.melrara.validation;

import ca.melrara.plugin.AppInfo;

import java.net.URI;
import java.net.URISyntaxException;

public final class UriValidator implements Validator {
	private boolean allowEmpty = false;
	public UriValidator (boolean allowEmpty) {
		this.allowEmpty = allowEmpty;
	}

	@Override
	public final boolean validate (String value) {
		if (value == null || value.length () == 0) {
			if (!allowEmpty) return false;
			return true;
		}
		try {
			// Empty values return earlier, so charAt(0) is safe here; on Windows a value counts as
			// a drive path once it has more than two characters with a colon second, as in C:x.
			if (AppInfo.isWindows && value.length () > 2 && value.charAt (1) == ':' ||
				  !AppInfo.isWindows && value.charAt (0) == '/') new URI ("file", value, null);
			else new URI (value);
		}
		catch (URISyntaxException use) {return false;}
		return true;
	}
}
