/*
 * The chat push side of the server: keeps the chat server's accounts in step with the users
 * (prosodyctl register uid localhost password, which creates or overwrites) and sends each push as
 * the body of a chat message from the system account "system" (password "system") with Smack.
 * System properties: stubserver.push=false switches both off (tests without prosody);
 * stubserver.prosodyctl is the command before "register" (default: prosodyctl with the config in
 * stubs/prosody); stubserver.xmpp is host:port of the chat server (default 127.0.0.1:5222).
 */
package stubserver;

import com.google.gson.JsonObject;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jxmpp.jid.impl.JidCreate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class Push {
    static final String DOMAIN = "localhost";
    private final boolean on = !"false".equals(System.getProperty("stubserver.push"));
    private final String ctl = System.getProperty("stubserver.prosodyctl", "prosodyctl --config stubs/prosody/prosody.cfg.lua");
    private final String[] xmpp = System.getProperty("stubserver.xmpp", "127.0.0.1:5222").split(":");
    private final Map<String, String> accounts = new HashMap<>();
    private final ExecutorService out = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "stubserver-push");
        t.setDaemon(true);
        return t;
    });
    /** One resource per server, so that two servers in one process do not replace each other's connection. */
    private final String resource = "stubserver-" + java.util.UUID.randomUUID();
    private XMPPTCPConnection conn;

    /** Creates the system account and the seeded users' accounts (in the background, before any push). */
    void accounts(List<JsonObject> users) {
        if (!on) return;
        List<String[]> all = new ArrayList<>();
        all.add(new String[]{"system", "system"});
        for (JsonObject u : users) all.add(new String[]{Store.s(u, "uid"), Store.s(u, "password")});
        out.execute(() -> all.forEach(a -> account(a[0], a[1])));
    }

    /**
     * Once the pushes already asked for are sent, takes what the chat server keeps for each user
     * while offline (logged in as the user, it hands it over before it answers a roster request),
     * and waits for that: a reset then leaves nothing pending for anyone.
     */
    void clear(List<JsonObject> users) {
        if (!on) return;
        try {
            out.submit(() -> {
                for (JsonObject u : users) {
                    XMPPTCPConnection c = null;
                    try {
                        c = login(Store.s(u, "uid"), Store.s(u, "password"), "stubserver-reset");
                        Roster.getInstanceFor(c).reloadAndWait();
                    } catch (Exception e) {
                        System.err.println("stubserver: clearing " + Store.s(u, "uid") + " failed: " + e);
                    } finally {
                        if (c != null) c.disconnect();
                    }
                }
            }).get();
        } catch (Exception e) {
            System.err.println("stubserver: clearing the chat server failed: " + e);
        }
    }

    /** Creates or overwrites the chat account (skipped when this run already set that password). */
    void account(String uid, String password) {
        if (!on || password.equals(get(uid))) return;
        List<String> cmd = new ArrayList<>(Arrays.asList(ctl.trim().split("\\s+")));
        cmd.addAll(Arrays.asList("register", uid, DOMAIN, password));
        try {
            Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            String text = new String(p.getInputStream().readAllBytes());
            if (p.waitFor() != 0) System.err.println("stubserver: " + cmd + ": " + text);
            else synchronized (accounts) {
                accounts.put(uid, password);
            }
        } catch (Exception e) {
            System.err.println("stubserver: " + cmd + ": " + e);
        }
    }

    private String get(String uid) {
        synchronized (accounts) {
            return accounts.get(uid);
        }
    }

    /** Sends body to uid@localhost; the chat server keeps it while the user is offline. */
    void send(String uid, String body) {
        if (!on) return;
        out.execute(() -> {
            try {
                if (conn == null || !conn.isAuthenticated()) conn = login("system", "system", resource);
                conn.sendStanza(conn.getStanzaFactory().buildMessageStanza()
                        .to(JidCreate.entityBareFrom(uid + "@" + DOMAIN)).ofType(Message.Type.chat).setBody(body).build());
            } catch (Exception e) {
                System.err.println("stubserver: push to " + uid + " failed: " + e);
                if (conn != null) conn.disconnect();
                conn = null;
            }
        });
    }

    /** A connection to the chat server, logged in as that user from that resource. */
    private XMPPTCPConnection login(String user, String password, String resource) throws Exception {
        XMPPTCPConnection c = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setXmppDomain(DOMAIN).setHost(xmpp[0]).setPort(Integer.parseInt(xmpp[1]))
                .setUsernameAndPassword(user, password).setResource(resource)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled).build());
        try {
            c.connect().login();
            return c;
        } catch (Exception e) {
            c.disconnect();
            throw e;
        }
    }

    void close() {
        out.shutdown();
        if (conn != null) conn.disconnect();
    }
}
