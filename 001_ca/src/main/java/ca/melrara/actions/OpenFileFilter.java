/*
 * Accepts a file name when it ends with any entry of OpenFileAction.openExtensions; the action
 * passed to the constructor is not kept.
 */
package ca.melrara.actions;

import java.io.File;
import java.io.FilenameFilter;

final class OpenFileFilter implements FilenameFilter {
	OpenFileFilter(OpenFileAction action) {}

	@Override
	public final boolean accept(File dir, String name) {
		for (String extension: OpenFileAction.openExtensions)
			if (name.endsWith(extension))
				return true;
		return false;
	}
}
