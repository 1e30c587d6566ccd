package ca.melrara.xsd.facet;

import ca.melrara.validation.CharSequenceValidator;
import ca.melrara.validation.Validator;

public final class InclusiveMinFacet extends SimpleFacet {

    /**
     * Always a fresh CharSequenceValidator; the hint is not used.
     */
    @Override
    public final Validator toFacet(boolean hint) {
        return new CharSequenceValidator();
    }
}
