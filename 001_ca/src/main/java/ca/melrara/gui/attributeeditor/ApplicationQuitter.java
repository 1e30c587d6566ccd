package ca.melrara.gui.attributeeditor;

import ca.melrara.plugin.DebugFlag;
import ca.melrara.plugin.Log;

import java.awt.SplashScreen;
import java.awt.Window;

/**
 * Leaves the application before any document window exists; the caller ends the process.
 */
public final class ApplicationQuitter {

	private ApplicationQuitter() {
	}

	/**
	 * Closes the splash screen and every open window, and notes the quit in the log.
	 */
	public static void quit() {
		final SplashScreen splash = SplashScreen.getSplashScreen();
		if (splash != null) {
			splash.close();
		}
		for (Window window : Window.getWindows()) {
			window.dispose();
		}
		if (DebugFlag.LOG.isActive()) {
			Log.write("Quit at the licence check.");
		}
	}
}
