package tan.cleaner.phone.memory.ram.boost.activity;

import android.content.Intent;
import android.os.Bundle;

import tan.cleaner.phone.memory.ram.boost.activity.cpucooler.CpuCoolerActivity;
import tan.cleaner.phone.memory.ram.boost.service.MainService;

/**
 * Launcher and router: starts the main service, opens the screen whose simple class name the
 * "to" extra names (the main screen when it names none) and finishes.
 */
public class SplashActivity extends BaseActivity {

    /**
     * Only these classes can be reached through the "to" extra. Matching uses getSimpleName, so
     * renaming one changes the value callers must send.
     */
    private static final Class<?>[] TARGETS = {CleanActivity.class, BatterySaverActivity.class,
            DeviceBoostActivity.class, CpuCoolerActivity.class, MainActivity2.class};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startService(new Intent(this, MainService.class));
        startActivity(new Intent(this, getTarget(getIntent().getStringExtra("to"))));
        finish();
    }

    /**
     * A missing (null) or unknown name matches nothing and falls through to MainActivity2.
     */
    private Class<?> getTarget(String to) {
        for (Class<?> target : TARGETS) {
            if (target.getSimpleName().equals(to)) {
                return target;
            }
        }
        return MainActivity2.class;
    }
}
