/*
 * Robolectric tests that drive the chat manager singleton against a local XMPP server. setUp
 * registers a fresh random account with prosodyctl, each test logs in through loginXmpp, and
 * tearDown logs out. The Login listener turns the asynchronous callbacks into latches that the
 * test awaits for up to 15 seconds, and push sends a chat stanza from a separate account to stand
 * for a server push. Messages and notifications are caught in blocking queues fed by the SDK's
 * listeners, then checked against the SDK's local store queries.
 */
package com.cynora.thinkchatsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.cynora.thinkchatsdk.Interface.LoginListenser;
import com.cynora.thinkchatsdk.Interface.TCMessageListener;
import com.cynora.thinkchatsdk.entity.TCError;
import com.cynora.thinkchatsdk.entity.TCMessage;
import com.cynora.thinkchatsdk.entity.TCNotifyVo;
import com.cynora.thinkchatsdk.entity.TCSession;
import com.cynora.thinkchatsdk.entity.TextMessageBody;
import com.talritro.UniversityApp;
import com.talritro.net.UniversityInfo;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/**
 * The chat SDK as the app drives it: login to the chat server (prosody, started by
 * stubs/prosody/start.sh), messages and notifications it pushes, and the local message store.
 */
@RunWith(RobolectricTestRunner.class)
public class TCChatManagerTest {
    /**
     * "t" plus the first 8 hex characters of a random UUID; JUnit makes a new instance per test,
     * so each test gets its own account and its own stored messages.
     */
    private final String uid = "t" + UUID.randomUUID().toString().substring(0, 8);
    private TCChatManager manager;

    @Before
    public void setUp() throws Exception {
        // The SDK is initialised with the Robolectric application before the instance is fetched.
        TCChatManager.init(RuntimeEnvironment.getApplication());
        manager = TCChatManager.getInstance();
        // register fails the test unless prosodyctl exits with 0.
        register(uid, "secret");
    }

    @After
    public void tearDown() {
        // Runs after every test, passed or failed, so each test starts from a logout.
        manager.logoutXmpp();
    }

    @Test
    public void loginSucceeds() throws Exception {
        Login login = new Login();
        // The synchronous return is checked as 0; the login outcome itself arrives later through
        // the listener.
        assertEquals(0, manager.loginXmpp("127.0.0.1", "5222", "fdfire", uid, "secret", login));
        assertEquals("success", login.await());
    }

    @Test
    public void wrongPasswordFailsWith100008() throws Exception {
        Login login = new Login();
        manager.loginXmpp("127.0.0.1", "5222", "fdfire", uid, "wrong", login);
        // The failure comes as onFailed, and Login records it as "failed" plus the code, here
        // 100008.
        assertEquals("failed 100008", login.await());
    }

    @Test
    public void secondLoginPushesTheFirstOut() throws Exception {
        Login first = new Login();
        manager.loginXmpp("127.0.0.1", "5222", "fdfire", uid, "secret", first);
        assertEquals("success", first.await());
        Login second = new Login();
        manager.loginXmpp("127.0.0.1", "5222", "fdfire", uid, "secret", second);
        assertEquals("success", second.await());
        // Logging in the same account again must reach the first login's onConflict within 15
        // seconds, on top of the second login succeeding.
        assertTrue(first.conflict.await(15, TimeUnit.SECONDS));
    }

    @Test
    public void messagePushedWhileOfflineIsStoredAndHandedOnAtLogin() throws Exception {
        // Sent before this account logs in, so the server keeps it until the login. The JSON
        // carries the fields the SDK reads: sender, recipient, chat type 100, file type 1 and the
        // text content.
        push(uid, "{\"id\":\"m1\",\"tag\":\"tag-" + uid + "\",\"typechat\":100,\"fromid\":\"1002\",\"fromname\":\"Bob\","
                + "\"fromhead\":\"http://h/b.png\",\"toid\":\"" + uid + "\",\"toname\":\"Me\",\"tohead\":\"\","
                + "\"time\":1700000000123,\"typefile\":1,\"content\":\"hi\"}");
        final BlockingQueue<TCMessage> received = new LinkedBlockingQueue<TCMessage>();
        Login login = new Login() {
            @Override
            public void onSuccess() {
                // Added inside onSuccess, before the latch is released, so the listener is present
                // when the held message is delivered after login.
                manager.addNotifyMessageListener("test", received::add);
                super.onSuccess();
            }
        };
        manager.loginXmpp("127.0.0.1", "5222", "fdfire", uid, "secret", login);

        TCMessage message = received.poll(15, TimeUnit.SECONDS);
        assertNotNull(message);
        assertEquals("hi", message.getTextMessageBody().getContent());
        // Chat type 100 is the one in the pushed typechat; the first argument is an auto id
        // cursor, and the group test passes a real one there to page back.
        List<TCMessage> stored = manager.getMessageList(-1, "1002", 100, 20);
        assertEquals(1, stored.size());
        assertEquals("m1", stored.get(0).getMessageID());
        assertEquals("hi", stored.get(0).getTextMessageBody().getContent());
        // The session is keyed by the sender's id and chat type; its name is the pushed fromname
        // and it counts the one unread message.
        TCSession session = manager.getSessionByID("1002", 100);
        assertEquals("Bob", session.getSessionName());
        assertEquals(1, session.getUnreadCount());
        assertEquals(1, manager.getUnreadCount(100));
    }

