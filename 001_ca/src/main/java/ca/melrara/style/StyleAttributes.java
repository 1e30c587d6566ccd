package ca.melrara.style;

import java.awt.font.TextAttribute;
import java.text.AttributedCharacterIterator;
import java.util.HashMap;

/**
 * Map of text attributes for one style: AWT TextAttribute keys plus StyleKey entries. Numeric
 * lengths are pixels, and a percentage line-height is kept as a string.
 */
@SuppressWarnings("serial")
public final class StyleAttributes extends HashMap<AttributedCharacterIterator.Attribute, Object> {

	/**
	 * Default Constructor.
	 */
	public StyleAttributes() {
		super();
	}

	/**
	 * Copy Constructor.
	 * @param source The object which is to be copied. 
	 */
	public StyleAttributes(final StyleAttributes source) {
		super(source);
	}

	/**
	 * Returns the extra line spacing for this style: the line-height less the
	 * font size (converted from points), divided by two. A percentage
	 * line-height is taken relative to the font size. If line-height was not 
	 * specified, then return 0.     
	 * @return Required line spacing value in pixels. 
	 */
	public final int getLeading() {
		Object o;
		if ((o = get(StyleKey.LINE_HEIGHT)) != null) {
			Object fSize;
			// 16 is used when the font size is absent or not a Number.
			float f = 16f;
			if ((fSize = get(TextAttribute.SIZE)) != null
					&& fSize instanceof Number) {
				f = ((Number)fSize).floatValue();
			}
			// The font size is read as points. For example, 12 pt at 96 dpi gives 16 px.
			float pt = StyleSheetCache.convertToPixels(f, "pt");
			if (o instanceof Number) {
				// For example, a line-height of 20 px with a 16 px font gives (20 - 16) / 2 = 2.
				return (int)((((Number)o).floatValue() - pt) / 2);
			} else if (o instanceof String) {
				String s = (String)o,
					   tmpS;
				int len = s.length();
				if (s.charAt(len - 1) == '%') {
					try {
						f = Float.valueOf((tmpS = s.substring(0, len - 1))) / 100;
						// For example, "150%" with a 16 px font gives (1.5 - 1) * 16 / 2 = 4. An
						// unparseable percentage falls through to 0.
						return (int)((f - 1) * pt / 2);
					} catch (NumberFormatException e) {
					}
				}
			}
		}
		return 0;
	}
	
	public final int getPaddingTop() {
		Object o;
		// A missing or non-numeric padding counts as 0.
		if ((o = get(StyleKey.PADDING_TOP)) != null && o instanceof Number) {
			return ((Number)o).intValue();
		} else {
			return 0;
		}
	}

	public final int getPaddingBottom() {
		Object o;
		if ((o = get(StyleKey.PADDING_BOTTOM)) != null && o instanceof Number) {
			return ((Number)o).intValue();
		} else {
			return 0;
		}
	}
}
