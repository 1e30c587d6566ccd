package ca.melrara.actions;

import java.io.File;
import java.io.FilenameFilter;

/**
 * The filter used when loading plugin files from the operating system navigation
 * dialog.
 */

final class PluginFileFilter implements FilenameFilter
{

  PluginFileFilter(final InstallPluginAction context) {
    super();
  }

  @Override
  public final boolean accept(final File directory, final String name) {
    // This is a plain case-sensitive suffix match against the extensions read by InstallPluginAction;
    // the directory is ignored.
    for (final String extension : InstallPluginAction.extensions) {
      if (name.endsWith(extension)) return true;
    }
    return false;
  }

}
