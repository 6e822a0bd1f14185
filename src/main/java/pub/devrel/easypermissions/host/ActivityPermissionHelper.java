/*
 * Implements the permission hooks for a framework Activity host. Requests and rationale checks go
 * through ActivityCompat, which handles the API-level differences. The rationale dialog is shown
 * through the Activity's framework FragmentManager, not an androidx one.
 */
package pub.devrel.easypermissions.host;

import android.app.Activity;
import android.content.Context;

import androidx.core.app.ActivityCompat;

import pub.devrel.easypermissions.RationaleDialogFragment;

/**
 * Permissions for a plain framework Activity; the rationale is the library's framework dialog
 * fragment.
 */
class ActivityPermissionHelper extends PermissionHelper<Activity> {

    public ActivityPermissionHelper(Activity host) {
        super(host);
    }

    @Override
    public void directRequestPermissions(int requestCode, String... perms) {
        // The results come back to the Activity's onRequestPermissionsResult with this
        // requestCode.
        ActivityCompat.requestPermissions(getHost(), perms, requestCode);
    }

    @Override
    public boolean shouldShowRequestPermissionRationale(String perm) {
        // Only meaningful after a request has been denied once; the platform answers false before
        // the first request.
        return ActivityCompat.shouldShowRequestPermissionRationale(getHost(), perm);
    }

    @Override
    public Context getContext() {
        // An Activity is itself a Context, so the host is returned as is.
        return getHost();
    }

    @Override
    public void showRequestPermissionRationale(String rationale, String positiveButton, String negativeButton,
                                               int rationaleRequestCode, int requestCode, String... perms) {
        // newInstance takes the button texts before the rationale, unlike this method's parameter
        // order. showAllowingStateLoss lets the dialog show even after the Activity has saved its
        // state.
        RationaleDialogFragment.newInstance(positiveButton, negativeButton, rationale, rationaleRequestCode,
                requestCode, perms).showAllowingStateLoss(getHost().getFragmentManager(), RationaleDialogFragment.TAG);
    }
}
