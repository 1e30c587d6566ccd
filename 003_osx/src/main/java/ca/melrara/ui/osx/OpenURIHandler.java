/*
 * Answers a macOS open-URI event only by showing a yes/no/cancel confirmation dialog with no
 * parent window.
 */
package ca.melrara.ui.osx;

import com.apple.eawt.AppEvent;

import javax.swing.JOptionPane;

public class OpenURIHandler implements com.apple.eawt.OpenURIHandler {
    public void openURI(AppEvent.OpenURIEvent e) {
        JOptionPane.showConfirmDialog(null, "Want to open files?");
    }
}
