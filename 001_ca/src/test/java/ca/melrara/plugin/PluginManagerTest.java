/*
 * These tests check plug-in installation. A plug-in class is compiled at run time from a source
 * string and packed into a jar. In the first test the jar goes through the Install plug-in
 * action's file chooser; the test then waits until the plug-in's menu shows in the window, checks
 * that a later window has it too, and opens a URI the plug-in serves. The second test calls
 * installPlugin directly with three inputs it must refuse. The finally block undoes the shared
 * state: the active plug-in, recent files, the stored preference and the installed plug-in
 * directories.
 */
package ca.melrara.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ca.melrara.Codex;
import ca.melrara.window.MainFrame;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JMenuBar;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.tools.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Install plug-in: a plug-in jar chosen in the file chooser is installed, loaded, its menu shown and its open hook used. */
class PluginManagerTest {
	/**
	 * JUnit gives each test a fresh directory for the plug-in source, the compiled class and the
	 * jars, and deletes it afterwards.
	 */
	@TempDir
	Path dir;

	/**
	 * The plug-in only answers loadStringURI for the "cms" scheme, with a small topic, and returns
	 * null elsewhere. Its initializePlugin takes at least 300 ms, so the test waits for the menu
	 * instead of checking once.
	 */
	private static final String SOURCE = "package cms;\n"
			+ "import java.net.URI; import javax.swing.JMenu;\n"
			+ "public class TestPlugin extends ca.obnevio.CodexCMSPlugin {\n"
			+ "  public JMenu getJMenu() { return new JMenu(\"Test CMS\"); }\n"
			+ "  public URI browseForSingle(URI start, long types) { return null; }\n"
			+ "  public URI[] browseForMultiple(URI start, long types) { return null; }\n"
			+ "  public byte[] loadBinaryURI(URI uri) { return null; }\n"
			+ "  public String loadStringURI(URI uri) { return \"cms\".equals(uri.getScheme())\n"
			+ "    ? \"<topic id='c'><title>Remote</title><body><p>Served by the plug-in</p></body></topic>\" : null; }\n"
			+ "  public void initializePlugin() { try { Thread.sleep(300); } catch (InterruptedException e) { } }\n"
			+ "  public void unloadPlugin() { }\n"
			+ "}\n";

	@Test
	void installedPluginAddsItsMenuAndServesItsDocuments() throws Exception {
		System.setProperty("jdk.gtk.version", "3"); // as Codex.main and StartUpTest set it
		// The property is set only when absent, to a new temporary directory, so a value set
		// earlier in the same run is kept.
		if (System.getProperty("x6ec1c5f255fee8bd") == null)
			System.setProperty("x6ec1c5f255fee8bd", Files.createTempDirectory("codex-data").toString());
		final File jar = pluginJar();
		// Slot 0 is the window used for the install and slot 1 is a window opened afterwards; the
		// finally block disposes whichever slots were filled.
		final MainFrame[] frame = new MainFrame[2];
		final URI remote = URI.create("cms:/topics/c.dita");
		final java.util.prefs.Preferences prefs = java.util.prefs.Preferences.userNodeForPackage(Codex.class);
		// Opening the remote URI changes the recent list, so the stored string is saved here and
		// put back at the end.
		final String recent = prefs.get("recent.files", "");
		SwingUtilities.invokeAndWait(() -> frame[0] = Codex.findWindow(null));
		try {
			final Action install = frame[0].actions.getInstallPluginAction();
			// The click is posted with invokeLater because the chooser dialog blocks the event
			// thread's call until it closes, and invokeAndWait would hang the test.
			SwingUtilities.invokeLater(() -> ca.melrara.editor.EditHarness.clickMenu(frame[0].getJMenuBar(), install));
			JFileChooser chooser = null;
			// This polls up to 100 times at 100 ms, about 10 seconds, over every showing window,
			// and keeps the first JFileChooser it finds.
			for (int i = 0; i < 100 && chooser == null; i++) {
				Thread.sleep(100);
				for (Window w : Window.getWindows())
					if (w.isShowing() && chooser == null) chooser = find(w, JFileChooser.class);
			}
			assertNotNull(chooser, "the file chooser is shown");
			final JFileChooser shown = chooser;
			SwingUtilities.invokeAndWait(() -> {
				// Typing the path and clicking the button whose text equals the UI's approve text
				// confirms the choice the way a user would.
				find(shown, JTextField.class).setText(jar.getPath());
				for (JButton b : all(shown, JButton.class))
					if (shown.getUI().getApproveButtonText(shown).equals(b.getText())) b.doClick();
			});

			// This waits up to 150 × 100 ms, about 15 seconds. hasMenu looks for the "Test CMS"
			// text that the plug-in's getJMenu gives its menu.
			for (int i = 0; i < 150 && !hasMenu(frame[0]); i++) Thread.sleep(100);
			assertTrue(hasMenu(frame[0]), "the plug-in's menu is in the window");
			SwingUtilities.invokeAndWait(() -> frame[1] = Codex.findWindow(null));
			assertTrue(hasMenu(frame[1]), "a window opened later gets it too");

			final String[] text = new String[1];
			SwingUtilities.invokeAndWait(() -> {
				// Only the plug-in's loadStringURI can produce "Served by the plug-in". Opening
				// and reading both run in one EDT task, so the text is read after the open.
				frame[0].openUri(remote);
				text[0] = frame[0].getActiveDocument().interaction.getText();
			});
			assertTrue(text[0].contains("Served by the plug-in"), text[0]);
		} finally {
			PluginManager.getInstance().setPlugin(null);
			RecentFiles.instance().files.remove(remote);
			prefs.put("recent.files", recent);
			// When getDataDirectory returns null nothing is deleted; otherwise every entry whose
			// name starts with CodexPlugins is removed recursively.
			final File data = AppInfo.getDataDirectory(false);
			if (data != null)
				for (File f : data.listFiles((d, n) -> n.startsWith("CodexPlugins")))
					ca.melrara.dita.DocumentLoader.deleteRecursively(f);
			SwingUtilities.invokeAndWait(() -> {
				for (MainFrame f : frame) if (f != null) f.dispose();
			});
		}
	}

