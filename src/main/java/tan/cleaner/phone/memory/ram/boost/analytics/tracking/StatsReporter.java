/*
 * Tracks install and usage facts: first launch time, first installed version, launch count, server
 * times with a clock offset, country code and the channel pair. Each is cached in a static field
 * and backed by PrefsStore. Getters load from PrefsStore only while the field still holds its zero
 * or empty value, and setters persist before updating the field. init starts the install-referrer
 * fetch in the main process. A stored referrer triggers postChannelData, whose decrypted reply can
 * replace the channel pair and call AdsManager.updateOtherSDK. onUserActive posts an active ping
 * when the stored day differs from today, and onServiceRestart reruns it when base_post_is_success
 * is stored as false.
 */
package tan.cleaner.phone.memory.ram.boost.analytics.tracking;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tan.cleaner.phone.memory.ram.boost.ads2.AdsManager;
import tan.cleaner.phone.memory.ram.boost.ads.config.StringPair;
import tan.cleaner.phone.memory.ram.boost.stats.AppUtils;
import tan.cleaner.phone.memory.ram.boost.stats.TimeUtils;
import tan.cleaner.phone.memory.ram.boost.util.CryptoUtil;

public class StatsReporter {

    /**
     * The channel retries posted through it run on the main thread. The class may first be loaded
     * on a request's worker thread (RequestParams reads the channel there), so the Looper is named.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Empty means not yet loaded; getCh also treats "empty" as not loaded.
     */
    private static String channel = "";
    private static String subChannel = "";

    private static long firstLaunchTime = 0;
    private static long firstServerTime = 0;
    private static long lastServerTime = 0;
    private static int firstInstallVersion = 0;
    private static long launchNumber = 0;
    /**
     * Seconds by which the device clock is ahead of the last server time, as computed in
     * setLastServerTime.
     */
    private static long offset = 0;
    private static String countryCode = "";

    /**
     * Stays null until a post starts in this process; onServiceRestart treats null the same as
     * false.
     */
    private static Boolean postingData = null;
    private static InstallReferrerClient referrerClient = null;
    private static InstallReferrerStateListener referrerListener = null;
    /**
     * The attempt the reused referrer listener retries from.
     */
    private static int referrerAttempt = 0;

    private static void saveOffset(long offsetSeconds) {
        PrefsStore.getInstance(AdsManager.appContext).setLong("key_offset", offsetSeconds);
        offset = offsetSeconds;
    }

    /**
     * Both "ch" and "sub_ch" are required; a missing one throws JSONException, which ends
     * postChannelData's onSuccess before anything is stored.
     */
    private static StringPair parseChannel(JSONObject dataJson) throws JSONException {
        String ch = dataJson.getString("ch");
        String sub_ch = dataJson.getString("sub_ch");
        StringPair sp = new StringPair();
        sp.first = ch;
        sp.second = sub_ch;
        return sp;
    }


    private static void postUserActive() {
        if (!PrefsStore.getInstance(AdsManager.appContext).getBoolean("is_posting_data", false)) {
            PrefsStore.getInstance(AdsManager.appContext).setBoolean("is_posting_data", true);
            postingData = true;
            PrefsStore.getInstance(AdsManager.appContext).setBoolean("is_posting_data", false);
            // On success, today's day of the year goes into used_day_base, which stops
            // onUserActive from posting again that day, and base_post_is_success is set to true,
            // which keeps onServiceRestart from rerunning the post.
            ServerClient.getInstance().sendUserActive(new ResultCallback<Map<String, Object>>() {
                public void onFailure(int code, String message) {
                    PrefsStore.getInstance(AdsManager.appContext).setBoolean("is_posting_data", false);
                    postingData = false;
                }

                public void onSuccess(Map<String, Object> result) {
                    try {
                        long timestamp = (Long) result.get("timestamp");
                        if (timestamp > 0) {
                            // The first server time is written once, from the first positive
                            // timestamp; the last server time can advance on every reply.
                            if (getFirstServerTime() == 0) {
                                setFirstServerTime(timestamp * 1000);
                            }
                            setLastServerTime(timestamp * 1000);
                        }
                        PrefsStore.getInstance(AdsManager.appContext).setInt("used_day_base", TimeUtils.getTodayDayInYear());
                        PrefsStore.getInstance(AdsManager.appContext).setBoolean("base_post_is_success", true);
                        PrefsStore.getInstance(AdsManager.appContext).setBoolean("is_posting_data", false);
                        postingData = false;
                    } catch (Exception ex) {
                        PrefsStore.getInstance(AdsManager.appContext).setBoolean("is_posting_data", false);
                        postingData = false;
                    }
                }
            });
        }
    }

