// Stand-in for the outside licence client's CheckResult (a licence server's answer). The
// stand-in client only ever gives the refusing result.
package licensing.client;

public final class CheckResult {
    static final CheckResult REFUSED = new CheckResult(Layout.INVALID, ActionKind.SERVICE_UNAVAILABLE);

    private final Layout status;
    private final ActionKind kind;

    private CheckResult(Layout status, ActionKind kind) {
        this.status = status;
        this.kind = kind;
    }

    public Layout getStatus() {
        return status;
    }

    public ActionKind getKind() {
        return kind;
    }

    /** No server data. */
    public Object getData() {
        return null;
    }
}
