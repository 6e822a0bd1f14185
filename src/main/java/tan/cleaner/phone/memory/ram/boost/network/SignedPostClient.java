/*
 * Sends a map as a signed form POST and parses the reply as JSON. The map becomes a JSON string,
 * which is hashed with a fixed prefix to form the signature and sent URL-encoded alongside it.
 */
package tan.cleaner.phone.memory.ram.boost.network;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import tan.cleaner.phone.memory.ram.boost.util.AppUtils2;

public final class SignedPostClient {

	private static String boundaryPrefix = "--";
	private static String lineEnd = "\r\n";
	private static String boundary = "FreePhotoPowerlocker";
	private static String contentType = "multipart/form-data";
	private static String charset = "UTF-8";

	/**
	 * Each key is cast to String. A non-string key, or a value JSONObject rejects, stops the loop;
	 * the error is printed and the keys added so far are returned.
	 */
	public static String changeToJsonString(Map param) {
		JSONObject json = new JSONObject();
		try {
			for (Object item : param.keySet()) {
				json.put((String) item, param.get(item));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	public static JSONObject doRetrivePasswordPost(String httpurl, Map param) throws IOException, JSONException {
		String content = changeToJsonString(param);
		// The request is signed with an MD5 hash of the salted JSON payload
		String signContent = "SIGN_SALT_PLACEHOLDER%s";
		// replace puts the JSON where the single %s sits, so the hash covers the prefix plus the
		// payload.
		signContent = signContent.replace("%s", content);
		signContent = AppUtils2.MD5Encode(signContent);
		URL url = null;
		HttpURLConnection con = null;
		url = new URL(httpurl);
		con = (HttpURLConnection) url.openConnection();
		con.setDoOutput(true);
		con.setDoInput(true);
		con.setRequestMethod("POST");
		con.setUseCaches(false);
		con.setInstanceFollowRedirects(true);
		con.connect();
		DataOutputStream ds = new DataOutputStream(con.getOutputStream());
		StringBuffer sb = new StringBuffer();
		sb.append("");
		// URL-encoding keeps the body ASCII, which writeBytes needs because it writes only the low
		// byte of each character.
		sb.append("data").append("=").append(URLEncoder.encode(content, "utf-8"));
		sb.append("&");
		sb.append("sig").append("=").append(signContent.toLowerCase());
		ds.writeBytes(sb.toString());
		ds.flush();
		ds.close();
		// getInputStream throws IOException for error statuses, so only a successful reply is
		// parsed; its lines are joined without separators before parsing.
		BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream(), "utf-8"));
		String line = "";
		StringBuffer response = new StringBuffer("");
		while ((line = br.readLine()) != null) {
			response.append(line);
		}
		br.close();
		con.disconnect();
		return new JSONObject(response.toString());
	}



}
