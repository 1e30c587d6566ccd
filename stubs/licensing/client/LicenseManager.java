// Stand-in for the outside licence client's LicenseManager, which talks to a licence server.
// This stand-in always refuses: no licence is found, loaded or accepted, and every check, query
// and recheck gives a refusing result.
package licensing.client;

import java.io.File;

public class LicenseManager {
    private final File licenseFile;

    /** The Object parameters are always passed null by the callers. */
    public LicenseManager(File licenseFile, String serverKey, Object unused1, Object unused2,
            String endpointUrl, String serverName, Object unused3, boolean runFileDialog) {
        this.licenseFile = licenseFile;
    }

    public License getLicense() {
        return null;
    }

    public File getLicenseFile() {
        return licenseFile;
    }

    public LicenseInfo getLicenseInfo() {
        return null;
    }

    public boolean isLicensed() {
        return false;
    }

    /** A key is never accepted. */
    public void loadKey(String key) {
    }

    /** A licence text is never accepted. */
    public void loadText(String text) {
    }

    public CheckResult check() {
        return CheckResult.REFUSED;
    }

    public CheckResult query() {
        return CheckResult.REFUSED;
    }

    public CheckResult recheck() {
        return CheckResult.REFUSED;
    }

    /** Server data is never accepted. */
    public void update(Object data) {
    }

    /** There is never an accepted licence to apply. */
    public void apply() {
    }
}
