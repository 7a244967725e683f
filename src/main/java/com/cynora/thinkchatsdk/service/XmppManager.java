/*
 * The SDK's connection to the chat server (XMPP, over Smack). connect() opens it on its own
 * thread: it connects to host:port without TLS, logs in as uid@DOMAIN with the given resource,
 * tells the listener, and only then sends its presence, so the server delivers the messages kept
 * while offline to a listener already in place. Each pushed message body is JSON: with a
 * "typechat" key a chat message, stored through TCChatManager.addSession and handed to every
 * message listener; without one a notification, stored in TCNotifyTable and handed to the notify
 * listener. Outcomes: onSuccess; onConflict when a login of the same account elsewhere closes the
 * connection; onFailed 100006 (closed on another error), 100007 (connect failed), 100008 (login
 * failed).
 */
package com.cynora.thinkchatsdk.service;

import android.content.Context;
import android.util.Log;

import com.cynora.thinkchatsdk.DB.TCDBHelper;
import com.cynora.thinkchatsdk.DB.TCNotifyTable;
import com.cynora.thinkchatsdk.Interface.LoginListenser;
import com.cynora.thinkchatsdk.Interface.TCNotifyMessageListener;
import com.cynora.thinkchatsdk.TCChatManager;
import com.cynora.thinkchatsdk.entity.TCMessage;
import com.cynora.thinkchatsdk.entity.TCNotifyVo;

import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPException.StreamErrorException;
import org.jivesoftware.smack.filter.MessageWithBodiesFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.packet.StreamError;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.InetAddress;

public class XmppManager {
    private static final String LOGTAG = "XmppManager";

    /** the chat server's XMPP domain (its virtual host), to which every uid belongs */
    public static final String DOMAIN = "localhost";

    private Context mContext;
    private String mUid;
    private String mPassword;
    private LoginListenser mListener;
    private String mHost;
    private int mPort;
    private String mResource;
    private volatile XMPPTCPConnection mConnection;

    public XmppManager(Context context, String uid, String password, LoginListenser listener) {
        mContext = context;
        mUid = uid;
        mPassword = password;
        mListener = listener;
    }

    public void setHost(String host, String port, String resource) {
        mHost = host;
        mPort = Integer.parseInt(port);
        mResource = resource;
    }

    /** the password of the next connect */
    public void setPassword(String password) {
        mPassword = password;
    }

    public void connect() {
        new Thread() {
            @Override
            public void run() {
                XMPPTCPConnection connection;
                try {
                    connection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                            .setXmppDomain(DOMAIN)
                            .setHostAddress(InetAddress.getByName(mHost))
                            .setPort(mPort)
                            .setResource(mResource)
                            .setUsernameAndPassword(mUid, mPassword)
                            .setSecurityMode(SecurityMode.disabled)
                            .setSendPresence(false)
                            .build());
                    connection.addSyncStanzaListener(new StanzaListener() {
                        @Override
                        public void processStanza(Stanza stanza) {
                            receive(((Message) stanza).getBody());
                        }
                    }, MessageWithBodiesFilter.INSTANCE);
                    connection.addConnectionListener(new ConnectionListener() {
                        @Override
                        public void connectionClosedOnError(Exception e) {
                            if (e instanceof StreamErrorException && ((StreamErrorException) e).getStreamError()
                                    .getCondition() == StreamError.Condition.conflict) {
                                mListener.onConflict();
                            } else {
                                mListener.onFailed(100006, e.getMessage());
                            }
                        }
                    });
                    mConnection = connection;
                    connection.connect();
                } catch (Exception e) {
                    Log.e(LOGTAG, "connect failed", e);
                    mListener.onFailed(100007, e.getMessage());
                    return;
                }
                try {
                    connection.login();
                } catch (Exception e) {
                    Log.e(LOGTAG, "login failed", e);
                    connection.disconnect();
                    mListener.onFailed(100008, e.getMessage());
                    return;
                }
                mListener.onSuccess();
                try {
                    connection.sendStanza(connection.getStanzaFactory().buildPresenceStanza()
                            .ofType(Presence.Type.available).build());
                } catch (Exception e) {
                    Log.e(LOGTAG, "presence not sent", e);
                }
            }
        }.start();
    }

    public void disconnect() {
        if (mConnection != null) {
            mConnection.disconnect();
        }
    }

    /** stores a pushed body and hands it on, as a chat message or as a notification */
    private void receive(String body) {
        TCChatManager manager = TCChatManager.getInstance();
        try {
            if (new JSONObject(body).has("typechat")) {
                TCMessage message = new TCMessage(body);
                manager.addSession(message);
                for (TCNotifyMessageListener listener : manager.getMessageListenser().values()) {
                    listener.doComplete(message);
                }
            } else {
                TCNotifyVo notifyVo = new TCNotifyVo(body);
                new TCNotifyTable(TCDBHelper.getInstance(mContext).getWritableDatabase()).insert(notifyVo);
                if (manager.getNotifyListenser() != null) {
                    manager.getNotifyListenser().receive(notifyVo);
                }
            }
        } catch (JSONException e) {
            Log.e(LOGTAG, "not a chat server push: " + body, e);
        }
    }
}
