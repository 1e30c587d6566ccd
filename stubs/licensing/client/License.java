// Stand-in for the outside licence client's License. The stand-in client never yields one.
package licensing.client;

public interface License {
    StartupAction getAction();

    Layout getLayout();

    LicenseInfo getInfo();
}
