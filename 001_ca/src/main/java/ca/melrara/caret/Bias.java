package ca.melrara.caret;

/**
 * Describes whether a text position is before (leading) or after (trailing) the character.
 */
public enum Bias {

    /**
     * Describes a text position to the left of the character.
     */
    LEADING,
    /**
     * Describes a text position to the right of the character.
     */
    TRAILING
}
