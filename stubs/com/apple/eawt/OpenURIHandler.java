// Stand-in for macOS's com.apple.eawt.OpenURIHandler interface.
package com.apple.eawt;

public interface OpenURIHandler {
    void openURI(AppEvent.OpenURIEvent e);
}
