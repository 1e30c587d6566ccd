package ca.melrara.xsd.facet;

import ca.melrara.validation.NameListValidator;
import ca.melrara.validation.Validator;

public final class ExclusiveMaxFacet extends SimpleFacet {
    /**
     * Always a fresh NameListValidator; the hint is not used.
     */
    @Override
    public final Validator toFacet(boolean hint) {
        return new NameListValidator();
    }
}
