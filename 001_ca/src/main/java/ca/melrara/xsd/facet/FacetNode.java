/*
 * Forms the base of the facet tree: it holds one Facet that can be replaced after construction,
 * and it defaults toFacet and describe to null for subclasses to override.
 */
package ca.melrara.xsd.facet;

import ca.melrara.validation.Validator;
import ca.melrara.facets.Facet;

public class FacetNode {
    private Facet values;

    public FacetNode(final Facet facet) {
        values = facet;
    }

    public FacetNode() {
        this(null);
    }

    public final void setValues(final Facet facet) {
        this.values = facet;
    }

    public final Facet getFacet() {
        return values;
    }

    public Validator toFacet(boolean hint) {
        return null;
    }

    public String describe() {
        return null;
    }
}
