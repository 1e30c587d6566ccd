// Stand-in for the outside equation editor's licence exception
// (com.dessci.mathflow.sdk.license.LicenseException); unchecked, as the callers throw it
// without a throws clause.
package com.dessci.mathflow.sdk.license;

public class LicenseException extends RuntimeException {
    public LicenseException(String message) {
        super(message);
    }
}
