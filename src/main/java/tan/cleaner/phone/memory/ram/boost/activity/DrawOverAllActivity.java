/*
 * Checks the alert-window permission through PermissionUtil once, on the first resume after
 * creation. If the permission is missing it opens the permission settings and stays, then finishes
 * on the next resume. If it is granted it opens MissingPermissionActivity when the to_page extra
 * asks for it, then finishes.
 */
package tan.cleaner.phone.memory.ram.boost.activity;

import android.content.Intent;
import android.os.Bundle;

import tan.cleaner.phone.memory.ram.boost.R;
import tan.cleaner.phone.memory.ram.boost.util.PermissionUtil;

public class DrawOverAllActivity extends BaseActivity {
    private boolean firstResume = false;
    private String targetPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_usage_permission);
        firstResume = true;
        targetPage = getIntent().getStringExtra("to_page");

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (firstResume) {
            firstResume = false;
            boolean allowPremission = PermissionUtil.allowAlertWindowPermission(getApplicationContext());
            if (!allowPremission) {
                try {
                    PermissionUtil.openAppPremissionActivity(this);
                } catch (Exception e) {
                    // If the settings screen cannot be opened, this activity closes at once
                    // instead of waiting for a return.
                    finish();
                }
                return;
            } else {
                if ("missing_permission_activity".equals(targetPage)) {
                    Intent intent = new Intent(this, MissingPermissionActivity.class);
                    // CLEAR_TOP reuses an existing MissingPermissionActivity in the task and
                    // removes the screens above it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }
        }

        finish();
    }
}
