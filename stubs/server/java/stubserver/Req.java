/*
 * One request: its fields from the query string, a url-encoded body or a multipart body (files
 * are saved into the upload directory and become absolute http:// URLs), the session user, and
 * the reply envelope {"state":{code,msg,debugMsg},"data":...,"pageInfo":{...}}. Account changes and
 * pushes collected while handling are run by flush() once the store lock is released.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import static stubserver.Store.*;

class Req {
    /** Session cookie set by the useSession-0 calls and sent back by the others. */
    static final String COOKIE = "PHPSESSID";
    /** Key of com.talritro.utils.AesUtils (AES/ECB/PKCS5Padding, Base64). */
    private static final String AES_KEY = "TalritroAes2024k";

    final StubServer s;
    final Store db;
    final Map<String, String> p = new HashMap<>();
    final Map<String, Upload> files = new HashMap<>();
    private final HttpExchange ex;
    private final List<Runnable> later = new ArrayList<>();
    /** The user logged in by this request. */
    private JsonObject user;

    static class Upload {
        String name, url;
        long size;
    }

    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    Req(StubServer s, HttpExchange ex) throws IOException {
        this.s = s;
        this.db = s.db;
        this.ex = ex;
        form(ex.getRequestURI().getRawQuery());
        byte[] body;
        try (InputStream in = ex.getRequestBody()) {
            body = in.readAllBytes();
        }
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/")) multipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
        else form(new String(body, StandardCharsets.UTF_8));
        if ("1".equals(p.get("encrypt"))) {
            for (String k : new String[]{"phone", "password", "oldpassword", "newpassword"}) {
                if (p.containsKey(k)) p.put(k, decrypt(p.get(k)));
            }
        }
    }

    private void form(String s) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) p.put(dec(kv.substring(0, i)), dec(kv.substring(i + 1)));
        }
    }

    private static String dec(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /** Bytes are handled as ISO-8859-1 text so that every byte maps to one char and back. */
    private void multipart(byte[] body, String boundary) throws IOException {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) continue;
            String headers = part.substring(0, head);
            String data = part.substring(head + 4, Math.max(head + 4, part.length() - 2));
            String name = attr(headers, "name"), filename = attr(headers, "filename");
            if (name == null) continue;
            if (filename == null) {
                p.put(name, new String(data.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            } else {
                Upload u = new Upload();
                u.name = new String(filename.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                String stored = UUID.randomUUID() + "-" + u.name.replaceAll("[^A-Za-z0-9._-]", "_");
                byte[] bytes = data.getBytes(StandardCharsets.ISO_8859_1);
                Files.write(new File(s.uploads, stored).toPath(), bytes);
                u.size = bytes.length;
                u.url = s.host() + "/uploads/" + stored;
                files.put(name, u);
            }
        }
    }

    private static String attr(String headers, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static String decrypt(String v) {
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(AES_KEY.getBytes(StandardCharsets.US_ASCII), "AES"));
            return new String(c.doFinal(Base64.getDecoder().decode(v)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new Fail(1, "bad encrypted field");
        }
    }

    // ---- fields

    String get(String k) {
        String v = p.get(k);
        return v == null ? "" : v;
    }

    int num(String k) {
        try {
            return Integer.parseInt(get(k).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    double dbl(String k) {
        try {
            return Double.parseDouble(get(k).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A required field. */
    String need(String k) {
        String v = get(k);
        check(!v.trim().isEmpty(), "missing " + k);
        return v;
    }

    /** URL of an uploaded file part, or "" when the part was not sent. */
    String file(String k) {
        Upload u = files.get(k);
        return u == null ? "" : u.url;
    }

    static void check(boolean ok, String msg) {
        if (!ok) throw new Fail(1, msg);
    }

    // ---- session

    /** The logged-in user (from the session cookie); code 2 when there is none. */
    JsonObject me() {
        JsonObject u = meOrNull();
        if (u == null) throw new Fail(2, "please log in");
        return u;
    }

    JsonObject meOrNull() {
        if (user != null) return user;
        String c = ex.getRequestHeaders().getFirst("Cookie");
        if (c == null) return null;
        for (String kv : c.split(";\\s*")) {
            if (kv.startsWith(COOKIE + "=")) {
                String uid = db.sessions.get(kv.substring(COOKIE.length() + 1));
                if (uid != null) return db.one("users", "uid", uid);
            }
        }
        return null;
    }

    String myId() {
        return s(me(), "uid");
    }

    /** Starts a session for the user (a new cookie) and syncs the chat account. */
    void login(JsonObject u, String password) {
        String sid = UUID.randomUUID().toString();
        db.sessions.put(sid, s(u, "uid"));
        user = u;
        ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + sid + "; Path=/");
        account(u, password);
    }

    void account(JsonObject u, String password) {
        String uid = s(u, "uid");
        later.add(() -> s.push.account(uid, password));
    }

    /** Pushes a JSON body to a user through the chat server after the reply is built. */
    void push(String uid, JsonObject body) {
        if (uid.isEmpty()) return;
        String text = body.toString();
        later.add(() -> s.push.send(uid, text));
    }

    /** A chat push notification about actor and group, to the user "to". */
    void notify(String to, int type, String content, JsonObject actor, JsonObject group, JsonObject extend) {
        // ids stay unique across resets: the chat server may still hold an earlier run's notices
        JsonObject n = o("id", "n" + UUID.randomUUID(), "type", type, "content", content, "time", System.currentTimeMillis(),
                "userid", actor == null ? "" : s(actor, "uid"), "roomid", group == null ? "" : s(group, "id"),
                "extend", extend == null ? new JsonObject() : extend);
        if (actor != null) n.add("user", o("uid", s(actor, "uid"), "name", s(actor, "name"), "head", s(actor, "head")));
        if (group != null) n.add("room", GroupApi.view(this, group));
        push(to, n);
    }

    void flush() {
        for (Runnable r : later) r.run();
    }

    // ---- replies

    static String reply(int code, String msg, JsonElement data, JsonObject page) {
        JsonObject r = o("state", o("code", code, "msg", msg, "debugMsg", ""));
        if (data != null) r.add("data", data);
        r.add("pageInfo", page != null ? page : o("currentPage", 1, "totalPage", 1,
                "totalCount", data instanceof JsonArray ? ((JsonArray) data).size() : 0, "hasMore", 0));
        return r.toString();
    }

    static String ok(JsonElement data) {
        return reply(0, "", data, null);
    }

    static String ok() {
        return ok(null);
    }

    static String fail(int code, String msg) {
        return reply(code, msg, null, null);
    }

    /** One page of rows (fields "page" and "pageSize"/"count", 20 a page). */
    String page(List<JsonObject> rows) {
        int size = num("pageSize") > 0 ? num("pageSize") : num("count") > 0 ? num("count") : 20;
        int page = Math.max(1, num("page")), total = rows.size(), pages = Math.max(1, (total + size - 1) / size);
        JsonArray a = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(total, page * size); i++) a.add(rows.get(i));
        return reply(0, "", a, o("currentPage", page, "totalPage", pages, "totalCount", total, "hasMore", page < pages ? 1 : 0));
    }
}
