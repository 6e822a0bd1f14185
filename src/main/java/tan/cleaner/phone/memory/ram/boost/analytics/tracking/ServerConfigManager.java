/*
 * Keeps the server config string current: it is fetched when the instance is built, fetched again
 * on device unlock once four hours have passed, and cached both in memory and in PrefsStore.
 * tryRefreshData decides whether requestServerConfig runs. The two AtomicBooleans allow one
 * request in flight and queue a single forced retry, which runs 5 s after that request ends. On
 * success the timestamp and country code go to StatsReporter, the decrypted JSON is saved, and
 * AdsManager's listener is notified. AdsManager.appContext has to be set before the first
 * getInstance call.
 */
package tan.cleaner.phone.memory.ram.boost.analytics.tracking;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.text.TextUtils;

import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import tan.cleaner.phone.memory.ram.boost.ads2.AdsManager;

public class ServerConfigManager {

    private static ServerConfigManager instance;
    /**
     * Handler() without an argument binds to the Looper of the thread that initialises this class.
     */
    private static final Handler handler = new Handler();
    private String serverParamString;
    /**
     * Four hours: 3,600,000 ms × 4 = 14,400,000 ms.
     */
    private long refreshIntervalMillis = 3600000 * 4;
    private Context context;
    /**
     * refreshing is true while a request is outstanding; refreshPending records a forced refresh
     * asked for during that time.
     */
    private AtomicBoolean refreshing = new AtomicBoolean(false);
    private AtomicBoolean refreshPending = new AtomicBoolean(false);

    private ServerConfigManager() {
        context = AdsManager.appContext;
        registerUserPresentReceiver();
        // The startup fetch is forced, so it skips the interval check.
        refreshOnStart();
    }

    private void registerUserPresentReceiver() {
        BroadcastReceiver r = new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                // Unlock goes through the non-forced path with its interval check.
                if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
                    tryRefreshData();
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_USER_PRESENT);
        context.registerReceiver(r, filter);
    }

    private void saveParamString(String src) {
        PrefsStore.getInstance(context).setString("key_server_config_string", src);
        // The memory copy is updated too, so getParamString returns it without re-reading
        // preferences.
        serverParamString = src;
    }

    private void refreshOnStart() {
        tryRefreshData(true);
    }

    private void requestServerConfig() {
        refreshing.set(true);
        ServerClient.getInstance().getServerConfig(
                new ResultCallback<Map<String, Object>>() {
                    @Override
                    public void onFailure(int code, String message) {
                        // refreshing is cleared before runPendingRefresh so that the deferred
                        // forced call finds no request in flight and actually sends.
                        refreshing.set(false);
                        runPendingRefresh();
                    }

                    @Override
                    public void onSuccess(Map<String, Object> param) {
                        // The server sends seconds; multiplying by 1000 gives the milliseconds
                        // StatsReporter stores.
                        long timeStamp = (Long) param.get("timestamp");
                        if (timeStamp > 0) {
                            StatsReporter.setLastServerTime(timeStamp * 1000);
                        }
                        String cc = (String) param.get("country_code");
                        if (!TextUtils.isEmpty(cc)) {
                            StatsReporter.setCountryCode(cc);
                        }
                        String jsonData = (String) param.get("json_data");
                        saveParamString(jsonData);
                        if (AdsManager.serverParamListener != null) {
                            AdsManager.serverParamListener.onServerParamChanged();
                        }
                        // The refresh time is stamped only on success, so after a failed fetch the
                        // interval stays open and the next unlock tries again.
                        PrefsStore.getInstance(context).setLong("key_server_config_last_time",
                                System.currentTimeMillis());
                        refreshing.set(false);
                        runPendingRefresh();
                    }
                });
    }

    /**
     * Runs at most one deferred forced refresh, 5000 ms later. The flag is cleared first, so
     * several forced calls during one request collapse into a single retry.
     */
    private void runPendingRefresh() {
        if (refreshPending.get()) {
            refreshPending.set(false);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tryRefreshData(true);
                }
            }, 5000);
        }
    }

    public static ServerConfigManager getInstance() {
        if (instance == null) {
            synchronized (ServerConfigManager.class) {
                if (instance == null) {
                    instance = new ServerConfigManager();
                }
            }
        }
        return instance;
    }

    public String getParamString() {
        if (TextUtils.isEmpty(serverParamString)) {
            serverParamString = PrefsStore.getInstance(context).getString("key_server_config_string", "");
        }
        return serverParamString;
    }

    public void tryRefreshData() {
        tryRefreshData(false);
    }

    public void tryRefreshData(boolean immediately) {
        if (!immediately) {
            long lastTime = PrefsStore.getInstance(context).getLong("key_server_config_last_time", 0);
            long duration = System.currentTimeMillis() - lastTime;
            // Example: a last fetch 3 h ago gives 10,800,000 < 14,400,000, so the call returns.
            // Math.abs also lets a stored time 4 h or more in the future trigger a fetch.
            if (!(Math.abs(duration) >= refreshIntervalMillis)) return;
            if (!TextUtils.isEmpty(getParamString())) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(System.currentTimeMillis());
                // Applies only when a config is already cached. At minute 0 or 30, Math.random() >
                // 0.5 returns, so roughly half of these calls are skipped.
                if (calendar.get(Calendar.MINUTE) == 0 || calendar.get(Calendar.MINUTE) == 30) {
                    if (Math.random() > 0.5d) return;
                }
            }
        }
        // Non-forced calls made during a request are dropped; forced ones set refreshPending so
        // that runPendingRefresh replays them.
        if (refreshing.get()) {
            if (immediately) {
                refreshPending.set(true);
            }
        } else {
            requestServerConfig();
        }
    }
}
