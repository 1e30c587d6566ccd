package ca.melrara.xsd.facet;

import ca.melrara.rules.validation.ExclusiveMaxValidator;
import ca.melrara.validation.Validator;

public final class ExclusiveMaxFacet extends SimpleFacet {
    /**
     * Always a fresh ExclusiveMaxValidator; the hint is not used.
     */
    @Override
    public final Validator toFacet(boolean hint) {
        return new ExclusiveMaxValidator();
    }
}
