/*
 * Backend replacement for the app's HTTP API (UniversityInfo.SERVER, the EasyHttp request classes
 * and the chat SDK's sendMessage). A JDK HttpServer on 127.0.0.1 with its state in memory, seeded
 * from stubs/server/seed.json (or the file named by -Dstubserver.seed). Paths are answered with and
 * without the /index.php prefix; "/<module>/api/<method>" goes to the area handler of that method,
 * "/uploads/..." serves stored uploads and "/group/wap/..." the pages the WebViews open.
 * Start: java stubserver.StubServer [port] (stubs/server/start.sh), or StubServer.start(port).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Executors;

public class StubServer {
    final Store db;
    final Push push = new Push();
    final File uploads;
    private final HttpServer http;

    private StubServer(HttpServer http, Store db) throws IOException {
        this.http = http;
        this.db = db;
        uploads = Files.createTempDirectory("stubserver-uploads").toFile();
    }

    /** Starts on 127.0.0.1:port (0 = any free port) with the seed data loaded. */
    public static StubServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        StubServer s = new StubServer(http, new Store(seed()));
        s.push.accounts(s.db.all("users"));
        http.createContext("/", s::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        return s;
    }

    /** Back to the seed data, as after start (tests begin each case from it), with no push pending. */
    public void reset() throws IOException {
        synchronized (db) {
            db.load(seed());
        }
        push.accounts(db.all("users"));
        push.clear(db.all("users"));
    }

    private static String seed() throws IOException {
        String seed = System.getProperty("stubserver.seed", "stubs/server/seed.json");
        return new String(Files.readAllBytes(new File(seed).toPath()), StandardCharsets.UTF_8);
    }

    /** The code of the last SMS sent to a phone, or null: there is no SMS gateway here, so it waits here. */
    public String smsCode(String phone) {
        synchronized (db) {
            com.google.gson.JsonObject code = db.one("codes", "phone", phone);
            return code == null ? null : code.get("code").getAsString();
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The value for UniversityInfo.SERVER; SERVER1 is the same without "/index.php". */
    public String base() {
        return host() + "/index.php";
    }

    String host() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
        push.close();
        File[] files = uploads.listFiles();
        if (files != null) for (File f : files) f.delete();
        uploads.delete();
    }

    public static void main(String[] args) throws IOException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stub server on " + s.base());
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().replaceFirst("^/index\\.php", "");
        byte[] body;
        String type = "application/json; charset=utf-8";
        try {
            if (path.startsWith("/uploads/")) {
                File f = new File(uploads, new File(path).getName());
                body = f.isFile() ? Files.readAllBytes(f.toPath()) : null;
                type = Files.probeContentType(f.toPath());
            } else if (path.startsWith("/group/wap/")) {
                String html = Pages.page(path.substring(11), new Req(this, ex));
                body = html == null ? null : html.getBytes(StandardCharsets.UTF_8);
                type = "text/html; charset=utf-8";
            } else {
                String[] seg = path.split("/");
                String reply = seg.length == 4 ? call(seg[1].toLowerCase() + "/" + seg[3], new Req(this, ex)) : null;
                body = reply == null ? null : reply.getBytes(StandardCharsets.UTF_8);
            }
        } catch (Req.Fail f) {
            body = Req.fail(f.code, f.getMessage()).getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            e.printStackTrace();
            body = Req.fail(500, String.valueOf(e)).getBytes(StandardCharsets.UTF_8);
        }
        if (body == null) {
            body = Req.fail(404, "no such path " + path).getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(404, body.length);
        } else {
            ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
            ex.sendResponseHeaders(200, body.length);
        }
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Runs one API method under the store lock, then its pushes; a Req.Fail becomes an error reply (handle). */
    private String call(String name, Req r) {
        String reply;
        synchronized (db) {
            reply = UserApi.call(name, r);
            if (reply == null) reply = GroupApi.call(name, r);
            if (reply == null) reply = BulletinApi.call(name, r);
            if (reply == null) reply = VoteApi.call(name, r);
            if (reply == null) reply = GalleryApi.call(name, r);
            if (reply == null) reply = ChatApi.call(name, r);
        }
        r.flush();
        return reply;
    }
}
