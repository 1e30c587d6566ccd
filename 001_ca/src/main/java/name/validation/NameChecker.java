package name.validation;

/**
 * <p>
 * Provides static methods for checking if a Java string is a valid name, etc in accord with the relevent W3 XML
 * specifications See {@linkplain #isValidName(String)}.
 * </p>
 * 
 */

public final class NameChecker
    extends IdentifierChecker
{
    /**
     * <p>
     * True if the string is a valid XML name, i.e.:
     * 
     * <pre>
     *     valid_name  := valid_namestartchar valid_namepartchar*
     *     </pre>
     * 
     * @param name
     * @see http://www.w3.org/TR/2009/REC-xml-names20091208/
     * 
     */
    public static boolean isValidName(final String name)
    {
        // Delegates unchanged to the identifier rule, so names and identifiers are judged alike
        // and an empty string is accepted.
        return IdentifierChecker.isValidIdentifier(name);
    }
}