    @Test
    public void notificationIsStoredAndHandedToTheNotifyListener() throws Exception {
        final BlockingQueue<TCNotifyVo> received = new LinkedBlockingQueue<TCNotifyVo>();
        // Set before login so a notification arriving at any point after login also reaches the
        // queue.
        manager.setNotifyListener(received::add);
        Login login = new Login();
        manager.loginXmpp("127.0.0.1", "5222", "fdfire", uid, "secret", login);
        assertEquals("success", login.await());
        // Pushed after login succeeds, so it arrives live rather than held.
        push(uid, "{\"id\":\"n-" + uid + "\",\"type\":10001,\"content\":\"Bob asks to be your friend\","
                + "\"time\":1700000000456,\"userid\":\"1002\",\"user\":{\"uid\":\"1002\",\"name\":\"Bob\"},"
                + "\"roomid\":\"g1\",\"room\":{\"id\":\"g1\",\"name\":\"Hall\"}}");

        TCNotifyVo notify = received.poll(15, TimeUnit.SECONDS);
        assertNotNull(notify);
        assertEquals(10001, notify.getType());
        List<TCNotifyVo> stored = manager.queryNotifyList();
        assertEquals(1, stored.size());
        assertEquals("Bob", stored.get(0).getUser().getName());
        assertEquals("Hall", stored.get(0).getRoom().getGroupName());
        assertEquals(1, manager.queryNotifyUnreadCount());
    }

    @Test
    public void groupMessagesPageBackwardsAndFilterByVote() throws Exception {
        Login login = new Login();
        manager.loginXmpp("127.0.0.1", "5222", "fdfire", uid, "secret", login);
        assertEquals("success", login.await());
        // Three group messages to g1: a plain one, a vote from another account, and a vote from
        // this test's own account; addSession stores them in that order.
        TCMessage plain = groupMessage("1002", null);
        TCMessage vote1 = groupMessage("1002", "7");
        TCMessage vote2 = groupMessage(uid, "7");
        manager.addSession(plain);
        manager.addSession(vote1);
        manager.addSession(vote2);

        // Only the two with voteid 7 come back, the earlier-stored vote first.
        List<TCMessage> votes = manager.getMessageListByVoteID(-1, "g1", 20, "7");
        assertEquals(2, votes.size());
        assertEquals(vote1.getMessageTag(), votes.get(0).getMessageTag());
        // Paging from vote2's auto id returns the two stored before it, plain first.
        List<TCMessage> older = manager.getMessageList(vote2.getAutoId(), "g1", 200, 20);
        assertEquals(2, older.size());
        assertEquals(plain.getMessageTag(), older.get(0).getMessageTag());
        // Of the three stored messages only two came from another account, and the asserted unread
        // count is 2.
        assertEquals(2, manager.getSessionByID("g1", 200).getUnreadCount());
        // The first reset returns true; the second, with nothing left to reset, returns false.
        assertTrue(manager.resetUnreadCount("g1", 200));
        assertFalse(manager.resetUnreadCount("g1", 200));
    }

