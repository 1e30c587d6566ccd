/*
 * Loads a Swing CSS StyleSheet from the class path and then from the user's home directory. It
 * turns each named style into a StyleAttributes map of TextAttribute and StyleKey values and
 * serves those maps by name. The single instance lives in StyleSheetCacheHolder, so the sheet is
 * read and converted when getInstance is first called. Lengths are converted to pixels through a
 * unit table built once from the screen resolution, which convertToPixels also uses.
 * getMergedStyle layers the default, tag, class and tag.class styles.
 */
package ca.melrara.style;

import ca.melrara.plugin.Log;
import ca.melrara.plugin.SupportProperties;

import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.font.TextAttribute;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.CSS;
import javax.swing.text.html.StyleSheet;

public class StyleSheetCache {
	
	// Name of the style sheet file, read from the support properties.
	private static final String styleFileName;
	static { styleFileName = SupportProperties.instance().getString("styles.file"); }

	/**
	 * Maps a two-letter CSS unit to pixels per unit at the screen resolution; at 96 dpi "pt" is
	 * 96/72 ≈ 1.333 and "cm" is 96/2.54 ≈ 37.8.
	 */
	private final static Hashtable<String, Float> lengthUnits;
	static {
	    int localRes;
		try {
			localRes = Toolkit.getDefaultToolkit().getScreenResolution();
		} catch (HeadlessException e) {
			// Without a display 72 dpi is assumed, which makes one point one pixel.
			localRes = 72;
		}

		lengthUnits = new Hashtable<String, Float>(6);
		lengthUnits.put("pt", new Float(localRes / 72f));
		lengthUnits.put("px", new Float(1f));
		lengthUnits.put("mm", new Float(localRes / 25.4f));
		lengthUnits.put("cm", new Float(localRes / 2.54f));
		// 12 points = 1 pica
		lengthUnits.put("pc", new Float(localRes / 6f));
		lengthUnits.put("in", new Float(localRes));
	};

	// Our own cache of style attributes, keyed by style name.
	private Map<String, StyleAttributes> styles = null;

	/**
	 * Package-private; instances are obtained through getInstance().
	 */
	StyleSheetCache(final StyleSheet sheet) {
		// The map is built once; the sheet itself is not kept.
		styles = buildStyleMap(sheet);
	}
	
	public static StyleSheetCache getInstance() {
		return StyleSheetCacheHolder.INSTANCE;
	}

	static StyleSheet loadStyleSheet() {
		InputStream is;

		StyleSheet sheet = new StyleSheet();
		ClassLoader cl = SupportProperties.class.getClassLoader();

		// 1st, open the installed styles from the class path. 
		if ((is = cl.getResourceAsStream(styleFileName)) != null) {
			readStyleSheet(sheet, styleFileName, new InputStreamReader(is));
		}

		// 2nd, open styles from the user home directory.
		
		File f = new File(System.getProperty("user.home"), styleFileName);
		// The home copy is loaded second into the same sheet, so its rules can override installed
		// ones for the same selectors.
		if (f.exists()) {
			try {
				readStyleSheet(sheet, styleFileName, new FileReader(f));
			} catch (IOException e) {
				System.out.println("Failed to open " + styleFileName + ". "
						+ e.getMessage());
			}
		}

		return sheet;
	}
	
	/**
	 * The reader is closed even after a read failure, and errors from closing are ignored.
	 */
	private static void readStyleSheet(StyleSheet sheet, String name, 
			Reader reader) {
		try {
			sheet.loadRules(reader, null);
		} catch (IOException e) {
			System.out.println("Failed to read " + name + ". "
					+ e.getMessage());
		} finally {
			try {
				reader.close();
			} catch (IOException e) {
			}
		}
	}
	
