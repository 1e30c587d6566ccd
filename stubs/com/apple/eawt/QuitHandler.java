// Stand-in for macOS's com.apple.eawt.QuitHandler interface.
package com.apple.eawt;

public interface QuitHandler {
    void handleQuitRequestWith(AppEvent.QuitEvent e, QuitResponse response);
}
