/*
 * Accepts a file name when it ends with any entry of OpenTemplateAction.templateExtensions; the
 * action passed to the constructor is not kept.
 */
package ca.melrara.actions;

import java.io.File;
import java.io.FilenameFilter;

final class OpenTemplateFilter implements FilenameFilter {
	OpenTemplateFilter(OpenTemplateAction action) {}

	@Override
	public final boolean accept(File dir, String name) {
		for (String extension: OpenTemplateAction.templateExtensions)
			if (name.endsWith(extension))
				return true;
		return false;
	}
}
