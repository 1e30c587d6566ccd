package ca.melrara.ui.osx;

import ca.melrara.Codex;
import ca.melrara.view.CxFrame;

import com.apple.eawt.AppEvent;
import com.apple.eawt.QuitResponse;

public class QuitHandler implements com.apple.eawt.QuitHandler {
    public void handleQuitRequestWith(AppEvent.QuitEvent e, QuitResponse response) {
        boolean okayToQuit = true;

        // Frames prompt one at a time; the first that refuses stops the remaining prompts and
        // cancels the quit.
        for (CxFrame frame : Codex.getFrames()) {
            if (!frame.unsavedChangesPrompt()) {
                okayToQuit = false;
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
