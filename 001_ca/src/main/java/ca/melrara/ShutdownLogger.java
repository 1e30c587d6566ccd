package ca.melrara;

import ca.melrara.plugin.Log;

/**
 * Worker responsible for logging shutdown activity.
 */
final class ShutdownLogger implements Runnable {

	/**
	 * This runs as a shutdown hook, which main registers only while LOG is active.
	 */
	@Override
	public final void run() {
		// Log the shutdown
		Log.write("Terminating Codex.");
	}
}
