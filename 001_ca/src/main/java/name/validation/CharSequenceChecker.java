package name.validation;

import name.validation.xml.chars.CharClasses;

/**
 * <p>
 * Java CharSequence validation functions. See also {@link IdentifierChecker}.
 * </p>
 * 
 */

public final class CharSequenceChecker
    extends ObjectBase
{
    /**
     * <p>
     * True if all the characters of the string are XML name/id chars, as specified by the W3 XML specification.
     * </p>
     * 
     * @param s
     * @see http://www.w3.org/TR/xml/#charsets
     * 
     */
    public static boolean hasOnlyValidChars(final String s)
    {
        // Unlike IdentifierChecker, the first character gets no start-char test. An empty string
        // returns true and null throws.
        for (int k = 0; k < s.length(); k++)
            if (!CharClasses.isNameChar(s.charAt(k))) return false;

        return true;
    }
}
