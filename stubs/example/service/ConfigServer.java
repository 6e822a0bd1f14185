// Stand-in for the config server (config.service.example): hands out the config its operator sets.
package example.service;

import org.json.JSONObject;

import tan.cleaner.phone.memory.ram.boost.util.CryptoUtil;

public class ConfigServer extends LoopbackServer {
    private volatile String config = "{}";
    private volatile String countryCode = "US";

    /** The config (a JSON text) sent to every client from now on. */
    public void setConfig(String config) {
        this.config = config;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    @Override
    protected JSONObject answer(JSONObject request) throws Exception {
        JSONObject status = new JSONObject();
        if (!"get_config".equals(request.optString("action"))) {
            status.put("code", 1);
            return new JSONObject().put("status", status);
        }
        status.put("code", 0);
        status.put("timestamp", System.currentTimeMillis() / 1000);
        status.put("country_code", countryCode);
        return new JSONObject().put("status", status).put("data", CryptoUtil.encrypt(config));
    }
}
