package ca.melrara.menu;

import ca.melrara.Codex;
import ca.melrara.caret.TextRange;
import ca.melrara.editor.ContentEditor;
import ca.melrara.plugin.DebugSettings;

import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * A menu listener that determines the visibility of one item and the
 * enabled state of another based on whether or not we have debugging
 * enabled and whether or not the current selection range is complete.
 */

final class VisibilityAndEnableListener implements MenuListener {

    VisibilityAndEnableListener(final JMenuItem menuItem, final JMenuItem enabledItem) {
        this.menuItem = menuItem;
        this.enabledItem = enabledItem;
    }

    @Override
    public final void menuSelected(final MenuEvent event) {
        // Read from whichever window is active when the menu opens, not from a fixed editor.
        final TextRange selection = Codex.getActiveWindow().getActiveDocument().interaction.createSnapshot();
        menuItem.setVisible(DebugSettings.isDebugEnabled());
        // Visibility depends only on the debug setting; enabled depends only on the selection
        // being complete.
        enabledItem.setEnabled(ContentEditor.isCompleteSelection(selection));
    }

    @Override
    public final void menuDeselected(final MenuEvent event) {}

    @Override
    public final void menuCanceled(final MenuEvent event) {}

    private JMenuItem menuItem;
    private JMenuItem enabledItem;
}