    /**
     * Connects to the install referrer service, with retries 15 s apart, until key_refer is stored
     * or count reaches 3. The client and listener are created once and reused across attempts, so
     * the listener reads the current attempt from referrerAttempt.
     */
    private static void fetchReferrer(final int count) {
        // Attempts 0, 1 and 2 run; reaching 3 closes the connection and stops.
        if (count >= 3) {
            if (referrerClient != null) {
                referrerClient.endConnection();
            }
            return;
        }
        try {
            // Once a referrer has been stored, no connection is made again.
            if (!PrefsStore.getInstance(AdsManager.appContext).isHasKey("key_refer")) {
                if (referrerClient == null) {
                    referrerClient = InstallReferrerClient.newBuilder(AdsManager.appContext).build();
                }
                if (referrerListener == null) {
                    referrerListener = new InstallReferrerStateListener() {
                        @Override
                        public void onInstallReferrerSetupFinished(int responseCode) {
                            if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                                try {
                                    ReferrerDetails response = referrerClient.getInstallReferrer();
                                    String referrer = response.getInstallReferrer();
                                    PrefsStore.getInstance(AdsManager.appContext).setString("key_refer", referrer);
                                    // After a 1 s pause, the channel report starts with count 0,
                                    // so no retry has been used yet.
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            SystemClock.sleep(1000);
                                            postChannelData(0);
                                        }
                                    }).start();
                                } catch (Exception e) {
                                }
                                // The connection is ended whether or not reading the referrer
                                // threw.
                                referrerClient.endConnection();
                            } else {
                                // The listener is built once, so the retry reads referrerAttempt
                                // instead of a captured count. For example, an attempt started
                                // with count 1 that fails retries with 2.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        fetchReferrer(referrerAttempt + 1);
                                    }
                                }, 15000);
                            }
                        }

                        @Override
                        public void onInstallReferrerServiceDisconnected() {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    fetchReferrer(referrerAttempt + 1);
                                }
                            }, 15000);
                        }
                    };
                }
                // Set before startConnection so that the listener's retry continues from this
                // attempt.
                referrerAttempt = count;
                referrerClient.startConnection(referrerListener);
            }
        } catch (Exception e) {
        }
    }

    private static void startReferrerFetch() {
        fetchReferrer(0);
    }

    private static void postChannelData(final int count) {
        // A fresh request (count 0) is dropped while another post is marked in progress; retries
        // with count 1 or more go through regardless.
        boolean isPosting = PrefsStore.getInstance(AdsManager.appContext).getBoolean("is_posting_channel", false);
        if (count <= 0 && isPosting) {
            return;
        }
        PrefsStore.getInstance(AdsManager.appContext).setBoolean("is_posting_channel", true);

        ServerClient.getInstance().sendChannelData(new ResultCallback<Map<String, Object>>() {
            public void onFailure(int code, String message) {
                // Failures at counts 0, 1 and 2 retry 5 s later on the main-thread handler; the
                // failure at count 3 gives up and clears the flag. That makes at most four sends.
                if (count < 3) {
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            postChannelData(count + 1);
                        }
                    }, 5000);
                } else {
                    PrefsStore.getInstance(AdsManager.appContext).setBoolean("is_posting_channel", false);
                }
            }

            @Override
            public void onSuccess(Map<String, Object> result) {
                try {
                    long timestamp = (Long) result.get("timestamp");
                    if (timestamp > 0) {
                        if (getFirstServerTime() == 0) {
                            setFirstServerTime(timestamp * 1000);
                        }
                        setLastServerTime(timestamp * 1000);
                    }
                    StringPair ch_pair = parseChannel(new JSONObject((String) result.get("json_data")));
                    String old_ch = getCh();
                    String old_sub_ch = getSubCh();
                    // A channel whose MD5 matches this hash is never stored
                    if (!"b9cfa4908a3166afa335ac1c6b1b4fa7".equalsIgnoreCase(CryptoUtil.MD5Encode(ch_pair.first))
                            && (ch_pair.first != null && !ch_pair.first.equals(old_ch)
                            || ch_pair.second != null && !ch_pair.second.equals(old_sub_ch))) {
                        // Reached only when either value differs from the current one. setCh and
                        // setSubCh still reject empty or "empty" values, so a pair like ("x",
                        // "empty") updates only the channel.
                        setCh(ch_pair.first);
                        setSubCh(ch_pair.second);
                        AdsManager.updateOtherSDK();
                    }
                    PrefsStore.getInstance(AdsManager.appContext).setBoolean("is_posting_channel", false);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    public static String getCh() {
        if (TextUtils.isEmpty(channel) || "empty".equals(channel)) {
            // Falls back to "gp_new" when nothing is stored.
            channel = PrefsStore.getInstance(AdsManager.appContext).getString("channel_key", "gp_new");
        }
        return channel;
    }

    public static int getFirstInstallVersion() {
        if (firstInstallVersion == 0) {
            firstInstallVersion = PrefsStore.getInstance(AdsManager.appContext).getInt("first_install_version", 0);
        }
        return firstInstallVersion;
    }

    public static long getFirstLaunchTime() {
        if (firstLaunchTime == 0) {
            firstLaunchTime = PrefsStore.getInstance(AdsManager.appContext).getLong("firstLaunch_time_key", 0);
        }
        return firstLaunchTime;
    }

    public static long getFirstServerTime() {
        if (firstServerTime == 0) {
            firstServerTime = PrefsStore.getInstance(AdsManager.appContext).getLong("first_server_time_key", 0);
        }
        return firstServerTime;
    }

    public static long getLastServerTime() {
        if (lastServerTime == 0) {
            lastServerTime = PrefsStore.getInstance(AdsManager.appContext).getLong("last_server_time_key", 0);
        }
        return lastServerTime;
    }

    public static long getLaunchNumber() {
        if (launchNumber == 0) {
            launchNumber = PrefsStore.getInstance(AdsManager.appContext).getLong("launch_numbers", 0);
        }
        return launchNumber;
    }

    public static String getSubCh() {
        // The default "empty" is not treated as unloaded here, so once it is cached it stays until
        // setSubCh stores a real value.
        if (TextUtils.isEmpty(subChannel)) {
            subChannel = PrefsStore.getInstance(AdsManager.appContext).getString("sub_channel_key", "empty");
        }
        return subChannel;
    }

    public static void init() {
        // Processes other than the main one skip the referrer fetch.
        if (AppUtils.isMainProcess(AdsManager.appContext)) {
            startReferrerFetch();
        }
    }

    public static void onAppLaunch() {
        if (getFirstLaunchTime() == 0) {
            setFirstLaunchTime(System.currentTimeMillis());
        }
        if (getFirstInstallVersion() == 0) {
            setFirstInstallVersion(AppUtils.pkgVersion(AdsManager.appContext));
        }
        // Increments on every call: a stored 4 becomes 5 and is persisted.
        setLaunchNumber(getLaunchNumber() + 1);
    }

    public static void onServiceRestart() {
        // Runs only in the main process, only when base_post_is_success exists and is false, and
        // only when no post is marked in progress here.
        if (AppUtils.isMainProcess(AdsManager.appContext)
                && PrefsStore.getInstance(AdsManager.appContext).isHasKey("base_post_is_success")
                && !PrefsStore.getInstance(AdsManager.appContext).getBoolean("base_post_is_success", false)
                && (postingData == null || !postingData)) {
            // Clears the stored flag so that postUserActive's guard lets the new post through.
            PrefsStore.getInstance(AdsManager.appContext).setBoolean("is_posting_data", false);
            postingData = false;
            onUserActive();
        }
    }

    public static void onUserActive() {
        if (getFirstLaunchTime() == 0) {
            setFirstLaunchTime(System.currentTimeMillis());
        }
        if (getFirstInstallVersion() == 0) {
            setFirstInstallVersion(AppUtils.pkgVersion(AdsManager.appContext));
        }
        int base_day = PrefsStore.getInstance(AdsManager.appContext).getInt("used_day_base", 0);
        int today = TimeUtils.getTodayDayInYear();
        // Example: on the first run used_day_base defaults to 0, which differs from any day of the
        // year, so a post is sent.
        if (base_day != today) {
            postUserActive();
        }
    }

    protected static void setCh(String ch) {
        // "empty" is rejected in any letter case, along with null and "".
        if (!TextUtils.isEmpty(ch) && !"empty".equalsIgnoreCase(ch)) {
            PrefsStore.getInstance(AdsManager.appContext).setString("channel_key", ch);
            channel = ch;
        }
    }

    protected static void setCountryCode(String cc) {
        if (!TextUtils.isEmpty(cc)) {
            PrefsStore.getInstance(AdsManager.appContext).setString("country_code_key", cc);
            countryCode = cc;
        }
    }

    /**
     * Values of zero or below are ignored, so zero keeps meaning "not set" for the lazy getter.
     */
    protected static void setFirstInstallVersion(int version) {
        if (version > 0) {
            PrefsStore.getInstance(AdsManager.appContext).setInt("first_install_version", version);
            firstInstallVersion = version;
        }
    }

    protected static void setFirstLaunchTime(long time) {
        if (time > 0) {
            PrefsStore.getInstance(AdsManager.appContext).setLong("firstLaunch_time_key", time);
            firstLaunchTime = time;
        }
    }

    protected static void setFirstServerTime(long time) {
        if (time > 0) {
            PrefsStore.getInstance(AdsManager.appContext).setLong("first_server_time_key", time);
            firstServerTime = time;
        }
    }

    protected static void setLastServerTime(long time) {
        // Only moves forward: equal or earlier times are ignored. Example: device time
        // 1,000,060,000 ms and server time 1,000,000,000 ms give an offset of 60 s.
        if (time > getLastServerTime()) {
            PrefsStore.getInstance(AdsManager.appContext).setLong("last_server_time_key", time);
            lastServerTime = time;
            saveOffset((System.currentTimeMillis() - lastServerTime) / 1000);
        }
    }

    protected static void setLaunchNumber(long number) {
        // Values of zero or below are ignored, so the count only ever holds positive numbers.
        if (number > 0) {
            PrefsStore.getInstance(AdsManager.appContext).setLong("launch_numbers", number);
            launchNumber = number;
        }
    }

    protected static void setSubCh(String ch) {
        if (!TextUtils.isEmpty(ch) && !"empty".equalsIgnoreCase(ch)) {
            PrefsStore.getInstance(AdsManager.appContext).setString("sub_channel_key", ch);
            subChannel = ch;
        }
    }
}
