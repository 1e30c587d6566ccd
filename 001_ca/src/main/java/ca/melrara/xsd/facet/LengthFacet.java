/*
 * Wraps XSD facets in a MinLengthFacet and turns its minimum length into a MinLengthValidator;
 * describe renders a minimum of 3 as "> 3".
 */
package ca.melrara.xsd.facet;

import ca.melrara.validation.MinLengthValidator;
import ca.melrara.validation.Validator;
import ca.melrara.facets.MinLengthFacet;
import com.sun.xml.xsom.XSFacet;

import java.util.List;

public final class LengthFacet extends SimpleFacet {
    public LengthFacet(List<XSFacet> list) {
        setValues(new MinLengthFacet(list));
    }

    private int getLength() {
        // The length is read from the facet on every call.
        return ((MinLengthFacet) getFacet()).getMinLength();
    }

    @Override
    public final Validator toFacet(boolean hint) {
        return new MinLengthValidator(getLength());
    }

    @Override
    public final String describe() {
        return "> " + getLength();
    }
}
