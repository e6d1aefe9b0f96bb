/*
 * Stand-in for the app's own backend (https://api.example/app/..., service.example and the hosts
 * NetworkActivity checks), which can't be had here. Tests and StartApp start it in-process
 * (start(), url(), stop()) and set System property hnm.server to url(); the app's
 * HttpClient.serverUrl then sends https://<host>.example/<path>?<query> to url()/<path>?<query>.
 *
 * Routing, content in stubs/server/content/ (read from the working directory, the project root):
 * - A path whose last segment has an extension (.json .txt .mp3 .jpg .png .zip ...) is a file:
 *   a stored upload of that path, else content/<path>, sent raw (404 when neither exists).
 * - Any other path is an API call. Its fields are the query params and form fields (urlencoded or
 *   multipart), without appCookie, taken in name order. The data is the first file found of
 *       content/<path>/<field>/<value>.json   for each field in name order, then
 *       content/<path>.json                   (an id in the path is part of <path>)
 *   e.g. app/app/setting?page=index -> content/app/app/setting/page/index.json,
 *   app/app/translate/hnm_id/12 -> content/app/app/translate/hnm_id/12.json.
 *   The reply is {"code":0,"msg":"ok","time":<s>,"data":<file>}. Nothing found: the error envelope
 *   {"code":1,"msg":"no data: <path>","time":<s>} without data. No caller reads code.
 * - A missing <dir>/<book>.zip next to a book JSON <dir>/<book>.json is computed: a zip of the
 *   book's "tasks" files, named by task path (bundle()).
 * - In text files (.json .txt .html .xml) the token {{base}} becomes url().
 * Stores: every API call's fields are kept (received(path)): check/upload results, user/sync_log
 * logs, ... The file part of a multipart POST (app/app/upload) is kept and served at
 * uploads/<n>/<name>; the reply data is {"url":"<url()>/uploads/<n>/<name>"}.
 * Licence endpoints (app/app/code/sn/<code>, app/code/get_product, app/code/join_class) always
 * refuse with msg "兑换码无效" (code/sn also with data {success:0,message}, which VipActivity reads).
 * app/code/my_products lists, for each key in its products field (the products the app holds), the
 * entries in content/app/code/my_products/products/<KEY>.json (a JSON array each): data {"list":[...]}.
 * app/app/quizForWords is computed: the entries of the word store content/words/words.json whose
 * title.en is in the posted words (field "words", a URL-encoded JSON list), unknown words left out.
 * No reply grants membership or a product.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {
    static final File CONTENT = new File("stubs/server/content");
    static final String REFUSED = "兑换码无效";

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Map<String, byte[]> uploads = Collections.synchronizedMap(new HashMap<>());
    private final Map<String, List<Map<String, String>>> received = new HashMap<>();
    private volatile long lastRequest = System.currentTimeMillis();

    private StubServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
    }

    public static StubServer start() throws IOException {
        StubServer s = new StubServer();
        s.server.start();
        return s;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The fields of each API call to path (e.g. "app/check/upload"), oldest first. */
    public synchronized List<Map<String, String>> received(String path) {
        return new ArrayList<>(received.getOrDefault(path, Collections.emptyList()));
    }

    /** When the last request came in (ms). */
    public long lastRequest() {
        return lastRequest;
    }

    private void handle(HttpExchange ex) throws IOException {
        lastRequest = System.currentTimeMillis();
        try {
            String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            if (path.contains("..")) {
                send(ex, 404, "text/plain", new byte[0]);
            } else if (path.substring(path.lastIndexOf('/') + 1).contains(".")) {
                file(ex, path);
            } else {
                api(ex, path);
            }
        } finally {
            lastRequest = System.currentTimeMillis();
            ex.close();
        }
    }

    private void file(HttpExchange ex, String path) throws IOException {
        String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
        byte[] body = uploads.get(path);
        File f = new File(CONTENT, path);
        if (body == null && f.isFile()) body = Files.readAllBytes(f.toPath());
        if (body == null && ext.equals("zip")) body = bundle(path);
        if (body == null) {
            send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        boolean text = ext.matches("json|txt|html?|xml");
        if (text) body = base(new String(body, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
        String type = TYPES.getOrDefault(ext, "application/octet-stream");
        send(ex, 200, text ? type + "; charset=utf-8" : type, body);
    }

    /**
     * A book's zip bundle (PageData.zipUrl <dir>/<book>.zip), computed when no such file is stored:
     * the files the book JSON content/<dir>/<book>.json lists in "tasks", each under its task path
     * (the app caches an entry as baseUrl + name). Null when there is no such book. Kept in received(path).
     */
    private byte[] bundle(String path) throws IOException {
        String book = read(new File(CONTENT, path.substring(0, path.length() - 4) + ".json"));
        if (book == null) return null;
        synchronized (this) {
            received.computeIfAbsent(path, k -> new ArrayList<>()).add(new TreeMap<>());
        }
        File dir = new File(CONTENT, path).getParentFile();
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(out)) {
            for (Object task : com.alibaba.fastjson.JSON.parseObject(book).getJSONArray("tasks")) {
                File f = new File(dir, task.toString());
                if (!f.isFile()) continue;
                zip.putNextEntry(new java.util.zip.ZipEntry(task.toString()));
                zip.write(Files.readAllBytes(f.toPath()));
                zip.closeEntry();
            }
        }
        return out.toByteArray();
    }

    private void api(HttpExchange ex, String path) throws IOException {
        Map<String, String> fields = new TreeMap<>();
        String q = ex.getRequestURI().getRawQuery();
        if (q != null) form(q, fields);
        byte[] in = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String upload = null;
        if (type != null && type.startsWith("multipart/form-data")) {
            upload = multipart(in, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), fields);
        } else if (in.length > 0) {
            form(new String(in, StandardCharsets.UTF_8), fields);
        }
        synchronized (this) {
            received.computeIfAbsent(path, k -> new ArrayList<>()).add(fields);
        }

        if (path.startsWith("app/app/code/sn/")) {
            reply(ex, 1, REFUSED, "{\"success\":0,\"message\":\"" + REFUSED + "\"}");
        } else if (path.equals("app/code/get_product") || path.equals("app/code/join_class")) {
            reply(ex, 1, REFUSED, null);
        } else if (upload != null) {
            reply(ex, 0, "ok", "{\"url\":\"" + url() + "/" + upload + "\"}");
        } else if (path.equals("app/check/upload") || path.equals("app/user/sync_log")) {
            reply(ex, 0, "ok", "{}");
        } else if (path.equals("app/code/my_products")) {
            reply(ex, 0, "ok", base(myProducts(path, fields.getOrDefault("products", ""))));
        } else if (path.equals("app/app/quizForWords")) {
            reply(ex, 0, "ok", quizForWords(fields.getOrDefault("words", "[]")));
        } else {
            String data = null;
            for (Map.Entry<String, String> e : fields.entrySet()) {
                String v = e.getValue();
                if (e.getKey().equals("appCookie") || v.isEmpty() || v.length() > 64 || v.startsWith(".")
                        || v.contains("/") || v.contains("\\")) continue;
                data = read(new File(CONTENT, path + "/" + e.getKey() + "/" + v + ".json"));
                if (data != null) break;
            }
            if (data == null) data = read(new File(CONTENT, path + ".json"));
            if (data == null) reply(ex, 1, "no data: " + path, null);
            else reply(ex, 0, "ok", base(data.trim()));
        }
    }

    /** {"list":[...],"soundUrl","baseUrl"}: the word store's entries (content/words/words.json) for the words sent. */
    private String quizForWords(String words) throws IOException {
        com.alibaba.fastjson.JSONArray store = com.alibaba.fastjson.JSON.parseObject(read(new File(CONTENT, "words/words.json"))).getJSONArray("data");
        com.alibaba.fastjson.JSONArray list = new com.alibaba.fastjson.JSONArray();
        // The app URL-encodes the JSON list itself, so the form value is decoded once more.
        for (Object word : com.alibaba.fastjson.JSON.parseArray(URLDecoder.decode(words, StandardCharsets.UTF_8))) {
            for (Object entry : store) {
                if (((com.alibaba.fastjson.JSONObject) entry).getJSONObject("title").getString("en").equals(word)) list.add(entry);
            }
        }
        com.alibaba.fastjson.JSONObject data = new com.alibaba.fastjson.JSONObject();
        data.put("list", list);
        data.put("soundUrl", url() + "/words/");
        data.put("baseUrl", url() + "/words/");
        return data.toJSONString();
    }

    /** {"list":[...]}: the entries of content/<path>/products/<KEY>.json (arrays) of the keys sent, in order. */
    private static String myProducts(String path, String products) throws IOException {
        StringBuilder list = new StringBuilder();
        for (String key : products.split(",")) {
            String entries = key.matches("[A-Za-z0-9_]+") ? read(new File(CONTENT, path + "/products/" + key + ".json")) : null;
            if (entries == null) continue;
            entries = entries.trim();
            entries = entries.substring(1, entries.length() - 1).trim();
            if (entries.isEmpty()) continue;
            list.append(list.length() > 0 ? "," : "").append(entries);
        }
        return "{\"list\":[" + list + "]}";
    }

    /** Stores the file part under uploads/<n>/<name> and returns that path; other parts are fields. */
    private String multipart(byte[] in, String boundary, Map<String, String> fields) {
        byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        String stored = null;
        int at = indexOf(in, sep, 0);
        while (at >= 0) {
            int start = at + sep.length + 2;
            int next = indexOf(in, sep, start);
            if (next < 0) break;
            int headEnd = indexOf(in, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String head = new String(in, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] body = java.util.Arrays.copyOfRange(in, headEnd + 4, next - 2);
            String name = attr(head, "name");
            String fileName = attr(head, "filename");
            if (fileName != null) {
                fileName = fileName.replaceAll("[^A-Za-z0-9._-]", "_");
                if (!fileName.contains(".")) fileName += ".bin";
                synchronized (uploads) {
                    stored = "uploads/" + (uploads.size() + 1) + "/" + fileName;
                    uploads.put(stored, body);
                }
                if (name != null) fields.put(name, fileName);
            } else if (name != null) {
                fields.put(name, new String(body, StandardCharsets.UTF_8));
            }
            at = next;
        }
        return stored;
    }

    private static String attr(String head, String key) {
        int i = head.indexOf(" " + key + "=\"");
        if (i < 0) i = head.indexOf(";" + key + "=\"");
        if (i < 0) return null;
        int from = i + key.length() + 3;
        return head.substring(from, head.indexOf('"', from));
    }

    private static int indexOf(byte[] in, byte[] what, int from) {
        outer:
        for (int i = from; i <= in.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (in[i + j] != what[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static void form(String s, Map<String, String> fields) {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static String read(File f) throws IOException {
        return f.isFile() ? new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8) : null;
    }

    private String base(String s) {
        return s.replace("{{base}}", url());
    }

    private void reply(HttpExchange ex, int code, String msg, String data) throws IOException {
        String body = "{\"code\":" + code + ",\"msg\":\"" + msg.replace("\\", "\\\\").replace("\"", "\\\"")
                + "\",\"time\":" + System.currentTimeMillis() / 1000 + (data == null ? "" : ",\"data\":" + data) + "}";
        send(ex, 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    static final Map<String, String> TYPES = Map.of("json", "application/json", "txt", "text/plain",
            "html", "text/html", "xml", "text/xml", "mp3", "audio/mpeg", "jpg", "image/jpeg",
            "png", "image/png", "zip", "application/zip", "3gp", "audio/3gpp");
}
