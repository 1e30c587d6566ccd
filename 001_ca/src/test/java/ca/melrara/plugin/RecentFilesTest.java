/*
 * One test drives the recent-files list against a model list of URIs. It adds twelve new files,
 * re-adds one, and then expects newest first with ten kept, the same list after a fresh load from
 * preferences, and deleted files left out. The "recent.files" preference is saved first and
 * restored in the finally block.
 */
package ca.melrara.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import ca.melrara.Codex;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The recent list: most recent first, at most ten, a reopened file moves up, kept across starts. */
class RecentFilesTest {
	@TempDir
	Path dir;

	@Test
	void orderSizeAndPersistence() throws Exception {
		final Preferences prefs = Preferences.userNodeForPackage(Codex.class);
		final String before = prefs.get("recent.files", null);
		try {
			// The key is cleared so load starts from an empty list.
			prefs.remove("recent.files");
			final RecentFiles recent = RecentFiles.load();
			final List<URI> uris = new ArrayList<URI>();
			for (int i = 0; i < 12; i++) {
				final File f = Files.createFile(dir.resolve("f" + i + ".dita")).toFile();
				// The model inserts at the front, so index 0 is the newest; after the loop it
				// reads f11, f10, … f0.
				uris.add(0, f.toURI());
				recent.add(f.toURI());
			}
			// Index 5 is f6, one of the ten kept. Re-adding it moves it to the front in both the
			// list and the model.
			recent.add(uris.get(5));
			uris.add(0, uris.remove(5));
			assertEquals(uris.subList(0, 10), recent.existingFiles(), "most recent first, ten kept");
			assertEquals(recent.existingFiles(), RecentFiles.load().existingFiles(), "kept for the next start");
			final List<URI> shown = new ArrayList<URI>(uris.subList(0, 10));
			// Index 1 is now f11, the second newest. Once its file is deleted it must drop out
			// while the other nine keep their order.
			Files.delete(Path.of(shown.remove(1)));
			assertEquals(shown, recent.existingFiles(), "a file gone is not offered");
		} finally {
			if (before == null) prefs.remove("recent.files");
			else prefs.put("recent.files", before);
		}
	}
}
