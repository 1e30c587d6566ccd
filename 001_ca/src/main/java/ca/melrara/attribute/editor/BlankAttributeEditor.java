package ca.melrara.attribute.editor;

import javax.swing.JLabel;

/**
 * Placeholder attribute editor that shows a blank label next to an "Add"
 * button.
 */
public final class BlankAttributeEditor extends AddableAttributeEditor {

	/** Index of the event an "Add" button fires. */
	public static final int EDITED = 1;
	/** Index of the event a "Delete" button fires. */
	public static final int CLEARED = 2;

	/**
	 * Twenty spaces give the label a non-zero width in the row beside the Add button.
	 */
	private static final String blankText;

	static {
		final StringBuilder builder = new StringBuilder();
		for (int i = 0; i < 20; i++) {
			builder.append(' ');
		}
		blankText = builder.toString();
	}

	public BlankAttributeEditor() {
		super(new JLabel(blankText));
	}

	@Override
	public final boolean isChanged() {
		// Nothing is edited here, so this editor never reports a change, and its name and value
		// are always empty.
		return false;
	}

	@Override
	public final String getValue() {
		return "";
	}

	@Override
	public final String getAttributeName() {
		return "";
	}

}
