// Stand-in for the config and stats servers (config.service.example, stats.service.example): the
// HTTP part of a small loopback replacement; it decodes each form post with the app's CryptoUtil.
package example.service;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import tan.cleaner.phone.memory.ram.boost.util.CryptoUtil;

public abstract class LoopbackServer {
    private ServerSocket socket;
    private final List<JSONObject> received = new ArrayList<>();
    private volatile boolean failing = false;

    /** Answers one decoded request. */
    protected abstract JSONObject answer(JSONObject request) throws Exception;

    public LoopbackServer start() throws IOException {
        socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!socket.isClosed()) {
                    try {
                        Socket s = socket.accept();
                        try {
                            serve(s);
                        } finally {
                            s.close();
                        }
                    } catch (Exception e) {
                        // closed, or a broken request: go on with the next one
                    }
                }
            }
        }, getClass().getSimpleName());
        thread.setDaemon(true);
        thread.start();
        return this;
    }

    public void stop() throws IOException {
        socket.close();
    }

    /** The address to put in the app's "config.server.url" / "stats.server.url" setting. */
    public String url() {
        return "http://" + socket.getInetAddress().getHostAddress() + ":" + socket.getLocalPort() + "/requestdata.action";
    }

    /** While failing, every request is answered with HTTP 500. */
    public void setFailing(boolean failing) {
        this.failing = failing;
    }

    /** The decoded parameters of every request received so far. */
    public synchronized List<JSONObject> received() {
        return new ArrayList<>(received);
    }

    private void serve(Socket s) throws Exception {
        InputStream in = s.getInputStream();
        int length = 0;
        String line;
        while ((line = readLine(in)).length() > 0) {
            if (line.toLowerCase().startsWith("content-length:")) {
                length = Integer.parseInt(line.substring(15).trim());
            }
        }
        byte[] body = new byte[length];
        for (int n = 0; n < length; ) {
            int r = in.read(body, n, length - n);
            if (r < 0) break;
            n += r;
        }
        JSONObject request = new JSONObject();
        for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals("data")) {
                request = new JSONObject(CryptoUtil.decrypt(URLDecoder.decode(pair.substring(eq + 1), "UTF-8")));
            }
        }
        synchronized (this) {
            received.add(request);
        }
        JSONObject answer = failing ? null : answer(request);
        byte[] out = (answer == null ? "" : answer.toString()).getBytes(StandardCharsets.UTF_8);
        OutputStream os = s.getOutputStream();
        os.write(((answer == null ? "HTTP/1.1 500 Server Error" : "HTTP/1.1 200 OK")
                + "\r\nContent-Type: application/json\r\nContent-Length: " + out.length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        os.write(out);
        os.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) >= 0 && c != '\n') {
            if (c != '\r') line.write(c);
        }
        return line.toString("US-ASCII");
    }
}
