// Stand-in for the Gota permission helper, written for this project. Not the real library.
package net.alhazmy13.gota;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import java.util.HashSet;
import java.util.Set;

/** Answers with the permissions as the system holds them; no prompt is shown (device's part). */
public class Gota {

    public interface OnRequestPermissionsBack {
        void onRequestBack(GotaResponse gotaResponse);
    }

    public static class Builder {
        private final Activity activity;
        private String[] permissions = new String[0];
        private int requestId;
        private OnRequestPermissionsBack listener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder withPermissions(String... permissions) {
            this.permissions = permissions.clone();
            return this;
        }

        public Builder requestId(int requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder setListener(OnRequestPermissionsBack listener) {
            this.listener = listener;
            return this;
        }

        /** Checks each permission, then calls the listener once, before returning. */
        public void check() {
            Set<String> granted = new HashSet<>();
            Set<String> denied = new HashSet<>();
            for (String p : permissions) {
                boolean held = ContextCompat.checkSelfPermission(activity, p)
                        == PackageManager.PERMISSION_GRANTED;
                (held ? granted : denied).add(p);
            }
            if (listener != null) {
                listener.onRequestBack(new GotaResponse(requestId, granted, denied));
            }
        }
    }
}
