// Stand-in for the outside licence client's StartupAction (what a licence allows at start).
package licensing.client;

public enum StartupAction {
    VALID, GRACE
}
