package ca.melrara.desktop.handlers;

import ca.melrara.Codex;
import ca.melrara.ui.DocumentFrame;

import java.util.List;

import javax.swing.SwingUtilities;

/**
 * A task executed to open the specified files.
 */
final class OpenFilesTask implements Runnable {
    /**
     * The originating open files handler.
     */
    final OpenFilesEventHandler openFilesHandler;

    /**
     * The files to open.
     */
    final List files;

    /**
     * Create an open files task.
     *
     * @param openFilesHandler
     *            the open files handler.
     * @param files
     *            the files to open.
     */
    OpenFilesTask(OpenFilesEventHandler openFilesHandler, List files) {
        this.openFilesHandler = openFilesHandler;
        this.files = files;
    }

    /**
     * Waits until a document frame is available, then opens the requested
     * files on the event dispatch thread.
     */
    @Override
    public final void run() {
        DocumentFrame frame;
        // Polls every 250 ms until a frame exists, with no time limit; an interrupt is ignored and
        // polling continues.
        while ((frame = Codex.getActiveFrame()) == null) {
            try {
                Thread.sleep(250);
            } catch (InterruptedException ie) {
            }
        }
        // The files are opened on the event dispatch thread rather than on this polling thread.
        SwingUtilities.invokeLater(new OpenFilesInvoker(this, frame));
    }
}
