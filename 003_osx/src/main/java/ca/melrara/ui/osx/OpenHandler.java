package ca.melrara.ui.osx;

import ca.melrara.Codex;
import ca.melrara.utilities.Log;
import ca.melrara.view.CxFrame;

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

        CxFrame activeFrame = Codex.getActiveFrame();

        // Files can arrive before the first frame exists; polling every 250 ms off the EDT keeps
        // this callback from blocking.
        if (activeFrame == null) {

            // No frame yet: wait for one in the background, then open on the EDT
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {

                    CxFrame frame;

                    while ((frame = Codex.getActiveFrame()) == null) {
                        try {
                            Thread.sleep(250);
                        }
                        catch (InterruptedException ex) {}
                    }

                    // Final copy so the anonymous Runnable can capture it.
                    final CxFrame finalFrame = frame;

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

    private synchronized void openFiles(CxFrame activeFrame, List<File> files) {
        for(int i = 0; i < files.size(); i++) {
            File file = files.get(i);

            // When showFrame returns true the URI is handled and nothing more is opened.
            if (!Codex.showFrame(file.toURI())) {
                // Only the first file may replace the active frame's document, and only without
                // unsaved changes; every other file gets a new frame.
                if (i == 0 && activeFrame != null && !activeFrame.unsavedChanges()) {
                    activeFrame.open(file.toURI());
                    Log.write("OpenHandler.openFiles - opening in current frame.");
                }
                else {
                    Codex.addFrame(file.toURI());
                    Log.write("OpenHandler.openFiles - opening in new frame.");
                }
            }
        }
    }
}
