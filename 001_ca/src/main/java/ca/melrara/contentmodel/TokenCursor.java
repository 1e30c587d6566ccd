package ca.melrara.contentmodel;

import java.util.List;
import java.util.Stack;

/**
 * Cursor that tracks the next permitted element tag and allows for the
 * application of backtracking.
 */
public final class TokenCursor {

	/**
	 * Current position in an array of tokens for matching.
	 */
	private int position;
	
	/**
	 * Array of tokens to be matched.
	 */
	private final String tokens[];

	/**
	 * Stack of marked positions.
	 */
	private Stack<Integer> marks;
	
	/**
	 * Creates a new instance of this object that points to the next 
	 * potential matching token.
	 * 
	 * @param elements  Potentially empty list of input tokens to be matched
	 *                  against the content model; null is treated as empty.
	 */
	public TokenCursor(List<String> elements) {
		// toArray copies the list, so later changes to the list do not affect the cursor.
		this(elements == null ? new String[0] : elements.toArray(new String[elements.size()]));
	}

	/**
	 * Creates a new instance of this object that points to the next potential matching token.
	 * 
	 * @param tokens  Non-null list, which may be empty, containing successive tokens representing
	 *                each element seen in a content model.
	 */
	private TokenCursor(String[] tokens) {
		super();
		
		marks = new Stack<Integer>();

		this.tokens = tokens;
		position = 0;
	}
	
	
	/**
	 * Checks to see whether the specified token list is empty.
	 * 
	 * @return  True if the list of tokens is empty or null, or false otherwise.
	 */
	public final boolean isEmpty() {
		int count = tokens == null ? 0 : tokens.length;
		
		return count == 0;
	}
	
	/**
	 * Get the next token at this position.
	 * 
	 * @return  Next non-null token or a null value if there are no additional tokens.
	 */
	public final String peek() {
		String result = null;
		
		if (tokens != null) {
			if (position < tokens.length) {
				// Callers treat null as the end of input, so a null element inside the list also
				// reads as the end.
				result = tokens[position];
			}
		}
		
		return result;
	}
	
	/**
	 * Increments the current cursor position.
	 */
	public final void advance() {
		// There is no bounds check. Past the end, peek() simply returns null.
		++position;
	}

	/**
	 * Establishes a mark at the current location in the input list of tokens.
	 */
	public final void mark() {
		// Marks nest: each mark must be paired with exactly one reset or discardMark, in LIFO
		// order. Calling reset with no mark held throws EmptyStackException.
		marks.push(position);
	}

	/**
	 * Rewind input back to the previously-marked point and discard the mark.
	 */
	public final void reset() {
		// Reset the input of items to be processed.
		int oldPos = marks.pop();
		position = oldPos;
	}
	
	/**
	 * Discard previous mark and keep advanced position.
	 */
	public final void discardMark() {
		// This throws EmptyStackException if no mark is held. The position stays where it was
		// advanced to.
		marks.pop();
	}
}
