/*
 * Decides a macOS quit request by asking each open window to confirm closing, and quits only if
 * all of them agree.
 */
package ca.melrara.ui.osx;

import ca.melrara.Codex;
import ca.melrara.window.MainFrame;

import com.apple.eawt.AppEvent;
import com.apple.eawt.QuitResponse;

public class QuitHandler implements com.apple.eawt.QuitHandler {
    public void handleQuitRequestWith(AppEvent.QuitEvent e, QuitResponse response) {
        boolean okayToQuit = true;

        for (MainFrame frame : Codex.getWindows()) {
            if (!frame.confirmClose()) {
                okayToQuit = false;
                // Stops at the first refusal, so later windows are never asked and the quit is
                // cancelled.
                break;
            }
        }

        if (okayToQuit) {
            response.performQuit();
        }
        else {
            response.cancelQuit();
        }
    }
}
