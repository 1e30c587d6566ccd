/*
 * Holds the single RecentFiles, loaded from preferences on the first instance() call.
 */
package ca.melrara.plugin;

final class RecentFilesHolder {

  static final RecentFiles instance = RecentFiles.load();
}
