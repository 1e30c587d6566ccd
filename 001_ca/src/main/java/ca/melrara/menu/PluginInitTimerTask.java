package ca.melrara.menu;

import ca.obnevio.CodexCMSPlugin;
import ca.melrara.plugin.PluginManager;

import java.util.Timer;
import java.util.TimerTask;

import javax.swing.SwingUtilities;

/**
 * A timer task that checks whether the plug-in has been initialized.
 * Once it is ready, the scheduled runnable cancels the timer. When no
 * plug-in is pending or after 29 checks, the timer is cancelled, the
 * plug-in is cleared and a timeout is reported.
 */
final class PluginInitTimerTask extends TimerTask {

    PluginInitTimerTask(final Timer timer) {
        this.timer = timer;
    }

    public final void run() {
        CodexCMSPlugin plugin;
        // The || short-circuits, so a missing plug-in ends the wait without counting a check. With
        // attempts 0 to 28, calls 1 to 29 pass; call 30 times out.
        if (((plugin = PluginManager.getInstance().getPlugin()) == null)
            || (attempts++ >= 29)) {
            // Cancelling first stops any further runs before the plug-in is cleared and the
            // timeout is reported.
            timer.cancel();
            PluginManager.getInstance().setPlugin((CodexCMSPlugin)null);
            System.err.println("Timed out waiting for plug-in to initialize.");
        } else SwingUtilities.invokeLater(new PluginReadyRunnable(this, plugin));
    }

    /**
     * Timer running this task - accessed by the cancellable runnable.
     */
    final Timer timer;

    /**
     * Number of checks made so far.
     */
    private int attempts = 0;
}
