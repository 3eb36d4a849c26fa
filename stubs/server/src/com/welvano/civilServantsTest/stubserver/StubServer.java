/*
 * Stand-in for the app's backend (see README): a small working server on 127.0.0.1 that answers
 * the ApiService paths from an in-memory store seeded from stubs/server/data.json.
 * This file: the HTTP side (start/stop, request parsing, routing, JSON answers) and the files the
 * data names (pictures, courseware), served under files/ from stubs/server/files, with the files
 * uploaded since the start.
 */
package com.welvano.civilServantsTest.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

    /** One request: the path (no leading slash), the query, form and multipart text values. */
    public static class Req {
        public String method;
        public String path;
        public final Map<String, String> params = new HashMap<>();
        /** Multipart file parts: part name -> the file's bytes. */
        public final Map<String, byte[]> files = new HashMap<>();
        /** A JSON body (the @Body calls), parsed into maps and lists; null otherwise. */
        public Object json;

        public String p(String key) {
            String v = params.get(key);
            return v == null ? "" : v;
        }

        public int i(String key, int def) {
            try {
                return Integer.parseInt(p(key).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        public double d(String key) {
            try {
                return Double.parseDouble(p(key).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }

    public interface Handler {
        Object handle(Req r);
    }

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private static final Pattern NAME = Pattern.compile("(?:^|[;\\s])name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    final Map<String, Handler> routes = new HashMap<>();
    final Store store;
    private HttpServer http;

    StubServer(Store store) {
        this.store = store;
        Routes.register(this);
    }

    void on(String path, Handler h) {
        routes.put(path, h);
    }

    /** Starts a server on 127.0.0.1; port 0 picks a free one (read it back with port()). */
    public static StubServer start(int port) {
        String file = System.getProperty("stub.data", "stubs/server/data.json");
        StubServer s = new StubServer(Store.load(file));
        try {
            s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new RuntimeException("cannot listen on 127.0.0.1:" + port, e);
        }
        s.http.createContext("/", s::serve);
        s.http.start();
        return s;
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
    }

    /** The SMS code last sent to {@code phone} and not yet used, or null: what the user's phone shows. */
    public String smsCode(String phone) {
        return store.sms.get(phone);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StubServer s = start(port);
        System.out.println("stub server listening on http://127.0.0.1:" + s.port() + "/");
    }

    private void serve(HttpExchange ex) throws IOException {
        Object answer;
        try {
            Req r = parse(ex);
            if (r.path.startsWith("files/")) {
                serveFile(ex, r.path.substring("files/".length()));
                return;
            }
            Handler h = routes.get(r.path);
            if (h == null && r.path.startsWith("v2/ce/ceUserDirection/detail/")) {
                r.params.put("userId", r.path.substring("v2/ce/ceUserDirection/detail/".length()));
                h = routes.get("v2/ce/ceUserDirection/detail");
            }
            if (h == null) {
                answer = Routes.err("999999", "接口未实现：" + r.path);
            } else {
                synchronized (store) {
                    answer = h.handle(r);
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            answer = Routes.err("999999", "服务器错误：" + e);
        }
        byte[] out = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** An uploaded file, or one of the files folder beside the seed data, or 404; nothing outside that folder. */
    private void serveFile(HttpExchange ex, String name) throws IOException {
        Path root = Paths.get(System.getProperty("stub.data", "stubs/server/data.json")).toAbsolutePath()
                .resolveSibling("files").normalize();
        Path file = root.resolve(name).normalize();
        byte[] out;
        synchronized (store) {
            out = store.uploads.get(name);
        }
        if (out == null && file.startsWith(root) && Files.isRegularFile(file)) out = Files.readAllBytes(file);
        boolean found = out != null;
        if (!found) out = new byte[0];
        String type = URLConnection.guessContentTypeFromName(name);
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(found ? 200 : 404, found ? out.length : -1);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        String path = ex.getRequestURI().getRawPath();
        while (path.startsWith("/")) path = path.substring(1);
        r.path = decode(path);
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) form(query, r.params);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type;
        String lower = type.toLowerCase();
        if (lower.startsWith("multipart/")) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
            if (m.find()) multipart(body, m.group(1), r);
        } else if (lower.startsWith("application/x-www-form-urlencoded")) {
            form(new String(body, StandardCharsets.UTF_8), r.params);
        } else if (body.length > 0) {
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (text.startsWith("{") || text.startsWith("[")) {
                r.json = GSON.fromJson(text, Object.class);
                if (r.json instanceof Map) {
                    for (Map.Entry<?, ?> e : ((Map<?, ?>) r.json).entrySet()) {
                        Object v = e.getValue();
                        if (v == null || v instanceof Map || v instanceof java.util.List) continue;
                        r.params.put(String.valueOf(e.getKey()).trim(), Store.str(v));
                    }
                }
            }
        }
        return r;
    }

    private static void form(String s, Map<String, String> into) {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(k).trim(), decode(v));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /** Splits a multipart/form-data body by its boundary; text parts become params, file parts files. */
    private static void multipart(byte[] body, String boundary, Req r) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd > 0 && headEnd < next) {
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                int end = next;
                if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') end -= 2;
                int from = headEnd + 4;
                String disposition = "";
                for (String line : head.split("\r\n")) {
                    if (line.toLowerCase().startsWith("content-disposition:")) disposition = line;
                }
                Matcher n = NAME.matcher(disposition);
                if (n.find()) {
                    String name = n.group(1).trim();
                    Matcher f = FILENAME.matcher(disposition);
                    if (f.find()) {
                        r.files.put(name, Arrays.copyOfRange(body, from, Math.max(from, end)));
                    } else {
                        r.params.put(name, new String(body, from, Math.max(0, end - from), StandardCharsets.UTF_8));
                    }
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pat, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) {
                if (data[i + j] != pat[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** Small ordered-map builder: m("a", 1, "b", 2). */
    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) map.put(String.valueOf(kv[i]), kv[i + 1]);
        return map;
    }
}
