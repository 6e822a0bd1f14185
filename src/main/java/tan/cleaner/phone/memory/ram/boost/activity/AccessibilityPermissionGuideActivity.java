package tan.cleaner.phone.memory.ram.boost.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import tan.cleaner.phone.memory.ram.boost.R;

/**
 * A see-through hint over the accessibility settings telling the user which service to switch on.
 * A tap anywhere closes it.
 */
public class AccessibilityPermissionGuideActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accessibility_permission_guide);
        TextView hintText = findViewById(R.id.tv_guide);
        // The app's name is put into the hint so it names the service to switch on.
        hintText.setText(getString(R.string.accessibility_guide_hint, getString(R.string.app_name)));
        // Closing only finishes this overlay; the settings screen below stays open.
        findViewById(R.id.rl_guide).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
