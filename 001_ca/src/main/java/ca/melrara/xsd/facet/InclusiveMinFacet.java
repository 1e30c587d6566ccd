package ca.melrara.xsd.facet;

import ca.melrara.rules.validation.InclusiveMinValidator;
import ca.melrara.validation.Validator;

public final class InclusiveMinFacet extends SimpleFacet {

    /**
     * Always a fresh InclusiveMinValidator; the hint is not used.
     */
    @Override
    public final Validator toFacet(boolean hint) {
        return new InclusiveMinValidator();
    }
}
