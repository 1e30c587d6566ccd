// Stand-in for macOS's com.apple.eawt.PreferencesHandler interface.
package com.apple.eawt;

public interface PreferencesHandler {
    void handlePreferences(AppEvent.PreferencesEvent e);
}
