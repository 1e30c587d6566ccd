/*
 * Combines child facet nodes into one validator that requires all of them. toFacet converts each
 * child with the same strict flag, in list order, and wraps the results in an AllValidator.
 * describe uses only EnumerationFacet children and skips the rest silently.
 */
package ca.melrara.xsd.facet;

import ca.melrara.validation.AllValidator;
import ca.melrara.validation.Validator;

import java.util.ArrayList;
import java.util.List;

public final class AndFacet extends FacetNode {
    private final List<FacetNode> facets;

    public AndFacet(List<FacetNode> list) {
        facets = list;
    }

    @Override
    public final Validator toFacet(final boolean strict) {
        final List<Validator> schemas = new ArrayList<>(facets.size());
        for (int i = 0; i < facets.size(); i++)
            schemas.add(i, facets.get(i).toFacet(strict));
        return new AllValidator(schemas);
    }

    @Override
    public final String describe() {
        final StringBuilder json = new StringBuilder();
        for (final FacetNode facet : facets) {
            if (facet instanceof EnumerationFacet) {
                for (final String value : ((EnumerationFacet) facet).getValues())
                    json.append(json.length() != 0 ? " & " : "").append(value);
            }
        }
        return json.toString();
    }
}
