/*
 * Opens files that macOS hands to the application and skips any file whose URI Codex.isHandled
 * accepts. The first file reuses the active window when that window has no unsaved changes; every
 * other file's URI goes to Codex.findWindow. If no window exists yet, a background thread checks
 * every 250 ms until one appears, then opens the files on the Swing event thread.
 */
package ca.melrara.ui.osx;

import ca.melrara.Codex;
import ca.melrara.plugin.Log;
import ca.melrara.window.MainFrame;

import com.apple.eawt.AppEvent;
import com.apple.eawt.OpenFilesHandler;

import java.io.File;
import java.util.List;

import javax.swing.SwingUtilities;

public class OpenHandler implements OpenFilesHandler {
    @Override
    public void openFiles(final AppEvent.OpenFilesEvent e) {

        final List<File> files = e.getFiles();

        if (files == null || files.isEmpty()) {
            return;
        }

        MainFrame activeFrame = Codex.getActiveWindow();

        if (activeFrame == null) {

            // No frame yet: wait for one in the background, then open on the EDT
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {

                    MainFrame frame;

                    // Polling has no limit, and an interrupt is caught and ignored, so the thread
                    // ends only once Codex reports an active window.
                    while ((frame = Codex.getActiveWindow()) == null) {
                        try {
                            Thread.sleep(250);
                        }
                        catch (InterruptedException ex) {}
                    }

                    final MainFrame finalFrame = frame;

                    SwingUtilities.invokeLater(new Runnable() {
                       @Override
                       public void run() {
                           openFiles(finalFrame, files);
                       }
                   });
                }
            });

            thread.start();
        }
        else {
            openFiles(activeFrame, files);
        }
    }

    /**
     * Synchronized on this handler, so calls from the event thread and direct calls work through
     * their file lists one at a time.
     */
    private synchronized void openFiles(MainFrame activeFrame, List<File> files) {
        for(int i = 0; i < files.size(); i++) {
            File file = files.get(i);

            // When isHandled returns true the URI is handled and nothing more is opened.
            if (!Codex.isHandled(file.toURI())) {
                // Only index 0 can reuse the frame. For three unhandled files, the second and
                // third always go to findWindow, and if the first is handled, the second also goes
                // there.
                if (i == 0 && activeFrame != null && !activeFrame.hasUnsavedChanges()) {
                    activeFrame.openUri(file.toURI());
                    Log.write("OpenHandler.openFiles - opening in current frame.");
                }
                else {
                    Codex.findWindow(file.toURI());
                    Log.write("OpenHandler.openFiles - opening in new frame.");
                }
            }
        }
    }
}
