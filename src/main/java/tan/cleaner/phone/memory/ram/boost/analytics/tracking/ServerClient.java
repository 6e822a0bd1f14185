/*
 * Sends three POST requests: a config fetch, a channel report and a user-active ping. Each turns
 * the JSON reply into a map holding "timestamp" and, where asked for, a decrypted "json_data"
 * string. Each public send method checks connectivity first and fails at once with code 1000 when
 * offline. Otherwise a background task calls request or requestConfig, and the callback gets
 * onSuccess with the map, or onFailure 10001 when null came back. Both helpers return null for a
 * nonzero code or any exception, so callers see a single failure path.
 */
package tan.cleaner.phone.memory.ram.boost.analytics.tracking;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import tan.cleaner.phone.memory.ram.boost.CleanApplication;
import tan.cleaner.phone.memory.ram.boost.stats.HttpUtils;
import tan.cleaner.phone.memory.ram.boost.stats.RequestParams;
import tan.cleaner.phone.memory.ram.boost.util.CryptoUtil;
import tan.cleaner.phone.memory.ram.boost.util.PermissionUtil;

/**
 * Runs each request on an AsyncTask and delivers the result from onPostExecute. The system
 * properties "config.server.url" and "stats.server.url" point it at other servers.
 */
public class ServerClient {

    private static ServerClient instance = new ServerClient();

    private ServerClient() {
    }

    public static ServerClient getInstance() {
        return instance;
    }

    /**
     * Taken from the application singleton, so callers never pass a Context.
     */
    public Context getContext() {
        return CleanApplication.getInstance().getApplicationContext();
    }

    public void getServerConfig(final ResultCallback<Map<String, Object>> callback) {
        if (PermissionUtil.isNetworkConnected(getContext())) {
            new AsyncTask<Void, Void, Map<String, Object>>() {
                @Override
                protected Map<String, Object> doInBackground(Void... voids) {
                    return requestConfig(System.getProperty("config.server.url", "https://config.service.example/requestdata.action"),
                            RequestParams.getServerConfigParam(getContext()));
                }

                @Override
                protected void onPostExecute(Map<String, Object> data) {
                    if (data != null) {
                        callback.onSuccess(data);
                    } else {
                        callback.onFailure(10001, "data error");
                    }
                }
            }.executeOnExecutor(Executors.newCachedThreadPool(), new Void[0]);
            // Returning here keeps the offline failure below from being reported alongside the
            // async result.
            return;
        }
        callback.onFailure(1000, "connection error");
    }

    /**
     * Expects "code" and "timestamp" at the top level. When encrypt_key is non-empty, the string
     * field it names is decrypted into "json_data": sendChannelData passes "msg" and gets the
     * decrypted msg, while sendUserActive passes "" and gets only the timestamp.
     */
    public Map<String, Object> request(String url, Map<String, String> param, String encrypt_key) {
        Map<String, Object> result = null;
        try {
            JSONObject json = HttpUtils.doPost(url, param);
            // A nonzero code leaves result null; a missing field throws JSONException, which is
            // caught below and also yields null.
            if (json.getInt("code") == 0) {
                Map<String, Object> hashMap = new HashMap<>();
                hashMap.put("timestamp", json.getLong("timestamp"));
                if (!TextUtils.isEmpty(encrypt_key)) {
                    hashMap.put("json_data", CryptoUtil.decrypt(json.getString(encrypt_key)));
                }
                result = hashMap;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Here code, timestamp and country_code sit inside a nested "status" object, and the payload
     * always comes from the top-level "data" field.
     */
    public Map<String, Object> requestConfig(String url, Map<String, String> param) {
        Map<String, Object> result = null;
        try {
            JSONObject rootJson = HttpUtils.doPost(url, param);
            JSONObject statusJson = rootJson.getJSONObject("status");
            if (statusJson.getInt("code") == 0) {
                Map<String, Object> hashMap = new HashMap<>();
                hashMap.put("timestamp", statusJson.getLong("timestamp"));
                hashMap.put("country_code", statusJson.getString("country_code"));
                // A missing or undecryptable "data" throws, so the whole result is null even when
                // the status code was 0.
                hashMap.put("json_data", CryptoUtil.decrypt(rootJson.getString("data")));
                result = hashMap;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public void sendChannelData(final ResultCallback<Map<String, Object>> callback) {
        if (PermissionUtil.isNetworkConnected(getContext())) {
            new AsyncTask<Void, Void, Map<String, Object>>() {
                @Override
                protected Map<String, Object> doInBackground(Void... params) {
                    return request(System.getProperty("stats.server.url", "https://stats.service.example/requestdata.action"),
                            RequestParams.getChannelParam(getContext()), "msg");
                }

                @Override
                protected void onPostExecute(Map<String, Object> result) {
                    if (result != null) {
                        callback.onSuccess(result);
                    } else {
                        callback.onFailure(10001, "data error");
                    }
                }
            }.executeOnExecutor(Executors.newCachedThreadPool(), new Void[0]);
            return;
        }
        callback.onFailure(1000, "connection error");
    }

    public void sendUserActive(final ResultCallback<Map<String, Object>> callback) {
        if (PermissionUtil.isNetworkConnected(getContext())) {
            new AsyncTask<Void, Void, Map<String, Object>>() {
                @Override
                protected Map<String, Object> doInBackground(Void... voids) {
                    return request(System.getProperty("stats.server.url", "https://stats.service.example/requestdata.action"),
                            RequestParams.getActiveParam(getContext()), "");
                }

                @Override
                protected void onPostExecute(Map<String, Object> result) {
                    if (result != null) {
                        callback.onSuccess(result);
                    } else {
                        callback.onFailure(10001, "data error");
                    }
                }
            }.executeOnExecutor(Executors.newCachedThreadPool(), new Void[0]);
            return;
        }
        callback.onFailure(1000, "connection error");
    }
}
