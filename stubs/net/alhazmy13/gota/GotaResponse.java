// Stand-in for the Gota permission helper, written for this project. Not the real library.
package net.alhazmy13.gota;

import java.util.Set;

/** Which of the checked permissions are granted and which denied, for one request id. */
public class GotaResponse {
    public int requestId;
    private final Set<String> granted;
    private final Set<String> denied;

    GotaResponse(int requestId, Set<String> granted, Set<String> denied) {
        this.requestId = requestId;
        this.granted = granted;
        this.denied = denied;
    }

    public boolean isGranted(String permission) {
        return granted.contains(permission);
    }

    public boolean isDenied(String permission) {
        return denied.contains(permission);
    }
}
