/*
 * Asks for usage access: on its first resume, if access is missing, it opens the system usage
 * access settings and then shows UsagePermissionGuideActivity over them. On any other resume it
 * finishes. The to_page extra is read into mToPage but this file does not use it.
 */
package tan.cleaner.phone.memory.ram.boost.activity;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;

import tan.cleaner.phone.memory.ram.boost.R;
import tan.cleaner.phone.memory.ram.boost.util.PermissionUtil;

public class AppUsagePermissionActivity extends BaseActivity {

    private boolean mNeedCheckPermission = false;
    private String mToPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_usage_permission);
        // Set so that only the first onResume runs the permission check.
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
                    startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
                    //延迟启动自绘页面
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Launched through a PendingIntent with request code 4 and
                                // FLAG_UPDATE_CURRENT, and NEW_TASK is added to the intent, so the
                                // guide activity is started from this delayed callback.
                                Intent intent = new Intent(AppUsagePermissionActivity.this, UsagePermissionGuideActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                PendingIntent.getActivity(AppUsagePermissionActivity.this, 4, intent, PendingIntent.FLAG_UPDATE_CURRENT).send();
                            } catch (PendingIntent.CanceledException e) {
                                e.printStackTrace();
                            }
                        }
                    }, 500);
                    // Skips finish, keeping this activity behind settings so that its next resume,
                    // with the flag cleared, is the one that finishes it.
                    return;
                } catch (Exception e) {
                }
            }
        }
        // Reached on a later resume, with access already granted, or when opening settings threw.
        finish();
    }
}
