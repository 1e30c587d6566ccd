/*
 * Accepts file names that end, case-sensitively, with any suffix in ImportFileAction.extensions;
 * the directory argument is ignored.
 */
package ca.melrara.actions;

import java.io.File;
import java.io.FilenameFilter;

final class ExtensionFilter implements FilenameFilter
{
	ExtensionFilter(ImportFileAction action) { }

	@Override
	public final boolean accept(File dir, String name)
	{
		String[] extensions = ImportFileAction.extensions;
		
		for (String extension : extensions)
			if (name.endsWith(extension))
				return true;
		
		return false;
	}

}
