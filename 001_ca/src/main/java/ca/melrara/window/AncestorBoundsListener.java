/*
 * Resizes the editor's document view to the parent's width and height whenever an ancestor is
 * resized, then relays out the content editor. Ancestor moves are ignored.
 */
package ca.melrara.window;

import java.awt.Container;
import java.awt.event.HierarchyBoundsListener;
import java.awt.event.HierarchyEvent;

/**
 * Definition of a listener for the ancestor bounds event.
 *
 */
final class AncestorBoundsListener implements HierarchyBoundsListener {
    private EditorPane editor;

	AncestorBoundsListener(final EditorPane editor) {
		super();
		this.editor = editor;
	}

	/** {@inheritDoc} */
	@Override
	public final void ancestorMoved(HierarchyEvent event) {
	}

	/** {@inheritDoc} */
	@Override
	public final void ancestorResized(HierarchyEvent event) {
		// Only a showing pane is resized, and a showing component always has a parent, so
		// getParent is not null here.
		if (editor.isShowing()) {
			final Container parent = editor.getParent();
			editor.controller.resize(parent.getWidth(), parent.getHeight());
			editor.interaction.relayout();
		}
	}
}
