/*
 * Exercises the JavaFX New topic and New map wizards and the Swing File > New items. The fx helper
 * runs work on the JavaFX thread and waits up to ten seconds for it. wizard polls the JavaFX
 * windows until one has a DialogPane root, while labeled and fill find and set that pane's
 * controls by style class and text. After Create, the tests poll the file system until the written
 * file appears or changes, then settle the Swing queue before checking the window and the saved
 * XML.
 */
package ca.melrara.actions;

import static org.junit.jupiter.api.Assertions.*;

import ca.melrara.Codex;
import ca.melrara.dita.DitaType;
import ca.melrara.window.MainFrame;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Labeled;
import javafx.scene.control.TextField;

import javax.swing.Action;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** New topic and New map through the wizard, and a new document of a type from the File > New menu. */
class NewFileJobsTest {
	@TempDir
	Path dir;

	/**
	 * Runs c on the JavaFX application thread and blocks for its result. Throwable is caught so
	 * that assertion errors also come back, wrapped in ExecutionException, and a stall fails with
	 * TimeoutException after ten seconds.
	 */
	static <T> T fx(Callable<T> c) throws Exception {
		final CompletableFuture<T> f = new CompletableFuture<T>();
		Platform.runLater(() -> {
			try {
				f.complete(c.call());
			} catch (Throwable t) {
				f.completeExceptionally(t);
			}
		});
		return f.get(10, TimeUnit.SECONDS);
	}

	/** The shown wizard's pane, waited for. */
	static DialogPane wizard() throws Exception {
		// Polls 200 times at 50 ms, about ten seconds, before failing.
		for (int i = 0; i < 200; i++) {
			final DialogPane p = fx(() -> {
				for (javafx.stage.Window w : javafx.stage.Window.getWindows())
					if (w.isShowing() && w.getScene() != null && w.getScene().getRoot() instanceof DialogPane)
						return (DialogPane) w.getScene().getRoot();
				return null;
			});
			if (p != null) return p;
			Thread.sleep(50);
		}
		throw new AssertionError("no wizard");
	}

	/**
	 * Returns the first node matching the CSS selector whose label text equals text, or simply the
	 * first match when text is null. The unchecked cast leaves it to the caller to ask for the
	 * right type.
	 */
	static <T extends Node> T labeled(DialogPane pane, String selector, String text) {
		for (Node n : pane.lookupAll(selector))
			if (text == null || text.equals(((Labeled) n).getText())) return (T) n;
		return null;
	}

	/** Fills the title and the folder as a user types them. */
	static void fill(DialogPane pane, String title, File folder) throws Exception {
		fx(() -> {
			// The lookupAll order is relied on: the first text field is taken as the title and the
			// second as the folder.
			final Object[] fields = pane.lookupAll(".text-field").toArray();
			((TextField) fields[1]).setText(folder.toString());
			((TextField) fields[0]).setText(title);
			return null;
		});
	}

	static File await(File file) throws Exception {
		// Waits up to 100 times 100 ms for the file to appear, then returns it either way, so
		// callers learn the outcome by reading it.
		for (int i = 0; i < 100 && !file.exists(); i++) Thread.sleep(100);
		Jobs.settle();
		return file;
	}

	@Test
	void newTopicReplacesAnExistingFileOnlyWhenAllowed() throws Exception {
		// The file is named as the wizard derives it from the title: "My first topic" becomes
		// MyFirstTopic.dita, so Create first meets an existing file.
		final File existing = Jobs.topic(dir.toFile(), "MyFirstTopic.dita", "Old");
		final MainFrame frame = Jobs.window(null);
		try {
			Jobs.fire(frame, frame.actions.getNewTopicAction());
			final DialogPane pane = wizard();
			fill(pane, "My first topic", dir.toFile());
			final Button create = labeled(pane, ".button", "Create");
			final CheckBox newWindow = labeled(pane, ".check-box", "Open in a new window");
			final CheckBox overwrite = labeled(pane, ".check-box", "Replace an existing file");
			assertTrue(fx(create::isDisabled), "an existing file needs the overwrite box");
			// Clearing the new-window box keeps the result in this frame, which the URI and title
			// checks below rely on.
			fx(() -> { newWindow.setSelected(false); overwrite.setSelected(true); return null; });
			assertFalse(fx(create::isDisabled));
			fx(() -> { create.fire(); return null; });
			// Polls the existing file until the new title shows up, since the write happens after
			// Create returns.
			for (int i = 0; i < 100 && !SaveFileJobsTest.read(existing).contains("My first topic"); i++) Thread.sleep(100);
			Jobs.settle();
			assertTrue(SaveFileJobsTest.read(existing).contains("<title>My first topic</title>"), SaveFileJobsTest.read(existing));
			assertEquals(existing.toURI(), frame.getEditor().getDocumentUri());
			assertTrue(frame.getTitle().startsWith("MyFirstTopic.dita"), frame.getTitle());
			assertTrue(Jobs.laidOut(frame) > 0);
		} finally {
			Jobs.dispose(frame);
		}
	}