    @Test
    public void sentMessageReachesTheRecipientThroughTheServer() throws Exception {
        System.clearProperty("stubserver.push");
        // Port 0 lets the system pick a free port; base() is then used as the app and SDK server.
        StubServer server = StubServer.start(0);
        // SERVER is a static field other tests read, so it is saved here and restored in the
        // finally block.
        String oldServer = UniversityInfo.SERVER;
        try {
            UniversityInfo.SERVER = server.base();
            UniversityApp.init();
            manager.setLogitiscServer(server.base());
            // The recipient 1002 needs a chat account of its own so it can log in and receive.
            register("1002", "123456");
            final BlockingQueue<TCMessage> received = new LinkedBlockingQueue<TCMessage>();
            manager.addNotifyMessageListener("test", received::add);
            Login login = new Login();
            manager.loginXmpp("127.0.0.1", "5222", "fdfire", "1002", "123456", login);
            assertEquals("success", login.await());
            // Logs the app account in through UniversityInfo against the stub server and requires
            // state code 0.
            assertEquals(0, new UniversityInfo().getLogin("13800000001", "123456").mState.code);

            // Sent from 1001 to 1002, the account logged in here, so it should come back through
            // the server as a push.
            TCMessage message = new TCMessage();
            message.setMessageTag(UUID.randomUUID().toString());
            message.setFromId("1001");
            message.setToId("1002");
            message.setChatType(100);
            message.setMessageType(1);
            message.addBody(new TextMessageBody("hello Bob"));
            final BlockingQueue<Object> sent = new LinkedBlockingQueue<Object>();
            // Success and every error path feed one queue, so a single poll waits for whichever
            // comes first and the type tells them apart.
            manager.sendMessage(message, new TCMessageListener() {
                @Override
                public void doComplete(TCMessage result) {
                    sent.add(result);
                }

                @Override
                public void onError(TCMessage failed, TCError error) {
                    sent.add(error);
                }

                @Override
                public void doComplete() {
                }

                @Override
                public void onError(TCError error) {
                    sent.add(error);
                }

                @Override
                public void onProgress(int progress) {
                }
            });
            Object result = sent.poll(15, TimeUnit.SECONDS);
            // The message shows the error object when something other than a TCMessage arrives.
            assertTrue(String.valueOf(result), result instanceof TCMessage);
            assertEquals(message.getMessageTag(), ((TCMessage) result).getMessageTag());

            TCMessage push;
            // Skips other pushes until the one with the sent tag arrives; each poll waits up to 15
            // seconds and a null fails the test.
            do {
                push = received.poll(15, TimeUnit.SECONDS);
                assertNotNull(push);
            } while (!push.getMessageTag().equals(message.getMessageTag()));
            assertEquals("hello Bob", push.getTextMessageBody().getContent());
            // The sent message set no sender name, so the asserted name must be filled in on the
            // way through.
            assertEquals("Alice", push.getFromName());
            // The session with sender 1001 shows the received text as its latest message.
            assertEquals("hello Bob", manager.getSessionByID("1001", 100).getTCMessage().getTextMessageBody().getContent());
        } finally {
            UniversityInfo.SERVER = oldServer;
            server.stop();
        }
    }

    /**
     * Builds a chat type 200 text message to group g1; a vote id goes into the recipient extend
     * map under "voteid".
     */
    private TCMessage groupMessage(String from, String voteId) {
        TCMessage message = new TCMessage();
        message.setMessageTag(UUID.randomUUID().toString());
        message.setFromId(from);
        message.setToId("g1");
        message.setToName("Hall");
        message.setChatType(200);
        message.setMessageType(1);
        message.addBody(new TextMessageBody("text"));
        if (voteId != null) {
            HashMap<String, String> extend = new HashMap<String, String>();
            extend.put("voteid", voteId);
            message.setToExtendMap(extend);
        }
        return message;
    }

    private static void register(String uid, String password) throws Exception {
        // Runs prosodyctl with the stubs config to create uid on the localhost domain; inheritIO
        // passes its output through to the test log.
        Process p = new ProcessBuilder("prosodyctl", "--config", "stubs/prosody/prosody.cfg.lua",
                "register", uid, "localhost", password).inheritIO().start();
        assertEquals(0, p.waitFor());
    }

    /** sends body to uid as the chat server's pushes come, from an account of its own */
    private static void push(String uid, String body) throws Exception {
        // Makes sure the sending account exists before each push.
        register("pusher", "pusher");
        // Plain connection with security disabled to the local server, resource "test".
        XMPPTCPConnection connection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setXmppDomain("localhost").setHost("127.0.0.1").setPort(5222)
                .setUsernameAndPassword("pusher", "pusher").setResource("test")
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled).build());
        connection.connect().login();
        // A chat-type message to uid@localhost whose body is the JSON payload the SDK parses.
        connection.sendStanza(connection.getStanzaFactory().buildMessageStanza()
                .to(JidCreate.entityBareFrom(uid + "@localhost")).ofType(Message.Type.chat).setBody(body).build());
        connection.disconnect();
    }

    /**
     * done is released by either onSuccess or onFailed and conflict only by onConflict; outcome is
     * volatile because the SDK writes it on its callback thread while the test thread reads it.
     */
    static class Login implements LoginListenser {
        final CountDownLatch done = new CountDownLatch(1);
        final CountDownLatch conflict = new CountDownLatch(1);
        volatile String outcome;

        String await() throws InterruptedException {
            // Fails the test if neither success nor failure comes within 15 seconds.
            assertTrue(done.await(15, TimeUnit.SECONDS));
            return outcome;
        }

        @Override
        public void onSuccess() {
            outcome = "success";
            done.countDown();
        }

        @Override
        public void onConflict() {
            conflict.countDown();
        }

        @Override
        public void onFailed(int errorCode, String errorMsg) {
            outcome = "failed " + errorCode;
            done.countDown();
        }
    }
}
