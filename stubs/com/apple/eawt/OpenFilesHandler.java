// Stand-in for macOS's com.apple.eawt.OpenFilesHandler interface.
package com.apple.eawt;

public interface OpenFilesHandler {
    void openFiles(AppEvent.OpenFilesEvent e);
}
