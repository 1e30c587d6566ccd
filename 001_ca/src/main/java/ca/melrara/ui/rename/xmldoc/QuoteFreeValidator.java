/*
 * Accepts any text without a double-quote character, including null and empty text; RenameDialog
 * uses it for its rename field.
 */
package ca.melrara.ui.rename.xmldoc;

import ca.melrara.validation.Validator;

public final class QuoteFreeValidator implements Validator {
    @Override
    public final boolean validate(final String value) {
        if (value != null && value.length() != 0 && value.contains("\"")) {
            return false;
        }
        return true;
    }
}
