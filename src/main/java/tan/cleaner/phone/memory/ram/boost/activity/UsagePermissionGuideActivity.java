package tan.cleaner.phone.memory.ram.boost.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import tan.cleaner.phone.memory.ram.boost.R;

/**
 * A hint shown over the system's usage access settings (translucent, like
 * AccessibilityPermissionGuideActivity): which entry to turn on. Any tap closes it.
 */
public class UsagePermissionGuideActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usage_permission_guide);
        // The listener sits on the frame of the whole hint, so any tap closes it and leaves the
        // settings page underneath.
        findViewById(R.id.fl_usage_guide).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
