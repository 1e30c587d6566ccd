/*
 * Opens the editor's context menu at the mouse position when a press or release is the platform's
 * popup trigger. Both events are checked because platforms differ on which one is the trigger.
 */
package ca.melrara.window;

import ca.melrara.menu.MenuBuilder;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;

/**
 * Context menu trigger.
 *
 */
final class ContextMenuListener extends MouseAdapter {
	private EditorPane editor;

	ContextMenuListener(EditorPane editor) {
		super();
		this.editor = editor;
	}

	/** {@inheritDoc} */
	@Override
	public final void mousePressed(final MouseEvent event) {
		showPopupIfTriggered(event);
	}

	/** {@inheritDoc} */
	@Override
	public final void mouseReleased(final MouseEvent event) {
		showPopupIfTriggered(event);
	}

	private void showPopupIfTriggered(final MouseEvent event) {
		if (event.isPopupTrigger()) {
			// A new popup menu is built from the owning frame each time the trigger fires.
			final JPopupMenu menu = MenuBuilder.buildPopupMenu(editor.owner);
			menu.show(event.getComponent(), event.getX(), event.getY());
		}
	}
};
