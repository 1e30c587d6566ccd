package ca.melrara.desktop.handlers;

import ca.melrara.Codex;
import ca.melrara.ui.DocumentFrame;

import com.apple.eawt.AppEvent.QuitEvent;
import com.apple.eawt.QuitHandler;
import com.apple.eawt.QuitResponse;

import java.util.Vector;

/**
 * Responds to a request by the host platform that the program quit.
 * The quit is performed only if every open document frame can be closed;
 * otherwise it is cancelled.
 *
 */
public class QuitEventHandler implements QuitHandler {
    /**
     * Responds to the request to quit.
     */
    public void handleQuitRequestWith(QuitEvent e, QuitResponse response) {
        boolean canQuit = true;

        // The first frame that refuses to close stops the loop, and later frames are not asked.
        for (DocumentFrame docFrame : (Vector<DocumentFrame>) (Vector) Codex.getFrames()) {
            if (!docFrame.canClose()) {
                canQuit = false;
                break;
            }
        }

        // Each request gets exactly one answer, either quit or cancel.
        if (canQuit) {
            response.performQuit();
        } else {
            response.cancelQuit();
        }

    }
}
