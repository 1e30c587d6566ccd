package ca.melrara.style;

/*
 * For delayed static initialization.
 */
final class StyleSheetCacheHolder {
	/**
	 * The sheet is loaded once, on first getInstance(), when the JVM initializes this class.
	 */
	static final StyleSheetCache INSTANCE = new StyleSheetCache(
			StyleSheetCache.loadStyleSheet());
}
