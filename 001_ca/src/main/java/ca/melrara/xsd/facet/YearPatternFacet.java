/*
 * Supplies one fixed pattern instead of a PatternFacet. Passing null leaves getFacet null, and
 * getValues builds a fresh one-item list on every call, which toFacet and describe use.
 */
package ca.melrara.xsd.facet;

import java.util.ArrayList;
import java.util.List;

public final class YearPatternFacet extends EnumerationFacet {
    public YearPatternFacet() {
        super(null);
    }

    // a year with an optional time zone
    @Override
    public final List<String> getValues() {
        final List<String> x = new ArrayList<>(1);
        x.add("-?[0-9]*[0-9]{4}(([+\\-]((0[0-9]:[0-5][0-9])|(1[0-3]:[0-5][0-9])|(14:00)))|Z)?");
        return x;
    }
}
