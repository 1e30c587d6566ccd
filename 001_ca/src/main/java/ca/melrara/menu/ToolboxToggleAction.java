/*
 * Check box action that shows or hides the toolbox of the item's frame and stores the new state
 * under the user preference key menu.toolbox.shown.
 */
package ca.melrara.menu;

import ca.melrara.Codex;

import java.awt.event.ActionEvent;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;

final class ToolboxToggleAction extends AbstractAction {

    ToolboxToggleAction(final String name) {
        super(name);
    }

    @Override
    public final void actionPerformed(final ActionEvent event) {
        // The source must be a DocumentCheckBoxMenuItem, otherwise the cast throws.
        final DocumentCheckBoxMenuItem source = ((DocumentCheckBoxMenuItem) event.getSource());
        source.getDocument().setToolboxVisible(source.isSelected());
        final Preferences preferences = Preferences.userNodeForPackage(Codex.class);
        preferences.putBoolean("menu.toolbox.shown", source.isSelected());
    }
}
