package ca.melrara.window;

import ca.melrara.widget.base.WidgetEvent;
import ca.melrara.widget.base.WidgetListener;

/**
 * Definition of a listener for the widget resize event.
 *
 */
final class ResizeListener implements WidgetListener {
	private EditorPane editor;

	ResizeListener(EditorPane editor) {
		super();
		this.editor = editor;
	}

	/** {@inheritDoc} */
	@Override
	public final void onWidgetEvent(final WidgetEvent event) {
		// First is the width and second the height; a dimension the event kind does not change
		// keeps the pane's current value. setSize then resizes every layer.
		int width = editor.getWidth();
		int height = editor.getHeight();

		// Kind 0 changes the height, kind 2 the width, any other kind both.
		if  (event.getKind() == 0) {
			height = event.getSecond();
		} else if (event.getKind() == 2) {
			width = event.getFirst();
		} else {
			height = event.getSecond();
			width = event.getFirst();
		}

		editor.setSize(width, height);
	}
};
