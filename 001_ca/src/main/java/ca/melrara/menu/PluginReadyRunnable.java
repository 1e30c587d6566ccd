package ca.melrara.menu;

import ca.obnevio.CodexCMSPlugin;

/**
 * Cancels the parent task's timer once the plug-in has been initialized.
 */
final class PluginReadyRunnable implements Runnable {

    PluginReadyRunnable(final PluginInitTimerTask task, final CodexCMSPlugin plugin) {
        this.task = task;
        this.plugin = plugin;
    }

    /**
     * Runs on the event thread; if not yet initialized the timer is left running, so the next
     * check schedules another try.
     */
    public final void run() { if (MenuBuilder.attachPluginMenu(plugin)) task.timer.cancel(); }

    /**
     * New plug-in being initialized.
     */
    private CodexCMSPlugin plugin;

    /**
     * Link to the parent timer task.
     */
    private PluginInitTimerTask task;
}
