/*
 * Combines child facet nodes into one validator that accepts any of them. toFacet converts each
 * child with the same strict flag, in list order, and wraps the results in an AnyValidator.
 * describe joins EnumerationFacet values with " | ", and for every other child it logs that
 * child's class name and leaves it out of the text.
 */
package ca.melrara.xsd.facet;

import ca.melrara.plugin.Log;
import ca.melrara.validation.AnyValidator;
import ca.melrara.validation.Validator;

import java.util.ArrayList;
import java.util.List;

public final class OrFacet extends FacetNode {
    private final List<FacetNode> facets;

    public OrFacet(List<FacetNode> list) {
        facets = list;

    }

    @Override
    public final Validator toFacet(final boolean strict) {
        final List<Validator> schemas = new ArrayList<>(facets.size());
        for (int i = 0; i < facets.size(); i++)
            schemas.add(i, facets.get(i).toFacet(strict));
        return new AnyValidator(schemas);
    }

    @Override
    public final String describe() {
        final StringBuilder json = new StringBuilder();
        for (final FacetNode facet : facets) {
            if (facet instanceof EnumerationFacet) {
                for (final String value : ((EnumerationFacet) facet).getValues())
                    json.append(json.length() != 0 ? " | " : "").append(value);
            } else
                Log.write(getClass().getSimpleName() + " unexpected facet type : " + facet.getClass().getSimpleName());
        }
        return json.toString();
    }
}
