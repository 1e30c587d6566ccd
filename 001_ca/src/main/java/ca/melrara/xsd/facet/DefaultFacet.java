package ca.melrara.xsd.facet;

import ca.melrara.rules.validation.DefaultValidator;
import ca.melrara.validation.Validator;

public final class DefaultFacet extends SimpleFacet {
    /**
     * Always a fresh DefaultValidator; the hint is not used.
     */
    @Override
    public final Validator toFacet(boolean hint) {
        return new DefaultValidator();
    }
}
