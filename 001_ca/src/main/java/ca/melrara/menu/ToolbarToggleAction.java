/*
 * Check box action that shows or hides the toolbar of the item's frame and stores the new state
 * under the user preference key menu.toolbar.shown.
 */
package ca.melrara.menu;

import ca.melrara.Codex;

import java.awt.event.ActionEvent;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;

final class ToolbarToggleAction extends AbstractAction {

    ToolbarToggleAction(final String name) {
        super(name);
    }

    @Override
    public final void actionPerformed(final ActionEvent event) {
        // The source must be a DocumentCheckBoxMenuItem, otherwise the cast throws.
        final DocumentCheckBoxMenuItem source = ((DocumentCheckBoxMenuItem) event.getSource());
        source.getDocument().setToolBarVisible(source.isSelected());
        final Preferences preferences = Preferences.userNodeForPackage(Codex.class);
        preferences.putBoolean("menu.toolbar.shown", source.isSelected());
    }
}
