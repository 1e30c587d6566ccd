package ca.melrara.xsd.facet;

import ca.melrara.schema.xsd.restriction.RootFacet;

/**
 * Root node holding a RootFacet; toFacet and describe stay null.
 */
public final class FacetRoot extends FacetNode {
    public FacetRoot(RootFacet facet) {
        super(facet);
    }
}
