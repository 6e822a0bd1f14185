/*
 * Permission helper for hosts on devices where permissions are granted at install time. Its two
 * request paths throw, so callers must check grants before using them.
 * shouldShowRequestPermissionRationale always answers false, so rationale display never starts.
 * getContext accepts only an Activity or an androidx Fragment host.
 */
package pub.devrel.easypermissions.host;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

/**
 * Below API 23 permissions are granted at install: there is nothing to request and no rationale.
 */
class LegacyPermissionHelper<T> extends PermissionHelper<T> {

    public LegacyPermissionHelper(T host) {
        super(host);
    }

    @Override
    public void directRequestPermissions(int requestCode, String... perms) {
        // Reaching this means a caller tried to request permissions on an install-time-grant
        // device.
        throw new IllegalStateException("Permissions are not requested below API 23");
    }

    @Override
    public boolean shouldShowRequestPermissionRationale(String perm) {
        return false;
    }

    @Override
    public void showRequestPermissionRationale(String rationale, String positiveButton, String negativeButton,
                                               int rationaleRequestCode, int requestCode, String... perms) {
        throw new IllegalStateException("Permissions are not requested below API 23");
    }

    @Override
    public Context getContext() {
        // Activity is checked first because it is a Context; an androidx Fragment must supply its
        // own.
        if (getHost() instanceof Activity) {
            return (Context) getHost();
        } else if (getHost() instanceof Fragment) {
            // Fragment.getContext returns null while the fragment is not attached.
            return ((Fragment) getHost()).getContext();
        }
        // Any other host type has no known way to reach a Context.
        throw new IllegalStateException("Unknown host: " + getHost());
    }
}
