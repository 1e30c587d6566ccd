/*
 * Drives the licence file dialog from the editor window's menu and checks three outcomes. A path
 * to a file that does not exist leaves the dialog open with a status message, and a real path
 * copies the file and closes the dialog. A window-closing event on a second dialog closes only
 * that dialog. Menu clicks are posted with invokeLater so this thread stays free to wait for the
 * dialog, while component reads and clicks run on the event thread through EditHarness.edt. The
 * test ends by comparing the copy in the data folder with the chosen file, byte for byte.
 */
package ca.melrara.attributeeditor;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ca.melrara.Codex;
import ca.melrara.editor.EditHarness;
import ca.melrara.window.MainFrame;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Help > License MathFlow: the licence dialog in mode 2, from a window opened behind the gate. */
class LicenseMathFlowTest {
	@TempDir
	Path dir;

	/**
	 * Searches the component tree depth first and returns the first button whose action is a
	 * CopyFileAction, or null when none is found. Each child is tested before its own children, so
	 * a match early in the tree wins over a deeper match in a later child.
	 */
	static JButton confirm(Container c) {
		for (Component child : c.getComponents()) {
			if (child instanceof JButton && ((JButton) child).getAction() instanceof CopyFileAction) return (JButton) child;
			final JButton b = child instanceof Container ? confirm((Container) child) : null;
			if (b != null) return b;
		}
		return null;
	}

	@Test
	void confirmCopiesTheChosenFileIntoTheDataFolder() throws Exception {
		// The chosen file lives in the JUnit temporary folder, so it goes away after the test.
		final File chosen = dir.resolve("equations.lic").toFile();
		Files.write(chosen.toPath(), "licence text".getBytes(StandardCharsets.UTF_8));
		final MainFrame frame = EditHarness.open(dir, "<p>x</p>");
		try {
			// Posted with invokeLater rather than run in place, so this thread can go on to wait
			// for the dialog to appear.
			SwingUtilities.invokeLater(() -> EditHarness.item(frame.getJMenuBar(), "Equation Editor Licence...").doClick(0));
			final LicenseFileDialog dialog = EditHarness.dialog(LicenseFileDialog.class);
			assertEquals("The file does not exist.", EditHarness.edt(() -> {
				// Appending ".none" gives a path that names no file, so confirming must report the
				// missing file in the status label.
				EditHarness.find(dialog.getContentPane(), JTextField.class, null).setText(chosen.getPath() + ".none");
				EditHarness.find(dialog.getContentPane(), JCheckBox.class, null).doClick(0);
				confirm(dialog.getContentPane()).doClick(0);
				return dialog.statusLabel.getText();
			}));
			EditHarness.edt(() -> {
				// The same text field now gets the real path, and confirming again copies that
				// file.
				EditHarness.find(dialog.getContentPane(), JTextField.class, null).setText(chosen.getPath());
				confirm(dialog.getContentPane()).doClick(0);
				return null;
			});
			EditHarness.settle();
			assertFalse(dialog.isShowing(), "the dialog closes once the file is copied");
			// the window's close button closes only the dialog, as Cancel does
			SwingUtilities.invokeLater(() -> EditHarness.item(frame.getJMenuBar(), "Equation Editor Licence...").doClick(0));
			final LicenseFileDialog again = EditHarness.dialog(LicenseFileDialog.class);
			EditHarness.edt(() -> {
				// Dispatching WINDOW_CLOSING on the event thread sends the same event the title
				// bar's close button sends.
				again.dispatchEvent(new java.awt.event.WindowEvent(again, java.awt.event.WindowEvent.WINDOW_CLOSING));
				return null;
			});
			EditHarness.settle();
			assertFalse(again.isShowing());
			assertTrue(frame.isShowing(), "the editor goes on");
			// The copy is looked up in the folder Codex.getDataDirectory(false) returns, under the
			// name built from the three longs.
			final File copy = new File(Codex.getDataDirectory(false), new de.schlichtherle.util.ObfuscatedString(new long[] {
					2572402124436477750L, -3221346025143536883L, -7899561964560527451L }).toString());
			// Equal bytes show the copy is complete and unchanged.
			assertArrayEquals(Files.readAllBytes(chosen.toPath()), Files.readAllBytes(copy.toPath()));
		} finally {
			// Runs even when an assertion fails, so no window stays open after the test.
			EditHarness.close(frame);
		}
	}
}
