package pub.devrel.easypermissions.host;

import androidx.fragment.app.FragmentManager;

import pub.devrel.easypermissions.RationaleDialogFragmentCompat;

/**
 * Base of the hosts that own an androidx FragmentManager: the rationale is shown as the library's
 * compat dialog fragment.
 */
public abstract class HostPermissionHelper<T> extends PermissionHelper<T> {

    public HostPermissionHelper(T host) {
        super(host);
    }

    /**
     * Each host returns the FragmentManager that the rationale dialog is added to.
     */
    public abstract FragmentManager getSupportFragmentManager();

    @Override
    public void showRequestPermissionRationale(String rationale, String positiveButton, String negativeButton,
                                               int rationaleRequestCode, int requestCode, String... perms) {
        // Showing allows state loss, so a call after onSaveInstanceState does not throw.
        RationaleDialogFragmentCompat.newInstance(positiveButton, negativeButton, rationale, rationaleRequestCode,
                requestCode, perms).showAllowingStateLoss(getSupportFragmentManager(), RationaleDialogFragmentCompat.TAG);
    }
}
