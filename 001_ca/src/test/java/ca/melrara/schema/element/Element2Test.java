/*
 * The tests read the concept schema map from DitaType.CONCEPT and check content models: accepted
 * child orders and the completions offered after title. They also check attribute validators,
 * including required and pattern cases, and the enumeration facet of note's type. One test writes
 * a tiny XSD next to the test classes and loads it with FileSchemaLoader to check that a choice
 * with a wildcard expands.
 */
package ca.melrara.schema.element;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ca.melrara.dita.DitaType;
import ca.melrara.facets.EnumerationFacet;
import ca.melrara.schema.parse.FileSchemaLoader;
import ca.melrara.validation.Validator;
import ca.melrara.xsd.facet.FacetNode;
import ca.melrara.xsd.facet.FacetRoot;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** The content models and attribute types read from the DITA schemas. */
class Element2Test {
    /**
     * JUnit makes a new instance per test method by default, so the map is fetched for each test.
     */
    private final Map<String, Element2> concept = DitaType.CONCEPT.getSchemas();

    @Test
    void contentModelOfConcept() {
        Element2 e = concept.get("concept");
        assertTrue(e.isValid(Arrays.asList("title", "shortdesc", "conbody")));
        assertFalse(e.isValid(Arrays.asList("conbody", "title")));
        // Each completion is a list of names. After title, every listed one-element sequence must
        // be offered, and title must not be offered again.
        List<List<String>> next = e.getCompletions(Arrays.asList("title"), 0);
        for (String name : new String[] {"titlealts", "shortdesc", "abstract", "prolog", "conbody", "related-links"})
            assertTrue(next.contains(Arrays.asList(name)), name + " in " + next);
        assertFalse(next.contains(Arrays.asList("title")));
    }

    /** A schema of its own: a plain string element and a required choice that holds a wildcard. */
    @Test
    void aSchemaWithAStringElementAndAWildcardChoiceLoadsAndExpands() throws Exception {
        // The schema goes in a "small" directory at the root of the test class path, and the
        // loader is given a relative File with the same name.
        Path dir = Paths.get(Element2Test.class.getResource("/").toURI()).resolve("small");
        Files.createDirectories(dir);
        Files.writeString(dir.resolve("small.xsd"), "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\">"
                + "<xs:element name=\"note\" type=\"xs:string\"/>"
                + "<xs:element name=\"box\"><xs:complexType><xs:choice><xs:any processContents=\"skip\"/><xs:element ref=\"note\"/></xs:choice></xs:complexType></xs:element>"
                + "</xs:schema>");
        Map<String, Element2> small = new FileSchemaLoader(new File("small"), new String[] {"a", "b", "c", "d"}).load("small.xsd");
        assertTrue(small.containsKey("note"));
        // The choice between a skipped wildcard and note expands to just [note], so the wildcard
        // adds no permutation.
        assertEquals(Arrays.asList(Arrays.asList("note")), small.get("box").getPermutations());
    }

    @Test
    void attributeTypesGiveTheirValidators() {
        Validator id = validator("concept", "id");
        assertTrue(id.validate("c_1"));
        assertFalse(id.validate("1c"));
        Validator year = validator("copyryear", "year");
        assertTrue(year.validate("2024"));
        // copyryear's year rejects a two-digit value, and because it is required it rejects the
        // empty string too.
        assertFalse(year.validate("24"));
        assertFalse(year.validate(""));
        Validator lang = validator("concept", "lang");
        assertTrue(lang.validate("en-US"));
        // lang accepts "en-US" but not an underscore.
        assertFalse(lang.validate("en_US"));
        FacetNode type = concept.get("note").getAttributes().get("type").getInfo();
        assertTrue(type instanceof FacetRoot && ((EnumerationFacet) type.getFacet()).getValues().contains("tip"));
    }

    private Validator validator(String element, String attribute) {
        Attribute a = concept.get(element).getAttributes().get(attribute);
        // The attribute's facet info becomes a validator, and the required flag decides whether an
        // empty value passes.
        return a.getInfo().toFacet(a.isRequired());
    }
}
