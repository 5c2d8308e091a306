// Stand-in for every host the app calls (its config host, the forum, the navigation host and the outside
// services): one local HTTP server routing on the original host (header X-StandIn-Host, else Host) and path.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;

public final class StandInServer {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static String base;

    /** Starts the server once per class loader on a free port of 127.0.0.1; returns its base URL. */
    public static synchronized String start() {
        if (base == null) base = start(0);
        return base;
    }

    /**
     * Sends https requests as http, to the same host: the server speaks no TLS. With the server as the
     * JVM's http proxy (http.proxyHost, http.proxyPort), every request then reaches it, naming its host in
     * Host, and the client's cookie jar sees the host that the app asked.
     */
    public static Interceptor redirect() {
        return chain -> {
            Request r = chain.request();
            if (!r.url().isHttps()) return chain.proceed(r);
            HttpUrl url = r.url().newBuilder().scheme("http").port(r.url().port() == 443 ? 80 : r.url().port()).build();
            return chain.proceed(r.newBuilder().url(url).build()).newBuilder().request(r).build();
        };
    }

    public static void main(String[] args) throws InterruptedException {
        String url = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stand-in server at " + url + "; hosts: " + Store.s.hosts.keySet());
        Thread.currentThread().join();
    }

    private static String start(int port) {
        try {
            Store.load();
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.createContext("/", StandInServer::serve);
            server.setExecutor(Executors.newCachedThreadPool(run -> {
                Thread t = new Thread(run, "standin");
                t.setDaemon(true);
                return t;
            }));
            // started from a daemon thread so that its dispatcher thread, which inherits that, does not keep the JVM alive
            Thread starter = new Thread(server::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            return "http://127.0.0.1:" + server.getAddress().getPort();
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void serve(HttpExchange ex) throws IOException {
        Res res;
        Req req;
        try {
            req = new Req(ex);
            synchronized (Store.class) {
                res = route(req);
            }
            if (res == null) {
                System.err.println("standin: 404 " + req.method + " " + req.host + ex.getRequestURI().toString().replaceFirst("^\\w+://[^/]*", ""));
                res = new Res(404, "text/plain", "not found: " + req.host + req.path);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            res = new Res(500, "text/plain", String.valueOf(e));
        }
        for (String[] h : res.headers) ex.getResponseHeaders().add(h[0], h[1]);
        ex.getResponseHeaders().set("Content-Type", res.type);
        ex.sendResponseHeaders(res.status, res.body.length == 0 ? -1 : res.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(res.body);
        }
    }

    private static Res route(Req r) {
        String group = Store.s.hosts.get(r.host);
        if (group == null) return null;
        if (r.path.startsWith("/static/img/") || group.equals("img")) return Store.s.holds(r.host + r.path) ? Res.png(r.path) : null;
        switch (group) {
            case "forum": return Forum.handle(r);
            case "nav": return Nav.handle(r);
            default: return Outside.handle(group, r);
        }
    }

    /** A request: merged query and form parameters, uploaded files, cookies. */
    static final class Req {
        final String method, host, path;
        final Map<String, String> params = new HashMap<>(), cookies = new HashMap<>(), fileNames = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();

        Req(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod();
            String h = ex.getRequestHeaders().getFirst("X-StandIn-Host");
            if (h == null) h = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
            host = h.toLowerCase();
            path = decode(ex.getRequestURI().getRawPath());
            parse(ex.getRequestURI().getRawQuery());
            String cookie = ex.getRequestHeaders().getFirst("Cookie");
            if (cookie != null) for (String c : cookie.split(";\\s*")) {
                int i = c.indexOf('=');
                if (i > 0) cookies.put(c.substring(0, i), c.substring(i + 1));
            }
            byte[] body = readAll(ex.getRequestBody());
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("multipart/form-data")) multipart(body, type.substring(type.indexOf("boundary=") + 9));
            else if (body.length > 0 && !type.startsWith("application/json")) parse(new String(body, StandardCharsets.UTF_8));
        }

        String p(String k) {
            String v = params.get(k);
            return v == null ? "" : v;
        }

        int i(String k, int def) {
            try {
                return Integer.parseInt(p(k).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        private void parse(String raw) {
            if (raw == null || raw.isEmpty()) return;
            for (String kv : raw.split("&")) {
                int i = kv.indexOf('=');
                if (i < 0) params.put(decode(kv), "");
                else params.put(decode(kv.substring(0, i)), decode(kv.substring(i + 1)));
            }
        }

        private void multipart(byte[] body, String boundary) {
            String all = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : all.split("--" + boundary.replace("\"", ""))) {
                int head = part.indexOf("\r\n\r\n");
                if (head < 0) continue;
                String headers = part.substring(0, head);
                String name = between(headers, "name=\"", "\"");
                String data = part.substring(head + 4, Math.max(head + 4, part.length() - 2));
                if (headers.contains("filename=\"")) {
                    files.put(name, data.getBytes(StandardCharsets.ISO_8859_1));
                    fileNames.put(name, between(headers, "filename=\"", "\""));
                } else {
                    params.put(name, new String(data.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
        }
    }

    /** A response; handlers answer null for what they do not serve. */
    static final class Res {
        final int status;
        final String type;
        final byte[] body;
        final List<String[]> headers = new ArrayList<>();

        Res(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        Res(int status, String type, String body) {
            this(status, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
        }

        static Res json(Object o) {
            return new Res(200, "application/json", o instanceof String ? (String) o : GSON.toJson(o));
        }

        static Res html(String title, String body) {
            return new Res(200, "text/html", "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                    + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>" + esc(title)
                    + "</title></head><body>" + body + "</body></html>");
        }

        Res header(String name, String value) {
            headers.add(new String[]{name, value});
            return this;
        }

        /** A small one-colour PNG whose colour comes from the path, for each picture the state holds. */
        static Res png(String path) {
            int w = 64, rgb = path.hashCode() & 0xFFFFFF;
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                for (int y = 0; y < w; y++) {
                    z.write(0);
                    for (int x = 0; x < w; x++) z.write(new byte[]{(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
            chunk(out, "IHDR", new byte[]{0, 0, 0, (byte) w, 0, 0, 0, (byte) w, 8, 2, 0, 0, 0});
            chunk(out, "IDAT", raw.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return new Res(200, "image/png", out.toByteArray());
        }

        private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
            byte[] t = type.getBytes(StandardCharsets.US_ASCII);
            CRC32 crc = new CRC32();
            crc.update(t);
            crc.update(data);
            int32(out, data.length);
            out.write(t, 0, 4);
            out.write(data, 0, data.length);
            int32(out, crc.getValue());
        }

        private static void int32(ByteArrayOutputStream out, long v) {
            out.write(new byte[]{(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v}, 0, 4);
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String between(String s, String begin, String end) {
        int i = s.indexOf(begin);
        if (i < 0) return "";
        int j = s.indexOf(end, i + begin.length());
        return j < 0 ? "" : s.substring(i + begin.length(), j);
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
