/*
 * Routes the macOS Preferences menu event to the active window's edit-preferences action and does
 * nothing when no window is active.
 */
package ca.melrara.ui.osx;

import ca.melrara.Codex;

import com.apple.eawt.AppEvent;

public class PreferencesHandler  implements com.apple.eawt.PreferencesHandler {
    @Override
    public void handlePreferences(AppEvent.PreferencesEvent e) {
        if (Codex.getActiveWindow() == null) return;
        Codex.getActiveWindow().actions.getEditPreferencesAction().actionPerformed(null);
    }
}
