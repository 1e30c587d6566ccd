package ca.melrara.actions;

import java.io.File;
import java.io.FilenameFilter;

/**
 * The filter used when loading plugin files from the operating system navigation
 * dialog.
 */

final class ExtensionFilter2 implements FilenameFilter
{

  ExtensionFilter2(final OpenFileAction2 context) {
    super();
  }

  @Override
  public final boolean accept(final File directory, final String name) {
    // This is a plain case-sensitive suffix match against the extensions read by OpenFileAction2;
    // the directory is ignored.
    for (final String extension : OpenFileAction2.extensions) {
      if (name.endsWith(extension)) return true;
    }
    return false;
  }

}
