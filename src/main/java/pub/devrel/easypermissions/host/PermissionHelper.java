package pub.devrel.easypermissions.host;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

/**
 * Utility used to request permissions instead of relying on framework and support library host specific calls.
 *
 * <h3>Android Framework</h3>
 * <ul>
 * <li>{@link Activity#requestPermissions(String[], int)}</li>
 * <li>{@link Activity#shouldShowRequestPermissionRationale(String)}</li>
 * </ul>
 *
 * <h3>Support Library</h3>
 * <ul>
 * <li>{@link androidx.core.app.ActivityCompat#requestPermissions(Activity, String[], int)}</li>
 * <li>{@link androidx.core.app.ActivityCompat#shouldShowRequestPermissionRationale(Activity, String)}</li>
 * </ul>
 */
public abstract class PermissionHelper<T> {

    /**
     * Host object that will check and request permissions, must be an {@link Activity} or {@link Fragment}.
     */
    private T host;

    public PermissionHelper(T host) {
        this.host = host;
    }

    /**
     * Get the current context for this request.
     */
    public abstract Context getContext();

    /**
     * Request permissions immediately, without showing a rationale.
     *
     * @param requestCode request code to track this request.
     * @param perms       a set of permissions to be requested.
     */
    public abstract void directRequestPermissions(int requestCode, String... perms);

    /**
     * Get the host Activity or Fragment for this permission request.
     */
    public T getHost() {
        return host;
    }

    /**
     * Determine if the calling method should show UX rationale about why the app needs specific permissions.
     *
     * @return {@code true} if a rationale should be shown, {@code false} otherwise.
     */
    public abstract boolean shouldShowRequestPermissionRationale(String perm);

    /**
     * If any permission needs a rationale, the rationale is shown with both request codes and the
     * request is left to it. Otherwise the permissions are requested at once with requestCode, and
     * rationaleRequestCode is unused.
     */
    public void requestPermissions(
            String rationale,
            String positiveButton,
            String negativeButton,
            int rationaleRequestCode,
            int requestCode,
            String... perms) {

        if (hasRationale(perms)) {
            showRequestPermissionRationale(rationale, positiveButton, negativeButton, rationaleRequestCode, requestCode, perms);
        } else {
            directRequestPermissions(requestCode, perms);
        }
    }

    public abstract void showRequestPermissionRationale(
            String rationale,
            String positiveButton,
            String negativeButton,
            int rationaleRequestCode,
            int requestCode,
            String... perms);

    /**
     * Determine whether at least one permission to be requested has rationale.
     *
     * @return {@code true} if a rationale should be shown, {@code false} otherwise.
     */
    private boolean hasRationale(String... perms) {
        // This returns at the first permission that needs a rationale. An empty perms returns
        // false, which leads to a direct request.
        for (String perm : perms) {
            if (shouldShowRequestPermissionRationale(perm)) {
                return true;
            }
        }
        return false;
    }

    public static PermissionHelper<? extends Activity> newInstance(Activity activity) {
        // Runtime permissions start at API 23 (M), so older devices get the legacy helper whatever
        // the host type.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return new LegacyPermissionHelper<Activity>(activity);
        } else if (activity instanceof AppCompatActivity) {
            return new AppCompatPermissionHelper((AppCompatActivity) activity);
        } else {
            return new ActivityPermissionHelper(activity);
        }
    }

    public static PermissionHelper<Fragment> newInstance(Fragment fragment) {
        // Fragments follow the same API-level split as activities.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return new LegacyPermissionHelper<>(fragment);
        } else {
            return new FragmentPermissionHelper(fragment);
        }
    }
}
