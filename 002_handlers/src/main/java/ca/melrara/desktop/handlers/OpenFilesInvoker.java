package ca.melrara.desktop.handlers;

import ca.melrara.ui.DocumentFrame;

/**
 * An object which initiates the provided open files handler to handle the
 * file opening request.
 *
 */
final class OpenFilesInvoker implements Runnable {
    /**
     * The task to be executed by this invoker.
     */
    private OpenFilesTask task;
    /**
     * The document frame to open the files in.
     */
    private DocumentFrame frame;

    /**
     * Create a new open files invoker.
     *
     * @param task the current task to be executed by this invoker.
     * @param frame the initial frame into which the file will be opened.
     */
    OpenFilesInvoker(OpenFilesTask task, DocumentFrame frame) {
        this.task = task;
        this.frame = frame;
    }

    /**
     * Opens the requested files in a document frame.
     */
    @Override
    public final void run() {
        // Runs on the event dispatch thread. The frame was the active one when polling ended, and
        // the handler's lock serializes concurrent requests.
        task.openFilesHandler.openFilesInFrames(frame, task.files);
    }
}
