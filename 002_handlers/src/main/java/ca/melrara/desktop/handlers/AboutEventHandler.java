package ca.melrara.desktop.handlers;

import ca.melrara.Codex;

import com.apple.eawt.AboutHandler;
import com.apple.eawt.AppEvent.AboutEvent;

/**
 * Responds to requests by the host platform for an "About" dialog.
 * Such a request is fulfilled by activating the program's "about" action.
 *
 */
public class AboutEventHandler implements AboutHandler {
    /**
     * Handle the about dialog request.
     */
    public void handleAbout(AboutEvent e) { // ignored
        // The platform event carries nothing the action needs, so the action is invoked with a
        // null event.
        if (Codex.getActiveFrame() != null) {
            Codex.getActiveFrame().actions.getAboutAction().actionPerformed(null);
        }
    }
}
