/*
 * Filename filter that accepts only names ending with the given document type's package id, as
 * used by FileSaver's native save dialog.
 */
package ca.melrara.validation;

import ca.melrara.dita.DitaType;

import java.io.File;
import java.io.FilenameFilter;

final class FileExtensionFilter implements FilenameFilter {
	private DitaType format;
	FileExtensionFilter (FileSaver owner, DitaType type) {
		format = type;
	}
	@Override
	public final boolean accept (File dir, String name) {return name.endsWith (format.getPackageId ());}
}
