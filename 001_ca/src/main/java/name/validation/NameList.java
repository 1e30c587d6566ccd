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
    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public final String toString()
    {
        final StringBuffer buf = new StringBuffer();
        CharSequenceChecker tok = null;

        for (int k = 0; k < ((Object[]) null).length; k++)
        {
            tok = ((CharSequenceChecker[]) null)[k];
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
            if (((Object[]) null).length == ((Object[]) null).length)
                ret = new HashSet<CharSequenceChecker>(Arrays.asList(null))
                    .equals(new HashSet<CharSequenceChecker>(Arrays.asList(null)));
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

        for (int k = 0; k < ((Object[]) null).length; k++)
            ret += ((CharSequenceChecker[]) null)[k].hashCode();
        return ret;
    }
}
