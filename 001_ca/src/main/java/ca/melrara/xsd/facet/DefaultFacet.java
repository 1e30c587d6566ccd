package ca.melrara.xsd.facet;

import ca.melrara.validation.NameValidator;
import ca.melrara.validation.Validator;

public final class DefaultFacet extends SimpleFacet {
    /**
     * Always a fresh NameValidator; the hint is not used.
     */
    @Override
    public final Validator toFacet(boolean hint) {
        return new NameValidator();
    }
}
