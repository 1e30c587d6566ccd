/*
 * Checks three validators against sample values. The ID validator needs a name-start character
 * first and rejects a colon or a space. The NMTOKEN validator accepts name characters in any
 * position, and the list validator accepts whitespace-separated tokens. Empty and null values pass
 * all three.
 */
package ca.melrara.validation;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The validators of xs:ID (NameValidator), xs:NMTOKEN and xs:NMTOKENS values. */
class NameValidatorsTest {

    @Test
    void idNeedsNameStartCharThenNamePartChars() {
        Validator v = new NameValidator();
        assertTrue(v.validate("topic_1.a-b"));
        // Accented letters with U+00B7, a middle dot that is allowed inside a name, here at the
        // end.
        assertTrue(v.validate("\u00e9t\u00e9\u00b7"));
        assertFalse(v.validate("1topic"));
        assertFalse(v.validate("-topic"));
        assertFalse(v.validate("a:b"));
        assertFalse(v.validate("a b"));
    }

    @Test
    void nmtokenTakesNameCharsAnywhere() {
        Validator v = new CharSequenceValidator();
        assertTrue(v.validate("1-a:b.c"));
        assertFalse(v.validate("a b"));
        assertFalse(v.validate("a/b"));
    }

    @Test
    void nmtokensIsAListOfNmtokens() {
        Validator v = new NameListValidator();
        assertTrue(v.validate(" 1a  b:c\td "));
        assertFalse(v.validate("a b/c"));
        // Whitespace alone fails, even though the empty string passes.
        assertFalse(v.validate("   "));
    }

    @Test
    void emptyValuesPass() {
        for (Validator v : new Validator[] {new NameValidator(), new CharSequenceValidator(), new NameListValidator()}) {
            assertTrue(v.validate(""));
            assertTrue(v.validate(null));
        }
    }
}
