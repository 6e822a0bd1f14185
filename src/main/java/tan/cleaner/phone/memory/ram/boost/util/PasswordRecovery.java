package tan.cleaner.phone.memory.ram.boost.util;

import android.content.Context;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import tan.cleaner.phone.memory.ram.boost.R;
import tan.cleaner.phone.memory.ram.boost.network.SignedPostClient;

/**
 * Asks the password server to mail the app lock's password to the recovery address. The server's
 * address is the setting "password_server_url" (default: the string resource of that name).
 */
public class PasswordRecovery {

    /**
     * Blocks on the network, so call it off the main thread. type: 2 pattern, 1 PIN. True only when
     * the server answers code 0.
     */
    public static boolean uploadLockEmail(Context context, String email, String password, int type) {
        try {
            Map<String, Object> param = new HashMap<>();
            param.put("email", email);
            param.put("password", password);
            // type goes as a JSON number, not as text.
            param.put("type", type);
            // A URL stored under "password_server_url" in local_stat wins over the string
            // resource.
            String url = SharedPrefsProvider.getLocalStatShared(context)
                    .getString("password_server_url", context.getString(R.string.password_server_url));
            JSONObject result = SignedPostClient.doRetrivePasswordPost(url, param);
            return result.getInt("code") == 0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
