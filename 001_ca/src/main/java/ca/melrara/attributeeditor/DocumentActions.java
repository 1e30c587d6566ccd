package ca.melrara.attributeeditor;

import ca.melrara.Codex;
import ca.melrara.plugin.AppInfo;
import ca.melrara.window.MainFrame;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/**
 * The welcome view: a few pages of getting-started text, paged left and right, with a choice to
 * show the view at start-up (preference gettingStarted.show, read by FileOpener).
 */
public final class DocumentActions {
	/** The page texts, UIBundle gettingStarted.page.1 onwards; {0} is the application name. */
	private final List<String> pages = new ArrayList<String>();
	private final JDialog dialog;
	private final JFXPanel panel = new JFXPanel();
	private Label page;
	private int pageIndex = 0;

	private DocumentActions(final MainFrame window) {
		final ResourceBundle bundle = ResourceBundle.getBundle("UIBundle", AppInfo.locale);
		final Object[] args = new Object[] { AppInfo.getAppName() };
		try {
			for (int i = 1; ; i++) {
				pages.add(MessageFormat.format(bundle.getString("gettingStarted.page." + i), args));
			}
		} catch (MissingResourceException end) {
			// The pages end at the first missing number.
		}
		dialog = new JDialog(window, MessageFormat.format(bundle.getString("gettingStarted.title"), args), false);
		dialog.add(panel);
		dialog.setSize(520, 360);
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				buildScene(bundle, window);
			}
		});
	}

	/** Shows the welcome view at start-up. */
	public static void showGettingStarted(final MainFrame window) {
		new DocumentActions(window).show(window);
	}

	/** Shows the welcome view from the Help menu. */
	public static void showDocument(final MainFrame window) {
		new DocumentActions(window).show(window);
	}

	/** Runs on the JavaFX thread. */
	private void buildScene(final ResourceBundle bundle, final MainFrame window) {
		page = new Label();
		page.setWrapText(true);
		page.setAlignment(Pos.TOP_LEFT);
		page.setMaxSize(Double.MAX_VALUE, Double.MAX_VALUE);
		showPage();

		final Button left = new Button(bundle.getString("gettingStarted.previous"));
		left.setOnAction(new MoveLeftHandler(this));
		final Button right = new Button(bundle.getString("gettingStarted.next"));
		right.setOnAction(new MoveRightHandler(this));
		final CheckBox atStartup = new CheckBox(bundle.getString("gettingStarted.showAtStartup"));
		atStartup.setSelected(Preferences.userNodeForPackage(Codex.class).getBoolean("gettingStarted.show", true));
		atStartup.selectedProperty().addListener(new BooleanChangeListener(this));
		final Button close = new Button(bundle.getString("gettingStarted.close"));
		close.setOnAction(new HideHandler(this, window));

		final Region gap = new Region();
		HBox.setHgrow(gap, Priority.ALWAYS);
		final HBox buttons = new HBox(8, left, right, atStartup, gap, close);
		buttons.setAlignment(Pos.CENTER_LEFT);
		final BorderPane root = new BorderPane(page);
		root.setBottom(buttons);
		root.setPadding(new Insets(16));
		BorderPane.setMargin(buttons, new Insets(12, 0, 0, 0));
		panel.setScene(new Scene(root));
	}

	private void showPage() {
		page.setText(pages.isEmpty() ? "" : pages.get(pageIndex));
	}

	/** Pages back; the first page stays. */
	void moveLeft() {
		if (pageIndex > 0) {
			pageIndex--;
			showPage();
		}
	}

	/** Pages on; the last page stays. */
	void moveRight() {
		if (pageIndex < pages.size() - 1) {
			pageIndex++;
			showPage();
		}
	}

	/** Shows the view over the window. */
	void show(final MainFrame window) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				dialog.setLocationRelativeTo(window);
				dialog.setVisible(true);
			}
		});
	}

	/** Closes the view and gives the focus back to the window. */
	void hide(final MainFrame window) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				dialog.dispose();
				if (window != null) {
					window.requestFocus();
				}
			}
		});
	}

	/** Shows the view if hidden, else hides it. */
	void toggle(final MainFrame window) {
		if (dialog.isVisible()) {
			hide(window);
		} else {
			show(window);
		}
	}

	/** Records whether the view opens at start-up. */
	void setShowAtStartup(final Boolean show) {
		Preferences.userNodeForPackage(Codex.class).putBoolean("gettingStarted.show", show.booleanValue());
	}
}
