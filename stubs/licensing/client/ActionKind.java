// Stand-in for the outside licence client's ActionKind: the kind of a server answer (ACCEPTED,
// then the cases of ResultDisplayTask/ParsedResultTask in order) and a licence's update action
// (CHECK_FOR_UPDATES).
package licensing.client;

public enum ActionKind {
    ACCEPTED, REQUEST_ERROR, UPDATE, SIGNATURE_INVALID, NETWORK_ERROR, VERSION_MISMATCH,
    DATE_INVALID, CHECKSUM_FAILED, LICENSE_LIMIT, LICENSE_DISABLED, ACCOUNT_LOCKED, SERVER_ERROR,
    SERVICE_UNAVAILABLE, UNKNOWN_ERROR, CHECK_FOR_UPDATES
}
