// Stand-in for the app lock's password server: a loopback HTTP server for SignedPostClient.doRetrivePasswordPost.
package tan.cleaner.phone.memory.ram.boost.network;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/**
 * Takes the form "data=<URL-encoded JSON>&sig=<MD5 of the salted JSON>", checks the signature and
 * that an email and a password are present, keeps each accepted request as the mail it would send,
 * and answers {"code":0}, or {"code":1,"msg":...} when the request is refused.
 */
public class PasswordServer {
    private static final String SALT = "SIGN_SALT_PLACEHOLDER";

    private final ServerSocket serverSocket;
    private final List<JSONObject> sentMails = new ArrayList<>();

    /**
     * Listens on the loopback interface; port 0 picks a free port.
     */
    public PasswordServer(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!serverSocket.isClosed()) {
                    try {
                        Socket socket = serverSocket.accept();
                        handle(socket);
                    } catch (IOException e) {
                        // closed, or a broken connection
                    }
                }
            }
        }, "PasswordServer");
        thread.setDaemon(true);
        thread.start();
    }

    public String getUrl() {
        return "http://" + serverSocket.getInetAddress().getHostAddress() + ":" + serverSocket.getLocalPort() + "/retrieve_password";
    }

    public synchronized List<JSONObject> getSentMails() {
        return new ArrayList<>(sentMails);
    }

    public void stop() throws IOException {
        serverSocket.close();
    }

    private void handle(Socket socket) throws IOException {
        try {
            InputStream in = socket.getInputStream();
            int contentLength = 0;
            String line;
            while (!(line = readLine(in)).isEmpty()) {
                if (line.toLowerCase().startsWith("content-length:")) {
                    contentLength = Integer.parseInt(line.substring(15).trim());
                }
            }
            byte[] body = new byte[contentLength];
            int read = 0;
            while (read < contentLength) {
                int n = in.read(body, read, contentLength - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            byte[] answer = answer(new String(body, 0, read, "UTF-8")).toString().getBytes("UTF-8");
            OutputStream out = socket.getOutputStream();
            out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nContent-Length: " + answer.length
                    + "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
            out.write(answer);
            out.flush();
        } finally {
            socket.close();
        }
    }

    private JSONObject answer(String form) {
        JSONObject result = new JSONObject();
        try {
            String data = null;
            String sig = null;
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                if (eq < 0) {
                    continue;
                }
                String value = URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                if (pair.startsWith("data=")) {
                    data = value;
                } else if (pair.startsWith("sig=")) {
                    sig = value;
                }
            }
            String error = null;
            JSONObject request = null;
            if (data == null || sig == null || !md5(SALT + data).equals(sig)) {
                error = "bad signature";
            } else {
                request = new JSONObject(data);
                if (request.optString("email").isEmpty() || request.optString("password").isEmpty()) {
                    error = "email and password are required";
                }
            }
            if (error == null) {
                synchronized (this) {
                    sentMails.add(request);
                }
                result.put("code", 0);
            } else {
                result.put("code", 1);
                result.put("msg", error);
            }
        } catch (Exception e) {
            try {
                result.put("code", 1);
                result.put("msg", String.valueOf(e.getMessage()));
            } catch (Exception ignored) {
            }
        }
        return result;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) >= 0 && c != '\n') {
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString("UTF-8");
    }

    private static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
