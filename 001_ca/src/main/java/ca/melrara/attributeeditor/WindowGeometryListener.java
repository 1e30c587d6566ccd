/*
 * Saves the insert element window's size and position to the user preferences node of Codex's
 * package whenever the component is resized or moved, writing a key only when its value differs
 * from the stored one.
 */
package ca.melrara.attributeeditor;

import ca.melrara.Codex;

import java.awt.Component;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.prefs.Preferences;

final class WindowGeometryListener extends ComponentAdapter {
	WindowGeometryListener(InsertElementDialog w) {
	}

	@Override
	public final void componentResized(ComponentEvent e) {
		Preferences prefs = Preferences.userNodeForPackage(Codex.class);
		// Unset keys default to the dialog's width and height constants, so a resize that lands on
		// those sizes writes nothing.
		int oldWidth = prefs.getInt("insert.window.width", InsertElementDialog.windowWidth);
		int oldHeight = prefs.getInt("insert.window.height", InsertElementDialog.windowHeight);
		Component source = e.getComponent();
		int newWidth = source.getWidth();
		int newHeight = source.getHeight();

		if (newWidth != oldWidth)
			prefs.putInt("insert.window.width", newWidth);
		if (newHeight != oldHeight)
			prefs.putInt("insert.window.height", newHeight);
	} // end method componentResized()

	@Override
	public final void componentMoved(ComponentEvent e) {
		Preferences prefs = Preferences.userNodeForPackage(Codex.class);
		// Unset positions read as 0, so a move to x 0 writes no key.
		int oldX = prefs.getInt("insert.window.x", 0);
		int oldY = prefs.getInt("insert.window.y", 0);
		Component source = e.getComponent();
		int newX = source.getX();
		int newY = source.getY();

		if (newX != oldX)
			prefs.putInt("insert.window.x", newX);
		if (newY != oldY)
			prefs.putInt("insert.window.y", newY);
	} // end method componentMoved()
} // end class WindowGeometryListener