	@Test
	void newMapListsItsTopicsInANewWindow() throws Exception {
		// The topic sits in a subfolder, so the map's href has to come out relative as
		// topics/a.dita.
		final File topics = dir.resolve("topics").toFile();
		topics.mkdir();
		final File a = Jobs.topic(topics, "a.dita", "A");
		final MainFrame frame = Jobs.window(null);
		MainFrame made = null;
		try {
			// The window count is taken before Create so that the new-window case can be checked
			// as exactly one more.
			final int windows = Codex.getWindows().size();
			Jobs.fire(frame, frame.actions.getNewMapAction());
			final DialogPane pane = wizard();
			fill(pane, "Guide", dir.toFile());
			// the references chooser is native; its answer lands in the wizard's list as Browse puts it
			fx(() -> {
				// Reflection puts the chosen file into the wizard's selectedFiles field, which is
				// reached through DialogPane's private dialog field. Both names must match the
				// classes' fields, or NoSuchFieldException fails the test.
				final Field d = DialogPane.class.getDeclaredField("dialog");
				d.setAccessible(true);
				final Object wizard = d.get(pane);
				final Field files = wizard.getClass().getDeclaredField("selectedFiles");
				files.setAccessible(true);
				files.set(wizard, List.of(a));
				final CheckBox newWindow = labeled(pane, ".check-box", "Open in a new window");
				newWindow.setSelected(true);
				((Button) labeled(pane, ".button", "Create")).fire();
				return null;
			});
			final File map = await(new File(dir.toFile(), "Guide.ditamap"));
			// The new window is the last on Codex's list; it is kept in made so that finally
			// disposes it too, and dispose skips it when it is null.
			made = Codex.getWindows().lastElement();
			assertEquals(windows + 1, Codex.getWindows().size());
			assertEquals(map.toURI(), made.getEditor().getDocumentUri());
			assertNull(frame.getEditor().getDocumentUri());
			final String xml = SaveFileJobsTest.read(map);
			assertTrue(xml.contains("<title>Guide</title>") && xml.contains("href=\"topics/a.dita\""), xml);
		} finally {
			Jobs.dispose(frame, made);
		}
	}

	@Test
	void newDocumentOfATypeAndXmlAsksItsRoot() throws Exception {
		final MainFrame frame = Jobs.window(null);
		try {
			// click, unlike fire, requires the item to be in the menu bar and enabled, and then
			// clicks it as a user would.
			Jobs.click(frame, frame.actions.getExportXmlAction());
			final JTextField root = Jobs.shown(JTextField.class);
			Jobs.edt(() -> { root.setText("notes"); return null; });
			Jobs.press("OK");
			Jobs.settle();
			assertEquals(DitaType.XML, frame.getActiveDocument().getDocument().getType());
			assertEquals("notes", frame.getActiveDocument().getRootElement().getName());
			assertTrue(Jobs.laidOut(frame) > 0);

			Jobs.click(frame, frame.actions.getExportTaskAction());
			Jobs.settle();
			assertEquals(DitaType.TASK, frame.getActiveDocument().getDocument().getType());
			assertEquals("task", frame.getActiveDocument().getRootElement().getName());
			assertTrue(Jobs.laidOut(frame) > 0);

			// The map action is fired directly with no settle after it; the event-thread read that
			// follows is queued behind it, and laidOut settles before measuring.
			Jobs.fire(frame, frame.actions.getExportMapAction());
			assertEquals("map", Jobs.edt(() -> frame.getActiveDocument().getRootElement().getName()));
			assertTrue(Jobs.laidOut(frame) > 0, "a map is laid out without an error");
			assertNull(frame.getEditor().getDocumentUri(), "untitled");

			// the New submenu's and the File menu's other types, each item named by its type
			final ActionRegistry a = frame.actions;
			// Each row pairs an action with the type it must create, and the action's menu name
			// must equal that type's local name.
			final Object[][] types = { { a.getExportDitaAction(), DitaType.DITA }, { a.getExportGeneralTaskAction(), DitaType.GENERAL_TASK },
					{ a.getExportGlossEntryAction(), DitaType.GLOSSENTRY }, { a.getExportTopicAction(), DitaType.TOPIC }, { a.getExportMapAction(), DitaType.MAP } };
			for (Object[] t : types) {
				assertEquals(((DitaType) t[1]).getLocalName(), ((Action) t[0]).getValue(Action.NAME));
				Jobs.click(frame, (Action) t[0]);
				Jobs.settle();
				assertEquals(t[1], frame.getActiveDocument().getDocument().getType());
			}
		} finally {
			Jobs.dispose(frame);
		}
	}
}
