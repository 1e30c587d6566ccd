package ca.melrara.desktop.handlers;

import ca.melrara.Codex;
import ca.melrara.logging.EventLog;
import ca.melrara.ui.DocumentFrame;

import com.apple.eawt.AppEvent.OpenFilesEvent;
import com.apple.eawt.OpenFilesHandler;

import java.io.File;
import java.util.List;

/**
 * This class handles a files-open request sent by the host platform.
 *
 */
public class OpenFilesEventHandler implements OpenFilesHandler {
    /**
     * Opens the requested files, waiting for a document frame first if
     * none is available yet.
     */
    public void openFiles(OpenFilesEvent e) {
        List files;
        // A null or empty request does nothing.
        if ((files = e.getFiles()) == null || files.isEmpty()) {
            return;
        }

        DocumentFrame frame;
        // With no frame yet, a background task waits for one, so this call returns without
        // blocking.
        if ((frame = Codex.getActiveFrame()) == null) {
            Thread thread;
            (thread = new Thread(new OpenFilesTask(this, files))).start();
            return;
        } else {
            openFilesInFrames(frame, files);
        }
    }

    /**
     * Opens a list of files in one or more document frames.
     *
     * @param frame
     *            the topmost document frame.
     * @param files
     *            the list of files to open.
     */
    final synchronized void openFilesInFrames(DocumentFrame frame, List<File> files) {
        for (int i = 0; i < files.size(); i++) {
            File file;
            // Files already open anywhere are skipped.
            if (!Codex.isOpen((file = files.get(i)).toURI())) {
                // Only the first file may reuse the given frame, and only if it is not in use;
                // every other file gets a new frame.
                if (i == 0 &&
                          frame != null && !frame.isInUse()) {
                    frame.open(file.toURI());
                    EventLog.log("OpenHandler.openFiles - opening in current frame.");
                } else {
                    Codex.openInNewFrame(file.toURI());
                    EventLog.log("OpenHandler.openFiles - opening in new frame.");
                }
            }
        }
    }
}
