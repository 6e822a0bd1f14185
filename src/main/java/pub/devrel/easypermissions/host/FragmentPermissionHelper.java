package pub.devrel.easypermissions.host;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Non-public class.
 */
class FragmentPermissionHelper extends HostPermissionHelper<Fragment> {

    public FragmentPermissionHelper(Fragment host) {
        super(host);
    }

    @Override
    public void directRequestPermissions(int requestCode, String... perms) {
        getHost().requestPermissions(perms, requestCode);
    }

    @Override
    public Context getContext() {
        // Fragment.getActivity() returns null while the fragment is not attached.
        return getHost().getActivity();
    }

    @Override
    public FragmentManager getSupportFragmentManager() {
        // The child fragment manager ties dialogs to this fragment's lifecycle.
        return getHost().getChildFragmentManager();
    }

    @Override
    public boolean shouldShowRequestPermissionRationale(String perm) {
        return getHost().shouldShowRequestPermissionRationale(perm);
    }
}
