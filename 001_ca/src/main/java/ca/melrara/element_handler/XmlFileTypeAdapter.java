/*
 * Element handler whose hasChildNamesMatching returns true for every list of names it is given.
 */
package ca.melrara.element_handler;

import java.util.List;

public final class XmlFileTypeAdapter extends ElementHandler {
	@Override
	public final boolean hasChildNamesMatching(List<String> names) {
		return true;
	}
}
