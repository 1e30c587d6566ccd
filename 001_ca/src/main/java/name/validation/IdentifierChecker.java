package name.validation;

import name.validation.xml.chars.CharClasses;

/**
 * <p>
 * Provides static methods for checking if a Java string is a valid identifer in accord with the relevent W3 XML
 * specifications. See {@linkplain #isValidIdentifier(String)}.
 * </p>
 * 
 */

public class IdentifierChecker
    extends ValidatorBase
{

    /**
     * <p>
     * True if the string is a valid XML identifier, i.e.:
     * 
     * <pre>
     *     valid_identifier  := valid_namestartchar valid_namepartchar*
     *     </pre>
     * 
     * @param id
     * @see http://www.w3.org/TR/2009/REC-xml-names20091208/
     * 
     */
    public static boolean isValidIdentifier(final String id)
    {
        // Starts true so an empty string passes; a null string throws NullPointerException from
        // length().
        boolean ret = true;

        for (int k = 0; k < id.length(); k++)
        {
            // Only the first character is tested against the start class; every later one is
            // tested against the part class.
            if (k == 0) ret = CharClasses.isNameStartChar(id.charAt(k));
            else ret = CharClasses.isNamePartChar(id.charAt(k));
            // Stops at the first failing character so ret stays false.
            if (!ret) break;
        }

        return ret;
    }
}
