/*
 * Sends statistics to a server as a form-encoded POST and parses the JSON reply. doPost turns the
 * parameter map into a JSON string and passes it through CryptoUtil.encrypt via getPostData. It
 * URL-encodes the result as the data field and adds an MD5 hex digest as the pass field.
 */
package tan.cleaner.phone.memory.ram.boost.stats;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import tan.cleaner.phone.memory.ram.boost.util.CryptoUtil;

public class HttpUtils {

    private static String twoHyphens = "--";
    private static String lineEnd = "\r\n";
    private static String boundary = "WallpaperMakerTheme";
    private static String contentType = "multipart/form-data";
    private static String charset = "UTF-8";

    /**
     * Returns the 32-character lowercase hex MD5 of the string's bytes in the platform default
     * charset, or null if MD5 is unavailable.
     */
    public static String MD5Encode(String content) {
        try {
            //1. 获得MD5摘要算法的 MessageDigest 对象
            MessageDigest digest = MessageDigest.getInstance("MD5");
            //2. 使用指定的字节更新摘要
            digest.update(content.getBytes());
            //3. 获得密文
            byte[] bytes = digest.digest();
            //4. 把密文转换成十六进制的字符串形式
            StringBuffer sb = new StringBuffer();
            for (byte b : bytes) {
                int i = b & 0xff; //将 b 和 0xFF 进行与运算，实质就是保留低8位。
                String s = Integer.toHexString(i); //将 i 转换成 16 进制字符串
                // Pads single-digit values: byte 0x0a gives "a" from toHexString and becomes "0a",
                // keeping two characters per byte; 0xff gives "ff".
                if (s.length() == 1) {
                    sb.append(0);
                }
                sb.append(s);
            }
            return sb.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Copies every key of the raw map into a JSONObject, treating keys as Strings. If any step
     * throws, the error is printed and the JSON built so far is returned.
     */
    public static String changeToJsonString(Map messageMap) {
        JSONObject mJsonObject = new JSONObject();
        try {
            Set<String> set = messageMap.keySet();
            for (Iterator<String> it = set.iterator(); it.hasNext(); ) {
                String key = it.next();
                mJsonObject.put(key, messageMap.get(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mJsonObject.toString();
    }

    public static JSONObject doPost(String httpUrl, Map messageMap) throws IOException, JSONException {
        String postData = getPostData(messageMap);
        String passString = "YOUR_PASS_KEY";
        // passBase64 holds MD5Encode's hex digest of passString, sent as the pass field.
        String passBase64 = MD5Encode(passString);
        HttpURLConnection conn = null;

        // 首先组拼url
        URL url = new URL(httpUrl);
        conn = (HttpURLConnection) url.openConnection();

        conn.setDoOutput(true);
        conn.setDoInput(true);
        conn.setRequestMethod("POST");
        conn.setUseCaches(false);
        // Reads time out after 10 seconds and connects after 5; either timeout surfaces as an
        // IOException from the calls below.
        conn.setReadTimeout(10 * 1000);//读取超时 单位毫秒
        conn.setConnectTimeout(5 * 1000);//连接超时 单位毫秒
        conn.setInstanceFollowRedirects(true);//自动执行HTTP Redirect

        // 写入数据到流
        DataOutputStream dos = null;
        conn.connect();
        dos = new DataOutputStream(conn.getOutputStream());

        StringBuffer urlBuffer = new StringBuffer();
        String dataJson = "data";
        // Body shape: data=<URL-encoded ciphertext>&pass=<32 hex chars>. Only the data value is
        // encoded, since the digest is already hex.
        urlBuffer.append(dataJson).append("=").append(URLEncoder.encode(postData, "utf-8")).append("&").append("pass").append("=").append(passBase64);
        String s = urlBuffer.toString();
        // writeBytes keeps only the low byte of each char, which is enough because URL-encoded
        // text and hex digits are ASCII.
        dos.writeBytes(s);
        dos.flush();
        dos.close();

        //读取返回的json数据
        BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8));
        String line = null;
        StringBuffer strBuffer = new StringBuffer();
        // readLine strips line breaks, so a multi-line reply is joined into one string before
        // parsing.
        while ((line = reader.readLine()) != null) {
            strBuffer.append(line);
        }
        reader.close();
        conn.disconnect();

        // Throws JSONException when the joined reply is not a JSON object.
        return new JSONObject(strBuffer.toString());
    }


    /**
     * 处理post请求
     *
     * @param messageMap
     * @return
     */
    public static String getPostData(Map messageMap) {
        return CryptoUtil.encrypt(HttpUtils.changeToJsonString(messageMap));
    }
}
