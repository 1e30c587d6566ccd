package ca.melrara.schema.element;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ca.melrara.dita.DitaType;
import ca.melrara.facets.EnumerationFacet;
import ca.melrara.validation.Validator;
import ca.melrara.xsd.facet.FacetNode;
import ca.melrara.xsd.facet.FacetRoot;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** The content models and attribute types read from the DITA schemas. */
class Element2Test {
    private final Map<String, Element2> concept = DitaType.CONCEPT.getSchemas();

    @Test
    void contentModelOfConcept() {
        Element2 e = concept.get("concept");
        assertTrue(e.isValid(Arrays.asList("title", "shortdesc", "conbody")));
        assertFalse(e.isValid(Arrays.asList("conbody", "title")));
        List<List<String>> next = e.getCompletions(Arrays.asList("title"), 0);
        for (String name : new String[] {"titlealts", "shortdesc", "abstract", "prolog", "conbody", "related-links"})
            assertTrue(next.contains(Arrays.asList(name)), name + " in " + next);
        assertFalse(next.contains(Arrays.asList("title")));
    }

    @Test
    void attributeTypesGiveTheirValidators() {
        Validator id = validator("concept", "id");
        assertTrue(id.validate("c_1"));
        assertFalse(id.validate("1c"));
        Validator year = validator("copyryear", "year");
        assertTrue(year.validate("2024"));
        assertFalse(year.validate("24"));
        assertFalse(year.validate(""));
        Validator lang = validator("concept", "lang");
        assertTrue(lang.validate("en-US"));
        assertFalse(lang.validate("en_US"));
        FacetNode type = concept.get("note").getAttributes().get("type").getInfo();
        assertTrue(type instanceof FacetRoot && ((EnumerationFacet) type.getFacet()).getValues().contains("tip"));
    }

    private Validator validator(String element, String attribute) {
        Attribute a = concept.get(element).getAttributes().get(attribute);
        return a.getInfo().toFacet(a.isRequired());
    }
}
