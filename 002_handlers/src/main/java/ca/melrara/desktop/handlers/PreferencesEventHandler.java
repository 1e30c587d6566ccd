package ca.melrara.desktop.handlers;

import ca.melrara.Codex;

import com.apple.eawt.AppEvent.PreferencesEvent;
import com.apple.eawt.PreferencesHandler;

/**
 * Responds to requests by the host platform to display a "Preferences" dialog.
 * Such a request is fulfilled by activating the program's "preferences" action.
 *
 */
public class PreferencesEventHandler implements PreferencesHandler {
    /**
     * Handle the preferences dialog request.
     */
    public void handlePreferences(PreferencesEvent e) { // ignored
        // The platform event carries nothing the action needs, so the action is invoked with a
        // null event.
        if (Codex.getActiveFrame() != null) {
            Codex.getActiveFrame().actions.getPreferencesAction().actionPerformed(null);
        }
    }
}
