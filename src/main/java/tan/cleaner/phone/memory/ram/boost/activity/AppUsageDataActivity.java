/*
 * Acts as a short hop: on its first resume it either opens the usage access settings and stays, or
 * optionally opens MissingPermissionActivity, and it finishes on any later resume.
 */
package tan.cleaner.phone.memory.ram.boost.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import tan.cleaner.phone.memory.ram.boost.R;
import tan.cleaner.phone.memory.ram.boost.util.PermissionUtil;

/**
 * Opens the usage access settings if the permission is missing, otherwise
 * optionally forwards to the requested page.
 */
public class AppUsageDataActivity extends BaseActivity {

    private boolean mNeedCheckPermission = false;
    private String mToPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_usage_permission);
        // Makes the check in onResume run only once; the flag is cleared there before any branch
        // runs.
        mNeedCheckPermission = true;
        mToPage = getIntent().getStringExtra("to_page");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mNeedCheckPermission) {
            mNeedCheckPermission = false;
            boolean appUsageOpen = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                appUsageOpen = PermissionUtil.isAppUsageOpen(getApplicationContext());
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !appUsageOpen) {
                try {
                    startActivity(new Intent(android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS));
                    // Stays alive while settings is open; the flag is now false, so the next
                    // resume finishes the activity.
                    return;
                } catch (Exception e) {
                }
            } else if ("missing_permission_activity".equals(mToPage)) {
                Intent intent = new Intent(this, MissingPermissionActivity.class);
                // Forwarded only when the to_page extra equals this exact string; CLEAR_TOP brings
                // back an existing instance of that activity instead of stacking another one.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        }
        finish();
    }
}
