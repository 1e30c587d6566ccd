package ca.melrara.attributeeditor;

/**
 * Sizes shared by the dialogs.
 */
final class Sizes {
	/** Minimum content width of a dialog, in pixels. */
	static final int DIALOG_WIDTH = 400;

	private Sizes() {
	}
}
