// Stand-in for the outside licence client's LicenseInfo (details of a granted licence). The
// stand-in client never yields one.
package licensing.client;

import java.util.Date;

public interface LicenseInfo {
    int getLevel(Date date);

    String getFileNameOverride();

    ActionKind getActionKind();
}
