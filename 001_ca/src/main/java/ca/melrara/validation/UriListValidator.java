/*
 * Checks a comma-separated list in which each trimmed item must parse as a URI; null or empty
 * input passes.
 */
package ca.melrara.validation;

import ca.melrara.plugin.AppInfo;

import java.net.URI;
import java.net.URISyntaxException;

public final class UriListValidator implements Validator {
	@Override
	public final boolean validate (String value) {
		if (value == null || value.length () == 0) return true;
		// String.split drops trailing empty items, but an inner empty item, as in a,,b, is still
		// checked.
		String[] listItems = value.split (",");
		for (int i = 0; i < listItems.length; i++) {
			if (!isValidUri (listItems [i].trim ())) return false;
		}
		return true;
	}
	private static boolean isValidUri (String value) {
		try {
			// Windows drive paths such as C:\docs and, elsewhere, absolute paths starting with /
			// go through the multi-argument file URI constructor, which quotes illegal characters
			// instead of rejecting them.
			if (AppInfo.isWindows && value.length () > 2 && value.charAt (1) == ':' ||
				  !AppInfo.isWindows && value.length () > 0 && value.charAt (0) == '/') new URI ("file", value, null);
			else new URI (value);
		}
		catch (URISyntaxException use) {return false;}
		return true;
	}
}