	/**
	 * For each style name, converts the CSS line-height and padding values with convertLength2 and
	 * copies the font properties that StyleConstants exposes into a new map; every name gets an
	 * entry, even an empty one.
	 */
	private static Map<String, StyleAttributes> buildStyleMap(StyleSheet sheet) {
		Object localO;
		String styleName;
		StyleAttributes styleAttr;
		
		Map<String, StyleAttributes> localStyles = new HashMap<String, StyleAttributes>();

		for (
				Enumeration names = sheet.getStyleNames(); 
				names.hasMoreElements();
		) {
			styleName = (String)names.nextElement();
			Style tmpS = sheet.getStyle(styleName);
			// attrs and styleAttr refer to the same map.
			StyleAttributes attrs = styleAttr = new StyleAttributes();
			if (tmpS.isDefined(CSS.Attribute.LINE_HEIGHT)) {
				localO = convertLength2(tmpS.getAttribute(CSS.Attribute.LINE_HEIGHT));
				styleAttr.put(StyleKey.LINE_HEIGHT, localO);
			}

			if (tmpS.isDefined(CSS.Attribute.PADDING_BOTTOM)) {
				localO = convertLength2(tmpS
						.getAttribute(CSS.Attribute.PADDING_BOTTOM));
				styleAttr.put(StyleKey.PADDING_BOTTOM, localO);
			}
			if (tmpS.isDefined(CSS.Attribute.PADDING_TOP)) {
				localO = convertLength2(tmpS.getAttribute(CSS.Attribute.PADDING_TOP));
				styleAttr.put(StyleKey.PADDING_TOP, localO);
			}

			if (StyleConstants.isBold(tmpS)) {
				attrs.put(TextAttribute.WEIGHT, TextAttribute.WEIGHT_BOLD);
			}
			if (StyleConstants.isItalic(tmpS)) {
				attrs
						.put(TextAttribute.POSTURE,
								TextAttribute.POSTURE_OBLIQUE);
			}
			if (StyleConstants.isStrikeThrough(tmpS)) {
				attrs.put(TextAttribute.STRIKETHROUGH,
						TextAttribute.STRIKETHROUGH_ON);
			}
			if (StyleConstants.isSubscript(tmpS)) {
				attrs.put(TextAttribute.SUPERSCRIPT,
						TextAttribute.SUPERSCRIPT_SUB);
			}
			// Superscript is checked after subscript, so a style that reports both ends up
			// superscript.
			if (StyleConstants.isSuperscript(tmpS)) {
				attrs.put(TextAttribute.SUPERSCRIPT,
						TextAttribute.SUPERSCRIPT_SUPER);
			}
			if (StyleConstants.isUnderline(tmpS)) {
				attrs.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
			}
			if (tmpS.isDefined(StyleConstants.Size)) {
				// getFontSize returns an int, stored boxed as an Integer; getLeading reads it as a
				// Number.
				attrs.put(TextAttribute.SIZE, StyleConstants.getFontSize(tmpS));
			}
			if (tmpS.isDefined(StyleConstants.Background)) {
				attrs.put(TextAttribute.BACKGROUND, StyleConstants
						.getBackground(tmpS));
			}
			if (tmpS.isDefined(StyleConstants.Foreground)) {
				attrs.put(TextAttribute.FOREGROUND, StyleConstants
						.getForeground(tmpS));
			}
			if (tmpS.isDefined(StyleConstants.FontFamily)) {
				attrs.put(TextAttribute.FAMILY, StyleConstants
						.getFontFamily(tmpS));
			}
			localStyles.put(styleName, styleAttr);
		}
		return localStyles;
	}
	
	// Converts a CSS length to pixels; percentages are returned unchanged as
	// strings.
	private static Object convertLength2(final Object o) {
		Float f;
		// A Float passes through unchanged; any other value is parsed from its string form, and a
		// bare number counts as pixels.
		if (o instanceof Float) {
			return o;
		}
		
		String s = o.toString();
		try {
			float f2 = Float.parseFloat(s);
			return new Float(f2);
		} catch (NumberFormatException e) {
		}

		int len = s.length();
		// Example at 96 dpi: "12pt" fails the plain parse, has suffix "pt" with factor 1.333 and
		// becomes 16.0; "150%" stays a string for getLeading to read.
		if (s.charAt(len - 1) == '%') {
			return s;
		} else if (len > 2
				&& (f = lengthUnits.get(s.substring(len - 2, len))) != null) {
			try {
				float f2 = Float.valueOf(s.substring(0, len - 2));
				return new Float(f2 * f.floatValue());
			} catch (NumberFormatException e) {
			}
		}
		// Any unrecognized length is logged and treated as 0.
		Log.write(StyleSheetCache.class.getSimpleName()
				+ ".convertLength() got unrecognized value \"" + s + "\".");
		return new Float(0);
	}
	
	public final StyleAttributes getStyle(final String styleName) {
		return styles.get(styleName);
	}
	
	public final StyleAttributes getMergedStyle(final String tagName,
			final String className) {
		StyleAttributes s, 
						s2;
		// Each later putAll overwrites keys, so precedence rises from default to tag, ".class" and
		// "tag.class"; a size set for p.note beats one set for p.
		StyleAttributes result = new StyleAttributes(getStyle("default")); 

		if ((s = getStyle(tagName)) != null) {
			result.putAll(s);
		}
		s2 = getStyle("." + className);
		if (s2 != null) {
			result.putAll(s2);
		}
		if ((s2 = getStyle(tagName + "." + className)) != null) {
			result.putAll(s2);
		}
		return result;
	}

	/**
	 * Unknown units return the value unchanged, so convertToPixels(10, "em") is 10.
	 */
	public static float convertToPixels(final float f1, 
									    final String fromUnits) {
		Float f = lengthUnits.get(fromUnits);
		if (f != null) {
			return f * f1;
		} else {
			return f1;
		}
	}
}