	@Test
	void onlyAJarOrZipHoldingAPluginIsInstalled() throws Exception {
		if (System.getProperty("x6ec1c5f255fee8bd") == null)
			System.setProperty("x6ec1c5f255fee8bd", Files.createTempDirectory("codex-data").toString());
		// There are three inputs: a jar holding one empty Other.class entry, a valid plug-in jar
		// copied under a .txt name, and a path that does not exist.
		final File other = dir.resolve("other.jar").toFile(), text = dir.resolve("plugin.txt").toFile();
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(other))) {
			out.putNextEntry(new JarEntry("Other.class"));
		}
		// The bytes are those of a working plug-in jar, so only the .txt name sets this case
		// apart.
		Files.copy(pluginJar().toPath(), text.toPath());
		assertFalse(PluginManager.getInstance().installPlugin(other), "a jar without a plug-in class");
		assertFalse(PluginManager.getInstance().installPlugin(text), "neither a jar nor a zip");
		assertFalse(PluginManager.getInstance().installPlugin(dir.resolve("gone.jar").toFile()), "a missing file");
		// A refused install must leave no CodexPlugins entry in the data directory.
		assertEquals(0, AppInfo.getDataDirectory(false).list((d, n) -> n.startsWith("CodexPlugins")).length);
	}

	private static boolean hasMenu(MainFrame frame) {
		final JMenuBar bar = frame.getJMenuBar();
		// Only top-level menus of the bar are checked, not their items.
		for (int m = 0; m < bar.getMenuCount(); m++)
			if ("Test CMS".equals(bar.getMenu(m).getText())) return true;
		return false;
	}

	/** Compiles the plug-in source against the program's classes and packs it into a jar. */
	private File pluginJar() throws Exception {
		// The source is placed under cms/ to match its package declaration.
		final File src = dir.resolve("cms/TestPlugin.java").toFile();
		src.getParentFile().mkdirs();
		Files.write(src.toPath(), SOURCE.getBytes(StandardCharsets.UTF_8));
		// The compiler uses the test's own class path so the plug-in's base class resolves. run
		// returns 0 on success, and getSystemJavaCompiler needs a JDK.
		assertTrue(ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", dir.toString(),
				"-cp", System.getProperty("java.class.path"), src.getPath()) == 0);
		final File jar = dir.resolve("cms-plugin.jar").toFile();
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar))) {
			// The jar holds just this one class entry, with no manifest.
			out.putNextEntry(new JarEntry("cms/TestPlugin.class"));
			out.write(Files.readAllBytes(dir.resolve("cms/TestPlugin.class")));
		}
		return jar;
	}

	private static <T> T find(Component c, Class<T> type) {
		// This returns the first match in pre-order (the component itself before its children), or
		// null when there is none.
		return all(c, type).isEmpty() ? null : all(c, type).get(0);
	}

	private static <T> java.util.List<T> all(Component c, Class<T> type) {
		final java.util.List<T> found = new java.util.ArrayList<T>();
		// Collection is recursive and includes c itself; children of any Container are visited in
		// order.
		if (type.isInstance(c)) found.add(type.cast(c));
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents()) found.addAll(all(child, type));
		return found;
	}
}
