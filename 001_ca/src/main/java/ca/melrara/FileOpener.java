/*
 * Runs on the Swing event thread, posted by Codex.main, to open the startup window for an optional
 * file, show the getting-started view unless the user preference disables it, close any splash
 * screen, focus the editor and then start plug-in loading.
 */
package ca.melrara;

import ca.melrara.attributeeditor.DocumentActions;
import ca.melrara.plugin.PluginManager;
import ca.melrara.window.MainFrame;

import java.awt.SplashScreen;
import java.io.File;
import java.net.URI;
import java.util.prefs.Preferences;

/**
 * Worker responsible for opening the file dispatched.
 */
final class FileOpener implements Runnable {

	private File file;
	
	FileOpener(File file) {
		this.file = file;
	}
	
	@Override
	public final void run() {
		// With no file chosen at launch, openWindow receives a null URI.
		URI uri = (file != null ? file.toURI() : null);
		MainFrame editor = Codex.windowManager.openWindow(uri);
		// If allowed
		Preferences prefs;
		// The preference defaults to true, so the getting-started view shows until the flag is
		// stored as false.
		if ((prefs = Preferences.userNodeForPackage(Codex.class)).getBoolean("gettingStarted.show", true)) {
			DocumentActions.showGettingStarted(editor);
		}

		// Finish with splash screen, if applicable
		SplashScreen sp;
		if ((sp = SplashScreen.getSplashScreen()) != null) {
			sp.close();
		}
		editor.requestFocus();
		// Start loading plug-ins
		PluginManager.getInstance().startLoading();
	}
}
