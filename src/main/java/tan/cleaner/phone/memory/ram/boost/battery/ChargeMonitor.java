/*
 * Watches battery broadcasts for a service and reports whether the device is charging. The private
 * constructor registers a receiver for battery-changed intents on the service. Each broadcast does
 * three things: it stores a reduced temperature reading in shared preferences, compares the plug
 * state with the persisted "last_charge_status" flag, and sets the charging field. On a plug or
 * unplug transition, if the config flag allows it, it posts a delayed launch of MonitorActivity.
 * initInstance and unregister manage the single shared instance and its receiver.
 */
package tan.cleaner.phone.memory.ram.boost.battery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Handler;

import java.util.List;

import tan.cleaner.phone.memory.ram.boost.activity.MonitorActivity;
import tan.cleaner.phone.memory.ram.boost.util.ExternalSettingsHolder.AdConfig;
import tan.cleaner.phone.memory.ram.boost.util.SharedPrefsProvider;
import tan.cleaner.phone.memory.ram.boost.service.MainService;

public class ChargeMonitor {
	/**
	 * Shared instance; it stays non-null until unregister clears it.
	 */
	private static ChargeMonitor instance = null;

	private MainService service = null;
	private boolean charging = false;
	private List<String> packageNames = null;
	private SharedPreferences prefs;
	/**
	 * Holds the persisted plug state from before the current broadcast: 1 for plugged, 0
	 * otherwise.
	 */
	private int lastChargeStatus = 0;

	private ChargeMonitor(MainService service) {
		this.service = service;

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
		service.registerReceiver(batteryReceiver, intentFilter);
	}

	/**
	 * Returns any existing instance and ignores the new service argument, so the receiver is
	 * registered only once per instance.
	 */
	public static ChargeMonitor initInstance(MainService service) {
		if (instance != null) {
			return instance;
		}

		instance = new ChargeMonitor(service);
		return instance;
	}

	public boolean isCharging() {
		return charging;
	}

		
	/**
	 * Clears the instance first, so a later initInstance builds a new monitor and registers again.
	 * Exceptions from unregistering, such as a receiver that was never registered, are swallowed.
	 */
	public void unregister() {
		instance = null;
		try {
			service.unregisterReceiver(batteryReceiver);
		} catch (Exception e) {
		}
	}

	private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(final Context context, Intent intent) {
			String action = intent.getAction();
			
			if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
				prefs = SharedPrefsProvider.getLocalStatShared(service);

				int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
				int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 100);
				int percent = (level * 100) / scale;

				int temp = intent.getIntExtra(
						BatteryManager.EXTRA_TEMPERATURE, 0);
				// reduce the reading until it is at most 100
				if (temp > 0) {
					// EXTRA_TEMPERATURE is in tenths of a degree Celsius, so 315 becomes 31, 95
					// becomes 9 and 1234 becomes 12.
					do {
						temp /= 10;
					} while (temp > 100);
				}

				// A zero or negative reading is not stored, so the previous stored temperature
				// stays.
				if (temp > 0) {
					prefs.edit().putInt("key_temperature_battery", temp).apply();
				}
				// This must be read before the switch below overwrites the key, because the
				// transition checks compare the old value with the new plug state.
				lastChargeStatus = prefs.getInt("last_charge_status", 0);
				// A missing extra defaults to 1, which is BATTERY_PLUGGED_AC, so it counts as
				// plugged.
				switch (intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 1)) {
					case BatteryManager.BATTERY_PLUGGED_AC:
					case BatteryManager.BATTERY_PLUGGED_USB:
                    case BatteryManager.BATTERY_PLUGGED_WIRELESS:
						charging = true;
						// The activity launches only on a 0 to 1 change. The very first broadcast,
						// when the key is still absent, never launches it.
						if (prefs.contains("last_charge_status") && lastChargeStatus == 0 && AdConfig.isShowQuickCharging()) {
							try {
								// Handler() binds to the calling thread's looper. With
								// registerReceiver and no handler, that is the main thread, and
								// the launch runs 1500 ms later.
								new Handler().postDelayed(new Runnable() {
									
									@Override
									public void run() {
										Intent intent = new Intent();
										// NEW_TASK is needed because the context here belongs to a
										// service, not an activity.
										intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
												| Intent.FLAG_ACTIVITY_NEW_TASK
												| Intent.FLAG_ACTIVITY_SINGLE_TOP);
										intent.setClass(context,
												MonitorActivity.class);
										context.startActivity(intent);
									}
								}, 1500);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// commit writes synchronously, so the next broadcast already sees the new
						// state.
						prefs.edit().putInt("last_charge_status", 1).commit();
						break;
					default:
						charging = false;
						// This is the mirror case: a 1 to 0 change launches the activity after 800
						// ms.
						if (prefs.contains("last_charge_status") && lastChargeStatus == 1 && AdConfig.isShowQuickCharging()) {
							try {
								new Handler().postDelayed(new Runnable() {
									
									@Override
									public void run() {
										Intent intent = new Intent();
										intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
												| Intent.FLAG_ACTIVITY_NEW_TASK
												| Intent.FLAG_ACTIVITY_SINGLE_TOP);
										intent.setClass(context,
												MonitorActivity.class);
										context.startActivity(intent);
									}
								}, 800);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						prefs.edit().putInt("last_charge_status", 0).commit();
						break;
				}

				// The status extra overrides the plug-based result for the listed statuses, so
				// FULL while plugged reports false. Statuses without a case, such as discharging,
				// keep the plug result.
				int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS,
						BatteryManager.BATTERY_STATUS_UNKNOWN);
				switch (status) {
					case BatteryManager.BATTERY_STATUS_UNKNOWN:
					case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
					case BatteryManager.BATTERY_STATUS_FULL:
						charging = false;
						break;
					case BatteryManager.BATTERY_STATUS_CHARGING:
						charging = true;
						if (percent == 100)
							charging = true;
						break;
				}
			}
		}
	};
}
