package name.validation.xml.chars;

/**
 * Character classes of the W3 XML and XML Namespaces specifications.
 * 
 * @see http://www.w3.org/TR/xml/#charsets
 * @see http://www.w3.org/TR/2009/REC-xml-names20091208/
 */
public final class CharClasses
{
    /**
     * NCNameStartChar: an XML NameStartChar other than ':'.
     */
    public static boolean isNameStartChar(final char c)
    {
        return c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || c == '_'
            || c >= 0xC0 && c <= 0xD6 || c >= 0xD8 && c <= 0xF6 || c >= 0xF8 && c <= 0x2FF
            || c >= 0x370 && c <= 0x37D || c >= 0x37F && c <= 0x1FFF || c >= 0x200C && c <= 0x200D
            || c >= 0x2070 && c <= 0x218F || c >= 0x2C00 && c <= 0x2FEF || c >= 0x3001 && c <= 0xD7FF
            || c >= 0xF900 && c <= 0xFDCF || c >= 0xFDF0 && c <= 0xFFFD;
    }

    /**
     * NCNameChar: a start char, or '-', '.', a digit, U+B7, U+300-36F or U+203F-2040.
     */
    public static boolean isNamePartChar(final char c)
    {
        return isNameStartChar(c) || c == '-' || c == '.' || c >= '0' && c <= '9' || c == 0xB7
            || c >= 0x300 && c <= 0x36F || c >= 0x203F && c <= 0x2040;
    }

    /**
     * XML NameChar: a name part char or ':'.
     */
    public static boolean isNameChar(final char c)
    {
        return isNamePartChar(c) || c == ':';
    }
}
