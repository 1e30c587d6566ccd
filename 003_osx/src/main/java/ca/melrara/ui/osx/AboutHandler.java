/*
 * Routes the macOS About menu event to the active window's about action and does nothing when no
 * window is active.
 */
package ca.melrara.ui.osx;

import ca.melrara.Codex;

import com.apple.eawt.AppEvent;

public class AboutHandler implements com.apple.eawt.AboutHandler {
    @Override
    public void handleAbout(AppEvent.AboutEvent e) {
        if (Codex.getActiveWindow() == null) return;
        Codex.getActiveWindow().actions.getAboutAction().actionPerformed(null);
    }
}
