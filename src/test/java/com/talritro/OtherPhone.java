package com.talritro;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.json.JSONObject;

import stubserver.StubServer;

/**
 * The other user's phone in a two-user case: the same backend over HTTP with its own session, and
 * its own chat connection, which collects what the chat server delivers to that user.
 */
class OtherPhone implements AutoCloseable {
    private final String base;
    private String cookie;
    private XMPPTCPConnection chat;
    final List<JSONObject> received = new CopyOnWriteArrayList<>();

    OtherPhone(StubServer server) {
        base = server.base();
    }

    /** Logs in with a phone number and password 123456. */
    static OtherPhone login(StubServer server, String phone) throws IOException {
        OtherPhone p = new OtherPhone(server);
        p.post("user/api/login", "phone", phone, "password", "123456");
        return p;
    }

    /** A form POST to the backend; answers the reply's data, failing on a non-zero code. */
    JSONObject post(String path, String... fields) throws IOException {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            if (form.length() > 0) form.append('&');
            form.append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(base + "/" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        if (cookie != null) c.setRequestProperty("Cookie", cookie);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        String set = c.getHeaderField("Set-Cookie");
        if (set != null) cookie = set.split(";")[0];
        try (InputStream in = c.getInputStream()) {
            JSONObject reply = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            if (reply.getJSONObject("state").getInt("code") != 0) throw new IOException(path + ": " + reply);
            return reply.optJSONObject("data");
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
    }

    /** Connects this user to the chat server; pushes to the user then land in received. */
    OtherPhone online(String uid) throws Exception {
        chat = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setXmppDomain("localhost").setHost(System.getProperty("talritro.xmpp.host")).setPort(5222)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                .setUsernameAndPassword(uid, "123456").setResource("phone").build());
        chat.addAsyncStanzaListener(s -> {
            try {
                received.add(new JSONObject(((Message) s).getBody()));
            } catch (org.json.JSONException ignored) {
            }
        }, StanzaTypeFilter.MESSAGE);
        chat.connect().login();
        return this;
    }

    @Override
    public void close() {
        if (chat != null) chat.disconnect();
    }
}
