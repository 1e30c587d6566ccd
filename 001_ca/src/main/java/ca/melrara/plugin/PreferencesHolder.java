package ca.melrara.plugin;

/**
 * Provides an instance of the default preference store.
 * 
 */
final class PreferencesHolder {

  /**
   * Built once, when AppPreferences.instance() first touches this class.
   */
  static final AppPreferences instance = new AppPreferences((byte) 0);
}
