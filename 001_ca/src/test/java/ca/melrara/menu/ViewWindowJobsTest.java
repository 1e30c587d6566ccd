/*
 * Opens real windows through the program's own entry point, drives their View and Window menus and
 * window actions, then checks visibility, window state and stored preferences. Layout and geometry
 * choices are kept in the user preferences node of the Codex package, so a test that writes those
 * keys removes them in a finally block, keeping later windows from starting with them. Windows
 * opened by a test are disposed at its end. The last test blocks the program's exit to check that
 * closing the final window ends it.
 */
package ca.melrara.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ca.melrara.Codex;
import ca.melrara.StartUpTest;
import ca.melrara.actions.BringToFrontAction;
import ca.melrara.ui.MainToolBar;
import ca.melrara.ui.ToolboxPanel;
import ca.melrara.window.MainFrame;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.security.Permission;
import java.util.concurrent.atomic.AtomicReference;
import java.util.prefs.Preferences;

import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** The View toggles and the Window jobs, from a window's menus behind the licence gate. */
class ViewWindowJobsTest {

	/**
	 * Opens a window with no file on the event thread, after the data directory is set; the frame
	 * comes back through a one-element array because a lambda can't assign a local.
	 */
	private static MainFrame open() throws Exception {
		StartUpTest.setDataDirectory();
		final MainFrame[] frame = new MainFrame[1];
		SwingUtilities.invokeAndWait(() -> frame[0] = Codex.findWindow(null));
		return frame[0];
	}

	/**
	 * Unlike a real menu click, this runs the action through invokeAndWait, so its effect can be
	 * asserted right after; the event's source is a menu item tied to the frame, as a click would
	 * give.
	 */
	private static void fire(MainFrame frame, Action a) throws Exception {
		SwingUtilities.invokeAndWait(() -> a.actionPerformed(
				new ActionEvent(new DocumentMenuItem(frame, a), ActionEvent.ACTION_PERFORMED, null)));
	}

	/** Toolbar, toolbox and palette hide from the View menu, and the next window keeps that. */
	@Test
	void viewTogglesAreKeptForTheNextWindow() throws Exception {
		final Preferences prefs = Preferences.userNodeForPackage(Codex.class);
		final String[] keys = { "menu.toolbar.shown", "menu.toolbox.shown", "menu.library.shown" };
		final MainFrame frame = open();
		MainFrame next = null;
		try {
			final JMenu view = frame.getJMenuBar().getMenu(2);
			SwingUtilities.invokeAndWait(() -> {
				// Items 2 to 4 of the View menu are the three toggles; each is forced to selected
				// and then clicked, which flips it to unselected and hides its part.
				for (int i = 2; i <= 4; i++) {
					view.getItem(i).setSelected(true);
					view.getItem(i).doClick();
				}
			});
			// A window opened after the toggles must read the stored choices and start with all
			// three parts hidden.
			next = open();
			for (MainFrame f : new MainFrame[] { frame, next }) {
				assertFalse(StartUpTest.all(f, MainToolBar.class).get(0).isVisible(), "toolbar");
				assertFalse(StartUpTest.all(f, ToolboxPanel.class).get(0).isVisible(), "toolbox");
				assertFalse(((BorderLayout) f.getContentPane().getLayout()).getLayoutComponent(BorderLayout.EAST).isVisible(), "palette");
			}
			assertFalse(next.getJMenuBar().getMenu(2).getItem(4).isSelected());
		} finally {
			// Removing the keys brings back the default shown state for windows opened by later
			// tests.
			for (String key : keys) {
				prefs.remove(key);
			}
			final MainFrame second = next;
			SwingUtilities.invokeAndWait(() -> {
				frame.dispose();
				if (second != null) {
					second.dispose();
				}
			});
		}
	}

