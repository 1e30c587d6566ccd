/*
 * Attribute keys for line height and top and bottom padding, stored beside TextAttribute keys in
 * StyleAttributes maps.
 */
package ca.melrara.style;

import java.text.AttributedCharacterIterator;

public final class StyleKey extends AttributedCharacterIterator.Attribute {
	
	public final static StyleKey LINE_HEIGHT = new StyleKey("line-height");
	
	public final static StyleKey PADDING_TOP = new StyleKey("padding-top");

	public final static StyleKey PADDING_BOTTOM = new StyleKey("padding-bottom");

	private StyleKey(final String name) {
		super(name);
	}
}
