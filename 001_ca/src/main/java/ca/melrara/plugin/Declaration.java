/*
 * Lists the three prolog choices, DTD, Schema and Original. Each choice carries a suffix used to
 * look up its display name in UIBundle.
 */
package ca.melrara.plugin;

import java.util.ResourceBundle;

/**
 * Defines the prolog for a new or migrated document.
 * 
 */
public enum Declaration {

  DTD("dtd"), Schema("schema"), Original("original");

  /**
   * AppPreferences indexes this array with saved ordinals, so the order of the constants matters.
   */
  public static Declaration[] all() {
    return Declaration.values().clone();
  }

  private String suffix;

  Declaration(String suffix) {
    this.suffix = suffix;
  }

  /**
   * For example, Schema looks up "preferences.declaration.schema" for the locale captured in
   * AppInfo.locale; a missing key throws MissingResourceException.
   */
  public final String localizedName() {
    ResourceBundle uiMessages = ResourceBundle.getBundle("UIBundle",
        AppInfo.locale);
    return uiMessages.getString("preferences.declaration." + suffix);
  }
}
