package ca.melrara.xsd.facet;

import ca.melrara.facets.EnumerationFacet;

/**
 * Root node holding an enumeration facet; toFacet and describe stay null.
 */
public final class FacetRoot extends FacetNode {
    public FacetRoot(EnumerationFacet facet) {
        super(facet);
    }
}
