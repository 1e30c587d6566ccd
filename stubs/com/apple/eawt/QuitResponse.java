// Stand-in for macOS's com.apple.eawt.QuitResponse. It records whether the handler performed or
// cancelled the quit; it quits nothing itself.
package com.apple.eawt;

public class QuitResponse {
    private boolean quitPerformed;
    private boolean quitCancelled;

    public void performQuit() {
        quitPerformed = true;
    }

    public void cancelQuit() {
        quitCancelled = true;
    }

    public boolean isQuitPerformed() {
        return quitPerformed;
    }

    public boolean isQuitCancelled() {
        return quitCancelled;
    }
}
