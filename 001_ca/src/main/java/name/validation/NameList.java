package name.validation;

import java.util.Arrays;
import java.util.HashSet;

/**
 * <p>
 * Array of XML Names. Supports equality ignoring order and duplicates. See
 * {@linkplain #equals(Object)}
 * </p>
 * 
 */

public final class NameList
    extends IdentifierChecker
{
    private final String[] names;


    /** The names of a white-space separated list. */
    public NameList(final String list)
    {
        names = list.trim().split("\\s+");
    }


    /**
     * True if the string is a white-space separated list of name tokens (XML NMTOKENS), each made
     * of name chars only.
     */
    public static boolean contains(final String list)
    {
        final String trimmed = list.trim();
        if (trimmed.length() == 0) return false;
        for (final String token : trimmed.split("\\s+"))
            if (!CharSequenceChecker.hasOnlyValidChars(token)) return false;
        return true;
    }


    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public final String toString()
    {
        final StringBuffer buf = new StringBuffer();
        String tok = null;

        for (int k = 0; k < names.length; k++)
        {
            tok = names[k];
            // One space goes between tokens, none before the first or after the last.
            if (k > 0) buf.append(" ");
            buf.append(tok.toString());
        }

        return buf.toString();
    }


    /**
     * ignores order and duplicates
     */
    @Override
    public final boolean equals(Object oNmList)
    {
        // Anything that is not this list or another NameList is never equal.
        boolean ret = false;

        // The same instance is equal without comparing contents.
        if (oNmList == this) ret = true;
        else if (oNmList instanceof NameList)
        {
            if (names.length == ((NameList) oNmList).names.length)
                ret = new HashSet<String>(Arrays.asList(names))
                    .equals(new HashSet<String>(Arrays.asList(((NameList) oNmList).names)));
        }

        return ret;
    }


    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public final int hashCode()
    {
        int ret = 0;

        for (final String name : new HashSet<String>(Arrays.asList(names)))
            ret += name.hashCode();
        return ret;
    }
}
