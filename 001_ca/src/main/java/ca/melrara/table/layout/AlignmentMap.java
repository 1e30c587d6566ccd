package ca.melrara.table.layout;

/* Maps a vertical alignment (value - 1) to the case used when aligning a cell. */
final class AlignmentMap {
	/**
	 * Indexed by verticalAlign - 1; zero entries fall to the default case.
	 */
	static final int[] VALIGN_MAP;
	static {
		VALIGN_MAP = new int[4];
		try {VALIGN_MAP[1] = 1;} catch (NoSuchFieldError e) {}
		try {VALIGN_MAP[2] = 2;} catch (NoSuchFieldError e) {}
	}
}
