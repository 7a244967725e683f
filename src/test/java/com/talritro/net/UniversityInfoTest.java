/*
 * Runs UniversityInfo's calls against an in-process HttpServer on a free loopback port, pointing
 * UniversityInfo.SERVER at it before each test and restoring it after. The one handler records
 * each request and answers with whatever reply and setCookie hold at that moment, so a test sets
 * them before calling and then inspects requests by index. The cases cover encrypted login fields,
 * success and error states, the login's session cookie carried into a later multipart upload, and
 * a failed vote publish reaching its listener.
 */
package com.talritro.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.hjq.http.listener.OnHttpListener;
import com.hq.http.HttpData;
import com.hq.http.ResultException;
import com.sun.net.httpserver.HttpServer;
import com.talritro.UniversityApp;
import com.talritro.entity.LoginResult;
import com.talritro.utils.AesUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/** UniversityInfo against a tiny local server that answers every path with the reply set here. */
@RunWith(RobolectricTestRunner.class)
public class UniversityInfoTest {
    private HttpServer server;
    private String oldServer;
    /**
     * Both are volatile because the server's handler thread reads them while the test thread
     * writes them.
     */
    private volatile String reply = "{}";
    private volatile String setCookie;
    /** per request: path, Cookie header, Content-Type, body */
    private final List<String[]> requests = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, read back below through getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            // The handler runs on the server's threads, so adding to the list is synchronized.
            synchronized (requests) {
                requests.add(new String[]{exchange.getRequestURI().getPath(),
                        exchange.getRequestHeaders().getFirst("Cookie"),
                        exchange.getRequestHeaders().getFirst("Content-Type"),
                        new String(body, StandardCharsets.UTF_8)});
            }
            if (setCookie != null) {
                exchange.getResponseHeaders().add("Set-Cookie", setCookie);
            }
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
        oldServer = UniversityInfo.SERVER;
        // The base keeps the /index.php prefix, which the path assertions expect in front of each
        // api path.
        UniversityInfo.SERVER = "http://127.0.0.1:" + server.getAddress().getPort() + "/index.php";
    }

    @After
    public void stopServer() {
        UniversityInfo.SERVER = oldServer;
        server.stop(0);
    }

    private static Map<String, String> form(String body) throws Exception {
        Map<String, String> map = new HashMap<>();
        for (String pair : body.split("&")) {
            // The limit of 2 keeps any '=' inside a value as part of that value.
            String[] kv = pair.split("=", 2);
            map.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
        }
        return map;
    }

    /** what the backend does with an encrypt=1 field, with the key and cipher AesUtils documents */
    private static String decrypt(String value) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // The ASCII bytes of AesUtils.KEY are the AES key, and the cipher text arrives
        // Base64-encoded.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(AesUtils.KEY.getBytes(StandardCharsets.US_ASCII), "AES"));
        return new String(cipher.doFinal(java.util.Base64.getDecoder().decode(value)), StandardCharsets.UTF_8);
    }

    @Test
    public void loginSendsEncryptedCredentialsAndParsesUser() throws Exception {
        reply = "{\"state\":{\"code\":0,\"msg\":\"\"},\"data\":{\"uid\":\"1001\",\"name\":\"Ann\",\"gender\":1}}";
        LoginResult result = new UniversityInfo().getLogin("13800000000", "secret");

        assertEquals(0, result.mState.code);
        assertEquals("1001", result.mUser.uid);
        assertEquals("Ann", result.mUser.nickName);
        // Only one call was made, so index 0 is the login request.
        String[] request = requests.get(0);
        assertEquals("/index.php/user/api/login", request[0]);
        Map<String, String> fields = form(request[3]);
        // encrypt=1 goes with the encrypted phone and password, and both must decrypt back to the
        // plain inputs.
        assertEquals("1", fields.get("encrypt"));
        assertEquals("13800000000", decrypt(fields.get("phone")));
        assertEquals("secret", decrypt(fields.get("password")));
    }

    @Test
    public void loginErrorCodeKeepsServerMessage() throws Exception {
        reply = "{\"state\":{\"code\":2,\"msg\":\"wrong password\",\"debugMsg\":\"\"}}";
        LoginResult result = new UniversityInfo().getLogin("13800000000", "bad");

        assertEquals(2, result.mState.code);
        assertEquals("wrong password", result.mState.errorMsg);
        // A non-zero code keeps the server's msg as errorMsg, and mUser stays null since the reply
        // has no data.
        assertNull(result.mUser);
    }

    @Test
    public void sessionCookieFromLoginGoesWithLaterCallsAndUploadsAreMultipart() throws Exception {
        setCookie = "sid=abc123; Path=/; HttpOnly";
        reply = "{\"state\":{\"code\":0},\"data\":{\"uid\":\"1001\"}}";
        new UniversityInfo().getLogin("13800000000", "secret");
        // With setCookie cleared, the edit request's Cookie header can only come from the cookie
        // kept since login.
        setCookie = null;
        File picture = File.createTempFile("head", ".jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[]{1, 2, 3});
        }
        LoginResult edited = new UniversityInfo().editProfile(picture.getPath(), "Ann", "", "", "");

        assertEquals(0, edited.mState.code);
        String[] request = requests.get(1);
        assertEquals("/index.php/user/api/edit", request[0]);
        // Only the name=value part is sent back; Path and HttpOnly are cookie attributes and stay
        // out of the header.
        assertEquals("sid=abc123", request[1]);
        assertTrue(request[2].startsWith("multipart/form-data"));
        assertTrue(request[3].contains("name=\"picture\"; filename=\"" + picture.getName() + "\""));
        assertTrue(request[3].contains("name=\"name\""));
    }

    @Test
    public void publishVoteFailureReachesListenerWithServerMessage() throws Exception {
        // The app's set-up runs and a live FragmentActivity is built, because publisVote takes an
        // activity and answers through a listener.
        UniversityApp.init();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        reply = "{\"state\":{\"code\":5,\"msg\":\"no right to publish\"}}";
        File picture = File.createTempFile("vote", ".png");
        Exception[] failure = new Exception[1];
        new UniversityInfo().publisVote(activity, "g1", "Title", "Body", "A", "B", 1700000000L,
                picture.getPath(), null, "", new OnHttpListener<HttpData<Object>>() {
                    @Override
                    public void onSucceed(HttpData<Object> result) {
                    }

                    @Override
                    public void onFail(Exception e) {
                        failure[0] = e;
                    }
                });
        // Polls up to 100 rounds of 50 ms, about five seconds, idling the main looper each round
        // so the listener's callback can run on it.
        for (int i = 0; i < 100 && failure[0] == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(failure[0] instanceof ResultException);
        // Code 5 arrives as a ResultException that carries the parsed reply, server msg included.
        assertEquals("no right to publish", ((ResultException) failure[0]).getHttpData().getState().getMsg());
        String[] request = requests.get(0);
        assertEquals("/index.php/group/api/publisVote", request[0]);
        assertTrue(request[2].startsWith("multipart/form-data"));
        assertTrue(request[3].contains("name=\"groupid\""));
        assertTrue(request[3].contains("name=\"picture\"; filename=\"" + picture.getName() + "\""));
    }
}
