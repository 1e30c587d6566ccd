/*
 * Wraps XSD facets in a PatternFacet and exposes its patterns as enumeration values. toFacet
 * passes them with the hint to an EnumerationValidator, and describe joins them.
 */
package ca.melrara.xsd.facet;

import ca.melrara.rules.validation.EnumerationValidator;
import ca.melrara.validation.Validator;
import ca.melrara.facets.Facet;
import ca.melrara.facets.PatternFacet;
import com.sun.xml.xsom.XSFacet;

import java.util.List;

public class EnumerationFacet extends SimpleFacet {
    public EnumerationFacet(List<XSFacet> list) {
        // A null list leaves the facet unset, so getValues returns null.
        setValues(list == null ? null : new PatternFacet(list));
    }

    public List<String> getValues() {
        final Facet facet;
        if ((facet = getFacet()) != null)
            return ((PatternFacet) facet).getPatterns();
        return null;
    }

    @Override
    public final Validator toFacet(boolean hint) {
        return new EnumerationValidator(getValues(), hint);
    }


    @Override
    public final String describe() {
        final StringBuilder json = new StringBuilder();
        for (String s : getValues())
            json.append(json.length() != 0 ? " | " : "").append(s);
        return json.toString();
    }
}
