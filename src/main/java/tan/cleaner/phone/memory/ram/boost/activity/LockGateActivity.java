package tan.cleaner.phone.memory.ram.boost.activity;

import android.content.Intent;

import tan.cleaner.phone.memory.ram.boost.CleanApplication;

/**
 * Base of the app lock's own screens: until the user has unlocked this app (with its own package
 * as the locked one), each resume puts LockActivity on top. The screen opened straight from the
 * setup guide, which has just set the password, is let through.
 */
public abstract class LockGateActivity extends BaseActivity {

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so returning to the screen asks for the unlock again. Only the
        // presence of "lock_guide" counts, not its value.
        if (!getIntent().hasExtra("lock_guide") && !((CleanApplication) getApplication()).isUnLockedSelf()) {
            Intent intent = new Intent(this, LockActivity.class);
            // The app's own package marks this as the self-lock case.
            intent.putExtra("pkg", getPackageName());
            startActivity(intent);
        }
    }
}
