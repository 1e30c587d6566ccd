package ca.melrara.actions;

import static org.junit.jupiter.api.Assertions.*;

import ca.melrara.window.MainFrame;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.DialogPane;
import javafx.scene.control.TextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NewFileJobsTest {
	@TempDir
	Path dir;

	/** The shown wizard's pane, waited for. */
	static DialogPane wizard() throws Exception {
		for (int i = 0; i < 200; i++) {
			final CompletableFuture<DialogPane> f = new CompletableFuture<DialogPane>();
			Platform.runLater(() -> {
				for (javafx.stage.Window w : javafx.stage.Window.getWindows())
					if (w.isShowing() && w.getScene() != null && w.getScene().getRoot() instanceof DialogPane) {
						f.complete((DialogPane) w.getScene().getRoot());
						return;
					}
				f.complete(null);
			});
			final DialogPane p = f.get(10, TimeUnit.SECONDS);
			if (p != null) return p;
			Thread.sleep(50);
		}
		throw new AssertionError("no wizard");
	}

	static <T> T fx(java.util.concurrent.Callable<T> c) throws Exception {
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

	@Test
	void newTopicWizardCreatesTheFileInTheWindow() throws Exception {
		final MainFrame frame = Jobs.window(null);
		try {
			Jobs.fire(frame, frame.actions.getNewTopicAction());
			final DialogPane pane = wizard();
			fx(() -> {
				final java.util.List<TextField> fields = new java.util.ArrayList<TextField>();
				for (Node n : pane.lookupAll(".text-field")) fields.add((TextField) n);
				fields.get(1).setText(dir.toString());
				fields.get(0).setText("My first topic");
				for (Node n : pane.lookupAll(".button"))
					if ("Create".equals(((Button) n).getText())) ((Button) n).fire();
				return null;
			});
			final File file = dir.resolve("MyFirstTopic.dita").toFile();
			for (int i = 0; i < 100 && !file.exists(); i++) Thread.sleep(100);
			Jobs.settle();
			System.out.println(java.util.Arrays.toString(dir.toFile().list()));
			assertTrue(file.exists());
			System.out.println(new String(Files.readAllBytes(file.toPath())));
			System.out.println(frame.getTitle());
		} finally {
			Jobs.dispose(frame);
		}
	}
}
