// Stand-in for the outside licence client's Layout: the licence layout (STANDARD, ALTERNATE) and
// the status of a check (OK ... LIMIT, in the order of LicenseFileDialog.showStatus).
package licensing.client;

public enum Layout {
    OK, CHECKING, INVALID, WAITING, EXPIRED, REVOKED, MISMATCH, LIMIT, STANDARD, ALTERNATE
}
