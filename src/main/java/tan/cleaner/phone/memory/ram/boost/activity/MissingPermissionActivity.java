/*
 * Shows whether the overlay and usage-access permissions are granted and opens the matching
 * request screen when a row is tapped. The state icons are recomputed in onResume. Because of
 * that, coming back from a request screen shows the new state without any result callback.
 */
package tan.cleaner.phone.memory.ram.boost.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import tan.cleaner.phone.memory.ram.boost.R;
import tan.cleaner.phone.memory.ram.boost.util.PermissionUtil;

/**
 * Lists the two permissions the app lock needs, overlay and usage access, with their state. A row
 * opens the screen that asks for it, which comes back here.
 */
public class MissingPermissionActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set to all_select when overlay drawing is allowed, none_select otherwise.
     */
    private ImageView overlayState;
    private ImageView usageState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_missing_permission);
        overlayState = findViewById(R.id.iv_overlay_state);
        usageState = findViewById(R.id.iv_usage_state);
        findViewById(R.id.ll_back).setOnClickListener(this);
        findViewById(R.id.ll_permission_overlay).setOnClickListener(this);
        findViewById(R.id.ll_permission_usage).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        // Re-checked on every resume because the user may have changed either permission on
        // another screen.
        super.onResume();
        overlayState.setImageResource(PermissionUtil.allowAlertWindowPermission(this) ? R.drawable.all_select : R.drawable.none_select);
        usageState.setImageResource(PermissionUtil.isAppUsageOpen(this) ? R.drawable.all_select : R.drawable.none_select);
    }

    @Override
    public void onClick(View v) {
        // Stays null for the back row, so only finish runs for it.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.ll_permission_overlay:
                intent = new Intent(this, DrawOverAllActivity.class);
                break;
            case R.id.ll_permission_usage:
                intent = new Intent(this, AppUsageDataActivity.class);
                break;
        }
        // Every opened request screen gets the same to_page value, naming this screen as the
        // caller.
        if (intent != null) {
            intent.putExtra("to_page", "missing_permission_activity");
            startActivity(intent);
        }
    }
}
