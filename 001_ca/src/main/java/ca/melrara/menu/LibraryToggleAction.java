/*
 * Check box action that shows or hides the palette of the item's frame and stores the new state
 * under the user preference key menu.library.shown.
 */
package ca.melrara.menu;

import ca.melrara.Codex;

import java.awt.event.ActionEvent;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;

final class LibraryToggleAction extends AbstractAction {

    LibraryToggleAction(final String name) {
        super(name);
    }

    @Override
    public final void actionPerformed(final ActionEvent event) {
        // The source must be a DocumentCheckBoxMenuItem, otherwise the cast throws.
        final DocumentCheckBoxMenuItem source = ((DocumentCheckBoxMenuItem) event.getSource());
        source.getDocument().setPaletteVisible(source.isSelected());
        // The user preferences node for the Codex class's package.
        final Preferences preferences = Preferences.userNodeForPackage(Codex.class);
        preferences.putBoolean("menu.library.shown", source.isSelected());
    }
}
