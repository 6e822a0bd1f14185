// Stand-in for the stats server (stats.service.example): records active pings and attributes a
// channel from the install referrer (utm_source, utm_campaign) it is sent.
package example.service;

import android.net.Uri;

import org.json.JSONObject;

import tan.cleaner.phone.memory.ram.boost.util.CryptoUtil;

public class StatsServer extends LoopbackServer {

    @Override
    protected JSONObject answer(JSONObject request) throws Exception {
        String type = request.optString("type");
        JSONObject answer = new JSONObject().put("timestamp", System.currentTimeMillis() / 1000);
        if ("aid_sig_base".equals(type)) {
            return answer.put("code", 0);
        }
        if ("aid_sig_ch".equals(type)) {
            Uri referrer = Uri.parse("?" + request.optString("referrer"));
            String ch = referrer.getQueryParameter("utm_source");
            String subCh = referrer.getQueryParameter("utm_campaign");
            JSONObject msg = new JSONObject()
                    .put("ch", ch == null ? request.optString("ch") : ch)
                    .put("sub_ch", subCh == null ? request.optString("sub_ch") : subCh);
            return answer.put("code", 0).put("msg", CryptoUtil.encrypt(msg.toString()));
        }
        return answer.put("code", 1);
    }
}
