/*
 * Accepts a value that java.net.URL can parse and that has a non-empty host; empty text passes
 * only when allowEmpty is set.
 */
package ca.melrara.validation;

import java.net.MalformedURLException;
import java.net.URL;

public class UrlValidator implements Validator {
	private boolean allowEmpty = false;

	public UrlValidator (boolean allowEmpty) {
		this.allowEmpty = allowEmpty;
	}

	@Override
	public boolean validate (String value) {
		if (value == null || value.length () == 0) {
			if (!allowEmpty) return false;
			return true;
		}
		try {
			URL url = new URL (value);
			final String host = url.getHost ();
			if (host == null || host.length () <= 0) return false;
		}
		catch (MalformedURLException mue) {return false;}
		return true;
	}
}
