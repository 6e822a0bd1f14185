package tan.cleaner.phone.memory.ram.boost.activity;

import android.os.Bundle;
import android.view.WindowManager;

import de.greenrobot.event.EventBus;
import tan.cleaner.phone.memory.ram.boost.event.AdClickEvent;
import tan.cleaner.phone.memory.ram.boost.fragment.ChargingFragment;

/**
 * Charging screen that ChargeMonitor opens when the charger is plugged in or out. It shows over
 * the lock screen and closes once its ad is clicked.
 */
public class MonitorActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This lets the charging screen show over the lock screen without unlocking the device.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        // After recreation the fragment manager restores ChargingFragment itself. Adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new ChargingFragment()).commit();
        }
        EventBus.getDefault().register(this);
    }

    /**
     * EventBus calls this on the main thread for every posted AdClickEvent.
     */
    public void onEventMainThread(AdClickEvent event) {
        finish();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