	/**
	 * New window, the window list with its keys, Minimize (undone from the list), Zoom, Bring all
	 * to front; the size and place are kept for the next window.
	 */
	@Test
	void windowMenuAndGeometry() throws Exception {
		final Preferences prefs = Preferences.userNodeForPackage(Codex.class);
		final MainFrame first = open();
		final int before = Codex.getWindows().size();
		try {
			SwingUtilities.invokeAndWait(() -> first.getJMenuBar().getMenu(0).getItem(0).doClick(0));
			assertEquals(before + 1, Codex.getWindows().size(), "File > New Window opens a window");
			final MainFrame second = Codex.getWindows().lastElement();

			// The window list is the second-to-last menu of the bar.
			final JMenu list = first.getJMenuBar().getMenu(first.getJMenuBar().getMenuCount() - 2);
			assertEquals(Codex.getWindows().size(), list.getItemCount(), "one item per window");
			final int mask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
			final int n = Codex.getWindows().indexOf(first);
			final JMenuItem item = list.getItem(n);
			// Only the first nine windows get a digit shortcut: index 0 maps to the menu key with
			// 1, index 8 to the menu key with 9.
			if (n < 9) {
				assertEquals(KeyStroke.getKeyStroke(KeyEvent.VK_1 + n, mask), item.getAccelerator());
			}

			// Opening the menu refreshes every item's check mark and title.
			final JMenuItem top = list.getItem(0);
			final MainFrame topWindow = Codex.getWindows().get(0);
			final boolean[] refreshed = new boolean[2];
			SwingUtilities.invokeAndWait(() -> {
				// The item is put in a wrong state on purpose, with its check mark opposite to the
				// window's activity and its name set to "stale", so both checks pass only if
				// selecting the menu refreshes the item.
				top.setSelected(!topWindow.isActive());
				top.getAction().putValue(Action.NAME, "stale");
				list.setSelected(true);
				list.setSelected(false);
				refreshed[0] = topWindow.isActive() == top.isSelected();
				refreshed[1] = MenuBuilder.windowTitle(topWindow).equals(top.getText());
			});
			assertTrue(refreshed[0] && refreshed[1], "the check mark and title are refreshed");

			fire(first, first.actions.getMinimizeAction());
			assertEquals(Frame.ICONIFIED, first.getExtendedState() & Frame.ICONIFIED, "minimized");
			SwingUtilities.invokeAndWait(item::doClick);
			assertEquals(0, first.getExtendedState() & Frame.ICONIFIED, "the window list brings it back");

			fire(second, second.actions.getMaximizeAction());
			if (Toolkit.getDefaultToolkit().isFrameStateSupported(Frame.MAXIMIZED_BOTH)) {
				assertEquals(Frame.MAXIMIZED_BOTH, second.getExtendedState() & Frame.MAXIMIZED_BOTH, "zoomed");
			}
			fire(second, new BringToFrontAction());

			SwingUtilities.invokeAndWait(() -> {
				second.setExtendedState(Frame.NORMAL);
				second.setBounds(31, 42, 610, 470);
			});
			// The stored geometry may lag behind the new bounds, so this polls up to 50 times at
			// 100 ms until the stored x reaches 31 before opening the next window.
			for (int i = 0; i < 50 && prefs.getInt("application.x", -1) != 31; i++) {
				Thread.sleep(100);
			}
			final MainFrame third = open();
			SwingUtilities.invokeAndWait(third::dispose);
			assertEquals(new Dimension(610, 470), third.getSize(), "the size is kept");
			// A window that was maximized opens at the kept place; otherwise it cascades from it.
			final int offset = prefs.getBoolean("application.maximized", true) ? 0 : 20;
			assertEquals(new Point(31 + offset, 42 + offset), third.getLocation(), "the place is kept");
		} finally {
			prefs.remove("application.x");
			prefs.remove("application.y");
			prefs.remove("application.width");
			prefs.remove("application.height");
			prefs.remove("application.maximized");
		}
	}

	/** Closing every window, the last one ends the program. */
	@Test
	@SuppressWarnings("removal")
	void closingTheLastWindowEnds() throws Exception {
		open();
		final AtomicReference<Integer> exit = new AtomicReference<Integer>();
		// The manager records the status passed to System.exit and throws, which keeps the test
		// JVM running; every other permission check passes, so the rest of the test and the reset
		// in finally can run.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				exit.set(status);
				throw new SecurityException("exit");
			}

			@Override
			public void checkPermission(Permission perm) {
			}
		});
		try {
			final String discard = java.util.ResourceBundle.getBundle("UIBundle").getString("prompt.unsavedChanges.button.discard");
			// Closes windows one at a time, starting from the last, until an exit is recorded.
			while (exit.get() == null) {
				final MainFrame frame = Codex.getWindows().lastElement();
				// A window with unsaved changes asks first; its changes are discarded.
				final boolean asks = frame.hasUnsavedChanges();
				// The closing event is posted later because a window with unsaved changes opens a
				// modal prompt, which would block an invokeAndWait call.
				SwingUtilities.invokeLater(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
				if (asks) {
					SwingUtilities.invokeAndWait(StartUpTest.waitForButton(discard)::doClick);
				}
				// Waits up to 5 s for the window to leave the list or for an exit to be recorded.
				for (int i = 0; i < 50 && exit.get() == null && Codex.getWindows().contains(frame); i++) {
					Thread.sleep(100);
				}
				// Before the exit, each closed window must be out of the list and no longer
				// displayable; the window whose closing calls exit stays in the list.
				assertEquals(exit.get() == null, !Codex.getWindows().contains(frame) && !frame.isDisplayable());
			}
			assertEquals(0, exit.get().intValue());
			assertEquals(1, Codex.getWindows().size(), "only the last window was left");
		} finally {
			System.setSecurityManager(null);
			// Because the exit was blocked, the remaining window is disposed and taken off the
			// list here.
			final MainFrame last = Codex.getWindows().lastElement();
			SwingUtilities.invokeAndWait(last::dispose);
			Codex.getWindows().remove(last);
		}
	}
}
