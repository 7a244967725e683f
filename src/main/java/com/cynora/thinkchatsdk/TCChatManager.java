/*
 * Serves as the single entry point of the chat SDK. A static singleton built by init holds the
 * application context, the XMPP connection manager, the login uid and the listener registry. Local
 * storage calls run on the caller's thread: they open the shared database helper and delegate to
 * table wrappers for sessions, messages, notifications and groups. Network calls each start a new
 * thread, check connectivity, then hand the request and listener to one ThinksdkInfo instance. A
 * ThinkchatException or a missing network becomes a TCError sent to onError. init must run before
 * anything else, and loginXmpp sets the uid that addSession uses to tell sent messages from
 * received ones.
 */
package com.cynora.thinkchatsdk;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import com.cynora.thinkchatsdk.DB.TCDBHelper;
import com.cynora.thinkchatsdk.DB.TCGroupTable;
import com.cynora.thinkchatsdk.DB.TCMessageTable;
import com.cynora.thinkchatsdk.DB.TCNotifyTable;
import com.cynora.thinkchatsdk.DB.TCSessionTable;
import com.cynora.thinkchatsdk.Interface.FileDownloadListener;
import com.cynora.thinkchatsdk.Interface.LoginListenser;
import com.cynora.thinkchatsdk.Interface.TCBaseListener;
import com.cynora.thinkchatsdk.Interface.TCGroupDetailListener;
import com.cynora.thinkchatsdk.Interface.TCGroupListListener;
import com.cynora.thinkchatsdk.Interface.TCMenberListListener;
import com.cynora.thinkchatsdk.Interface.TCMessageListener;
import com.cynora.thinkchatsdk.Interface.TCNotifyListener;
import com.cynora.thinkchatsdk.Interface.TCNotifyMessageListener;
import com.cynora.thinkchatsdk.entity.TCError;
import com.cynora.thinkchatsdk.entity.TCGroup;
import com.cynora.thinkchatsdk.entity.TCMessage;
import com.cynora.thinkchatsdk.entity.TCMessageResult;
import com.cynora.thinkchatsdk.entity.TCNotifyVo;
import com.cynora.thinkchatsdk.entity.TCSession;
import com.cynora.thinkchatsdk.net.SocketHttpRequester;
import com.cynora.thinkchatsdk.net.ThinkchatException;
import com.cynora.thinkchatsdk.net.ThinksdkInfo;
import com.cynora.thinkchatsdk.service.XmppManager;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Database methods build new table wrappers on every call instead of caching them, so the only
 * long-lived state is the fields below plus the static context.
 */
public class TCChatManager {

    /**
     * Application context given to init. It is static, so every instance shares it, and it is read
     * by each database helper lookup and by verifyNetwork inside the worker threads; it stays null
     * until init runs.
     */
    private static Context mContext;

    /**
     * Created only by loginXmpp and replaced on each call that passes validation; null before the
     * first login, which is why setXmppPwd and logoutXmpp check it before use.
     */
    public XmppManager mXmppManager;

    /**
     * Single network client used by every background request of this manager; setLogitiscServer
     * changes its server, so every request started afterwards targets the new one.
     */
    private ThinksdkInfo mThinksdkInfo = new ThinksdkInfo();

    /**
     * Empty until loginXmpp receives a non-empty uid. addSession compares each message's sender
     * with this value, so with the empty default a message counts as sent by the login user only
     * if its fromId is also empty.
     */
    private String mLoginUID = "";

    private LoginListenser mLoginListenser;

    /**
     * One listener at a time: setNotifyListener replaces whatever was stored, and
     * getNotifyListenser hands it back unchanged.
     */
    private TCNotifyListener mNotifyListener;

    /**
     * Listeners keyed by module name. Adding a second listener under the same name replaces the
     * first, and getMessageListenser returns this same map, so changes made through that map
     * change the registry itself.
     */
    private Map<String, TCNotifyMessageListener> mNotifyMessageListener = new HashMap<String, TCNotifyMessageListener>();

    /**
     * The shared instance: null until init is called, and replaced by a fresh object each time
     * init runs again.
     */
    private static TCChatManager mTCChatManager;

    /**
     * Private, so init is the only way to create an instance.
     */
    private TCChatManager() {
    }

    /**
     * 初始化
     * @param context
     */
    public static void init(Context context) {
        // The context is kept in a static field and used from background threads for as long as
        // the process lives.
        mContext = context;
        // Each call builds a new instance, so message listeners, the notify listener, the XMPP
        // manager and the login uid held by the previous one are no longer reachable through
        // getInstance.
        mTCChatManager = new TCChatManager();
    }

    /**
     * 获取上下文
     */
    public Context getContext() {
        return mContext;
    }

    /**
     * 获取单例
     */
    public static TCChatManager getInstance() {
        // Returns null until init has been called, so any use before init fails on the first
        // method call.
        return mTCChatManager;
    }

    /**
     * 获取登陆的UID
     */
    public String getLoginUid() {
        // Empty string, not null, before any login attempt.
        return mLoginUID;
    }

    /**
     * 获取登陆的监听
     */
    public LoginListenser getLoginListenser() {
        return mLoginListenser;
    }

    /**
     * 获取消息的监听
     */
    public Map<String, TCNotifyMessageListener> getMessageListenser() {
        // Returns the live map, not a copy; callers that iterate it while another thread adds or
        // removes listeners share the same HashMap.
        return mNotifyMessageListener;
    }

    /**
     * 添加消息监听
     */
    public void addNotifyMessageListener(String moduleName, TCNotifyMessageListener tcNotifyMessageListener) {
        // Registering the same moduleName twice keeps only the newer listener.
        mNotifyMessageListener.put(moduleName, tcNotifyMessageListener);
    }

    /**
     * 删除消息监听
     */
    public void removeNotifyMessageListener(String moduleName) {
        // Removing a name that was never added leaves the map unchanged.
        mNotifyMessageListener.remove(moduleName);
    }

    /**
     * 获取通知的监听
     */
    public TCNotifyListener getNotifyListenser() {
        return mNotifyListener;
    }

    /**
     * 设置通知的监听
     */
    public void setNotifyListener(TCNotifyListener yxNotifyListener) {
        // Passing null clears the stored listener.
        mNotifyListener = yxNotifyListener;
    }

    /**
     * 登陆IM
     */
    public int loginXmpp(String host, String port, String appid, String loginuid,
                         String pwd, LoginListenser loginListenser) {

        // Checks run in a fixed order and stop at the first failure, so the code returned names
        // the first problem found: an empty uid together with an empty host returns 100000, not
        // 100001.
        if (TextUtils.isEmpty(loginuid)) {
            return 100000;
        }
        // The uid is stored as soon as it passes its own check, before the remaining checks. A
        // call rejected later, for example with 100001 for an empty host, still changes what
        // getLoginUid returns.
        mLoginUID = loginuid;
        if (TextUtils.isEmpty(host)) {
            return 100001;
        }
        if (TextUtils.isEmpty(port)) {
            return 100002;
        }
        if (TextUtils.isEmpty(appid)) {
            return 100003;
        }
        if (TextUtils.isEmpty(pwd)) {
            return 100004;
        }
        // A null listener is rejected with 100005, since it is handed straight to XmppManager.
        if (loginListenser == null) {
            return 100005;
        }
        Log.e("登陆id:", loginuid);
        // Uses the static context, so init must have run. Each call that reaches this line builds
        // a new manager and overwrites mXmppManager; the previous instance is no longer referenced
        // here.
        mXmppManager = new XmppManager(mContext, loginuid, pwd, loginListenser);
        mXmppManager.setHost(host, port, appid);
        // A return of 0 only means the inputs passed and connect() was invoked; whether the
        // connection succeeds is not reflected in this return value.
        mXmppManager.connect();

        return 0;
    }

    /**
     * 检测网络
     * @param context
     * @return
     */
    public static boolean verifyNetwork(Context context) {
        // Static so the worker threads can call it with the shared context; the context passed in
        // must be non-null.
        ConnectivityManager connectivitymanager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no active network, which is handled the
        // same as a network that exists but is not connected.
        NetworkInfo networkinfo = connectivitymanager.getActiveNetworkInfo();
        if (networkinfo == null || !networkinfo.isConnected()) {
            return false;
        }
        return true;
    }

    /**
     * 设置服务器IP
     * @param ip
     */
    public void setLogitiscServer(String ip) {
        // Changes the server on the shared ThinksdkInfo, so every request started afterwards,
        // including sendMessage and all group calls, goes to this address.
        mThinksdkInfo.setServer(ip);
    }

    /**
     * MD5加密
     * @param str
     * @return
     */
    private String generator(String str) {
        // Produces the MD5 of the string's bytes as 32 lowercase hex characters. getBytes uses the
        // platform default charset, so the same text hashes the same only while that charset stays
        // the same.
        String result = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(str.getBytes());
            result = bytesToHexString(md.digest());
        } catch (final NoSuchAlgorithmException ex) {
            // If MD5 is unavailable, the name falls back to the decimal String.hashCode. That
            // value can carry a leading minus sign and is far shorter than 32 characters.
            result = String.valueOf(str.hashCode());
        }
        return result;
    }

    /**
     * Turns each byte into exactly two hex digits so the result has a fixed width: 16 digest bytes
     * give 32 characters.
     */
    private String bytesToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF maps negative bytes into 0..255 first. Byte -1 becomes 255 and
            // prints as "ff"; without the mask it would print as "ffffffff".
            String hex = Integer.toHexString(0xFF & bytes[i]);
            // Single-digit values get a leading zero: byte 10 gives "a", which is written as "0a".
            if (hex.length() == 1) {
                sb.append('0');
            }
            sb.append(hex);
        }
        return sb.toString();
    }

    /**
     * 重置文件名
     * @param file
     * @return
     */
    private boolean reNameFile(File file, String pathSpec) {

        // The new name is resolved in the same parent directory, so pathSpec should be a bare file
        // name. renameTo reports failure only through its false return, for example when the
        // source file does not exist.
        File newFile = new File(file.getParentFile(), pathSpec);
        boolean ret = file.renameTo(newFile);
        return ret;
    }

    /**
     * 添加消息
     * @param info
     */
    public void addSession(TCMessage info) {
        // The message is always inserted first, and then the matching session row is created or
        // refreshed, so the message is stored even when no session existed yet. All of this runs
        // synchronously on the caller's thread.
        TCDBHelper dbHelper = TCDBHelper.getInstance(mContext);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        TCSessionTable mSessionTable = new TCSessionTable(db);
        TCMessageTable mSystemMessageTable = new TCMessageTable(db);
        mSystemMessageTable.insert(info);
        TCSession sessionVo = null;
        // For chat type 100 the session is keyed by the other party. With login uid u1, a message
        // u1→u2 and a message u2→u1 both look up session u2, so one session holds both directions.
        // Every other chat type is keyed by toId alone.
        if(info.getChatType() == 100){
            // fromId must be non-null here, since equals is called on it.
            if(info.getFromId().equals(mLoginUID)) {
                sessionVo = mSessionTable.query(info.getToId(), info.getChatType());
            } else {
                sessionVo = mSessionTable.query(info.getFromId(), info.getChatType());
            }
        } else {
            sessionVo = mSessionTable
                    .query(info.getToId(), info.getChatType());
        }
        // No session yet: build one whose id, name, head and extend string come from the same
        // party used for the lookup, so the next message for this conversation finds it.
        if (sessionVo == null) {
            sessionVo = new TCSession();
            sessionVo.setChatType(info.getChatType());
            if(info.getChatType() == 100){
                if(info.getFromId().equals(mLoginUID)) {
                    // Messages sent by the login user are marked read (1) on the message object.
                    info.setReadState(1);
                    sessionVo.setFromId(info.getToId());
                    sessionVo.setSessionName(info.getToName());
                    sessionVo.setSessionHead(info.getToHead());
                    sessionVo.setSessionExtendStr(info.getToExtendStr());
                } else {
                    sessionVo.setFromId(info.getFromId());
                    sessionVo.setSessionName(info.getFromName());
                    sessionVo.setSessionHead(info.getFromHead());
                    sessionVo.setSessionExtendStr(info.getFromExtendStr());
                }
            } else {
                sessionVo.setFromId(info.getToId());
                sessionVo.setSessionName(info.getToName());
                sessionVo.setSessionHead(info.getToHead());
                sessionVo.setSessionExtendStr(info.getToExtendStr());
            }
            // The new session is keyed by the fromId set above together with the message's chat
            // type.
            mSessionTable.insert(sessionVo);
        } else {
            // Existing session: its id and other stored fields are kept, but name, head and extend
            // string are refreshed from the latest message, so profile changes of the other party
            // reach the session list.
            if(info.getChatType() == 100){
                if(info.getFromId().equals(mLoginUID)) {
                    info.setReadState(1);
                    sessionVo.setSessionName(info.getToName());
                    sessionVo.setSessionHead(info.getToHead());
                    sessionVo.setSessionExtendStr(info.getToExtendStr());
                } else {
                    sessionVo.setSessionName(info.getFromName());
                    sessionVo.setSessionHead(info.getFromHead());
                    sessionVo.setSessionExtendStr(info.getFromExtendStr());
                }
            } else {
                sessionVo.setSessionName(info.getToName());
                sessionVo.setSessionHead(info.getToHead());
                sessionVo.setSessionExtendStr(info.getToExtendStr());
            }
            // The update is keyed by the stored session's own chat type, which equals the
            // message's chat type because that was the lookup key.
            mSessionTable.update(sessionVo, sessionVo.getChatType());
        }
    }

    /**
     * Upsert keyed by fromId and chat type. When a row exists it is updated from vo's fields as
     * given, not merged with the values already stored.
     */
    public void addSession(TCSession vo) {
        TCDBHelper dbHelper = TCDBHelper.getInstance(mContext);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        TCSessionTable mSessionTable = new TCSessionTable(db);

        TCSession sessionVo = mSessionTable.query(vo.getFromId(),
                vo.getChatType());
        if (sessionVo != null) {
            mSessionTable.update(vo, vo.getChatType());
        } else {
            mSessionTable.insert(vo);
        }
    }

    /**
     * 更新会话
     * @param info
     */
    public void updateSession(TCSession info) {
        // Unlike addSession, this never inserts; it only updates the row matching the session's
        // chat type.
        TCDBHelper dbHelper = TCDBHelper.getInstance(mContext);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        TCSessionTable mSessionTable = new TCSessionTable(db);
        // A null session is ignored, although the database is still opened above.
        if (info != null) {

            mSessionTable.update(info, info.getChatType());
        }
    }

    /**
     * 更新会话通过ID
     */
    public void updateSessionByID(String id, int chatType, String name, String head) {
        // Only name and head change; the extend string and all other stored fields are kept. An id
        // and chat type pair with no session row does nothing.
        TCDBHelper dbHelper = TCDBHelper.getInstance(mContext);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        TCSessionTable mSessionTable = new TCSessionTable(db);
        TCSession sessionVo = mSessionTable.query(id, chatType);
        if (sessionVo != null) {
            sessionVo.setSessionName(name);
            sessionVo.setSessionHead(head);
            mSessionTable.update(sessionVo, sessionVo.getChatType());
        }
    }

    /**
     * 获取会话通过ID
     * @param groupID
     * @return
     */
    public TCSession getSessionByID(String groupID, int chatType) {
        // Uses the same key as addSession: the other party's uid for chat type 100, the toId for
        // other types.
        TCDBHelper dbHelper = TCDBHelper.getInstance(mContext);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        TCSessionTable mSessionTable = new TCSessionTable(db);
        TCSession sessionVo = mSessionTable.query(groupID, chatType);
        return sessionVo;
    }

    /**
     * 获取会话列表
     */
    public List<TCSession> getSessionList() {
        // Sessions of every chat type, in whatever order the session table returns them.
        TCDBHelper dbHelper = TCDBHelper.getInstance(mContext);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        TCSessionTable mSessionTable = new TCSessionTable(db);

        List<TCSession> list = mSessionTable.query();
        return list;
    }

    /**
     * 获取会话列表
     * @param type
     * @return
     */
    public List<TCSession> getSessionList(int type) {
        // Same as the no-argument overload but limited to one chat type.
        TCDBHelper dbHelper = TCDBHelper.getInstance(mContext);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        TCSessionTable mSessionTable = new TCSessionTable(db);

        List<TCSession> list = mSessionTable.query(type);
        return list;
    }

    /**
     * 获取未读数
     */
    public int getUnreadCount() {
        // The count comes from the session table across all chat types; the overload below narrows
        // it to one chat type.
        TCDBHelper dbHelper = TCDBHelper.getInstance(mContext);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        TCSessionTable mSessionTable = new TCSessionTable(db);
        int count = mSessionTable.querySessionCount();
        return count;
    }

    /**
     * 获取未读数量通过chatType
     * @param chatType
     * @return
     */
    public int getUnreadCount(int chatType) {
        // Same counting as getUnreadCount() restricted to chatType.
        TCDBHelper dbHelper = TCDBHelper.getInstance(mContext);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        TCSessionTable mSessionTable = new TCSessionTable(db);
        int count = mSessionTable.querySessionCount(chatType);
        return count;
    }

    /**
     * 删除会话
     * @param groupId
     */
    public void deleteSession(String groupId, int chatType) {
        // Removes only the stored messages of this session; the session row itself stays. This is
        // the difference from deleteSessionAll.
        deleteMessage(groupId, chatType);
    }

    public void deleteSessionAll(String groupId, int chatType) {
        // Messages are deleted first, then the session row, both through the same writable
        // database.
        deleteMessage(groupId, chatType);
        TCDBHelper dbHelper = TCDBHelper.getInstance(mContext);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        TCSessionTable mSessionTable = new TCSessionTable(db);
        mSessionTable.delete(groupId, chatType);
    }

    /**
     * 更新会话消息未读状态
     * @param groupId
     * @return
     */
    public boolean resetUnreadCount(String groupId, int chatType) {
        // Marks the session's messages as read in the message table rather than changing the
        // session row; the flag returned is the table's own result.
        TCDBHelper dbHelper = TCDBHelper.getInstance(mContext);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        TCMessageTable mSystemMessageTable = new TCMessageTable(db);
        return mSystemMessageTable.updateReadState(groupId, chatType);
    }

    /**
     * 获取消息列表
     * @param type
     * @param groupID
     * @param num
     * @param size
     * @return
     */
    public List<TCMessage> getMessageList(int type, String groupID,
                                           int num, int size) {
        // The table call takes groupID before type, the reverse of this method's parameter order,
        // so keep them aligned when changing either signature.
        TCDBHelper dbHelper = TCDBHelper.getInstance(mContext);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        TCMessageTable mSystemMessageTable = new TCMessageTable(db);
        return mSystemMessageTable.query(groupID,type, num, size);
    }

    /**
     * 获取消息列表通过消息ID
     * @param msgID
     * @return
     */
    public TCMessage getMessageByMsgId(String msgID) {
        // Looks up one message by its message id through queryByID.
        TCDBHelper dbHelper = TCDBHelper.getInstance(mContext);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        TCMessageTable mSystemMessageTable = new TCMessageTable(db);
        TCMessage messageVo = mSystemMessageTable.queryByID(msgID);
        return messageVo;
    }

    /**
     * Selects messages of this session and type whose to-extend field matches extend; num is
     * passed through unchanged.
     */
    public List<TCMessage> getMessageListByVoteID(int type, String groupid,
                                                   int num, String extend) {
        TCDBHelper dbHelper = TCDBHelper.getInstance(mContext);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        TCMessageTable mSystemMessageTable = new TCMessageTable(db);
        return mSystemMessageTable.queryByToExtend(groupid, type, num,
                extend);
    }

    /**
     * 分页获取消息
     * @param sessionId
     * @param size
     * @return
     */
    public List<TCMessage> getMessageListByPage(String sessionId, int chatType,
                                                 int pageNum, int size) {
        // Paging values are passed through unchanged; how pageNum and size map to rows is decided
        // by the message table.
        TCDBHelper dbHelper = TCDBHelper.getInstance(mContext);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        TCMessageTable mSystemMessageTable = new TCMessageTable(db);
        return mSystemMessageTable.queryMessageListByPage(sessionId, chatType,
                pageNum, size);
    }

    /**
     * 分页获取消息
     * @param sessionId
     * @param pageCount
     * @return
     */
    public List<TCMessage> getPreviousPageMessageList(String sessionId, int chatType,
                                                       int pageCount, int size) {
        // The table call takes pageCount before chatType, the reverse of this method's parameter
        // order.
        TCDBHelper dbHelper = TCDBHelper.getInstance(mContext);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        TCMessageTable mSystemMessageTable = new TCMessageTable(db);
        return mSystemMessageTable.queryPreviousPageMessageList(sessionId,
                pageCount, chatType, size);
    }

    /**
     * 获取未读消息
     * @param sessionId
     * @param size
     * @return
     */
    public List<TCMessage> getUnreadMessageList(String sessionId, int chatType,
                                                 int pageCount, int size) {
        // As in getPreviousPageMessageList, pageCount is passed before chatType to the table.
        TCDBHelper dbHelper = TCDBHelper.getInstance(mContext);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        TCMessageTable mSystemMessageTable = new TCMessageTable(db);
        return mSystemMessageTable.queryUnreadMessageList(sessionId, pageCount,
                chatType, size);
    }

    /**
     * 更新消息未读状态
     * @param info
     */
    public boolean updateMessageReadState(TCMessage info) {
        // Returns the table's success flag for the read-state update of this one message.
        TCDBHelper dbHelper = TCDBHelper.getInstance(mContext);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        TCMessageTable mSystemMessageTable = new TCMessageTable(db);
        return mSystemMessageTable.updateMessageReadState(info);
    }

    /**
     * 更新消息状态
     * @param info
     */
    public void updateMessageSendState(TCMessage info) {
        // sendMessage also calls this to store send state 0 after a failed send.
        TCDBHelper dbHelper = TCDBHelper.getInstance(mContext);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        TCMessageTable mSystemMessageTable = new TCMessageTable(db);
        mSystemMessageTable.updateMessageSendState(info);
    }

    /**
     * 更新消息状态
     * @param info
     */
    public void updateMessageVoiceReadState(TCMessage info) {
        // Stores the message's voice read flag as it is set on the object before the call;
        // sendMessage sets it to 1 on success.
        TCDBHelper dbHelper = TCDBHelper.getInstance(mContext);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        TCMessageTable mSystemMessageTable = new TCMessageTable(db);
        mSystemMessageTable.updateVoiceReadState(info);
    }

    /**
     * 更新消息状态
     * @param info
     */
    public void updateMessageState(TCMessage info) {
        // Uses the table's general update, which is a different call from updateMessage below.
        TCDBHelper dbHelper = TCDBHelper.getInstance(mContext);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        TCMessageTable mSystemMessageTable = new TCMessageTable(db);
        mSystemMessageTable.update(info);
    }

    /**
     * 更新消息
     * @param info
     */
    public void updateMessage(TCMessage info) {
        // sendMessage uses this to store the server's copy of a message after a successful send.
        TCDBHelper dbHelper = TCDBHelper.getInstance(mContext);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        TCMessageTable mSystemMessageTable = new TCMessageTable(db);
        mSystemMessageTable.updateMessage(info);
    }

    /**
     * 删除此会话消息
     * @param sessionID
     * @return
     */
    private boolean deleteMessage(String sessionID, int chatType) {
        // Private helper shared by deleteSession and deleteSessionAll; removes every message of
        // one session, identified by session id and chat type.
        TCDBHelper dbHelper = TCDBHelper.getInstance(mContext);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        TCMessageTable mSystemMessageTable = new TCMessageTable(db);
        return mSystemMessageTable.delete(sessionID, chatType);
    }

    /**
     * 删除此会话消息
     * @param id
     */
    public void deleteMessage(String id) {
        // Overload taking a single id, passed to the table's delete; deleteMessageByMsgId below
        // goes through deleteByMsgId instead.
        TCDBHelper dbHelper = TCDBHelper.getInstance(mContext);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        TCMessageTable mSystemMessageTable = new TCMessageTable(db);
        mSystemMessageTable.delete(id);
    }

    /**
     * 删除此会话消息
     * @param msgID
     */
    public void deleteMessageByMsgId(String msgID) {
        // Removes the message whose message id matches, the same key getMessageByMsgId reads.
        TCDBHelper dbHelper = TCDBHelper.getInstance(mContext);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        TCMessageTable mSystemMessageTable = new TCMessageTable(db);
        mSystemMessageTable.deleteByMsgId(msgID);
    }

    /**
     * 通过投票ID删除消息
     * @param sessionID
     * @param type
     * @param extend
     * @return
     */
    public boolean deleteMessageByVoteID(String sessionID, int type,
                                          String extend) {
        // Counterpart of getMessageListByVoteID: same session, type and extend keys, returning the
        // table's result.
        TCDBHelper dbHelper = TCDBHelper.getInstance(mContext);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        TCMessageTable mSystemMessageTable = new TCMessageTable(db);
        return mSystemMessageTable.deleteByExtend(sessionID, type, extend);
    }

    /**
     * 查询通知
     * @param info
     * @return
     */
    public TCNotifyVo queryNotify(TCNotifyVo info) {
        // Which stored notification matches is decided by the notify table from the fields of the
        // given object.
        TCDBHelper dbHelper = TCDBHelper.getInstance(mContext);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        TCNotifyTable mNotifyTable = new TCNotifyTable(db);
        return mNotifyTable.query(info);
    }

    /**
     * 查询最新通知
     */
    public TCNotifyVo queryNewNotify() {
        // The notify table decides which stored notification counts as the newest.
        TCDBHelper dbHelper = TCDBHelper.getInstance(mContext);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        TCNotifyTable mNotifyTable = new TCNotifyTable(db);

        return mNotifyTable.queryNewNotify();
    }

    /**
     * 查询未读通知数
     */
    public int queryNotifyUnreadCount() {
        // Reads the unread notification count directly from the notify table; session and message
        // unread counts are separate.
        TCDBHelper dbHelper = TCDBHelper.getInstance(mContext);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        TCNotifyTable mNotifyTable = new TCNotifyTable(db);
        return mNotifyTable.queryUnread();
    }

    /**
     * 查询通知列表
     */
    public List<TCNotifyVo> queryNotifyList() {
        // All stored notifications, in the order the notify table returns them.
        TCDBHelper dbHelper = TCDBHelper.getInstance(mContext);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        TCNotifyTable mNotifyTable = new TCNotifyTable(db);
        return mNotifyTable.query();
    }

    /**
     * 更新通知
     * @param info
     */
    public void updateNotify(TCNotifyVo info) {
        // Writes the given notification back through the notify table on the caller's thread.
        TCDBHelper dbHelper = TCDBHelper.getInstance(mContext);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        TCNotifyTable mNotifyTable = new TCNotifyTable(db);
        mNotifyTable.update(info);
    }

    /**
     * 删除通知
     * @param info
     */
    public void deleteNotify(TCNotifyVo info) {
        // Deletes by the id carried in the given object, through deleteByID.
        TCDBHelper dbHelper = TCDBHelper.getInstance(mContext);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        TCNotifyTable mNotifyTable = new TCNotifyTable(db);
        mNotifyTable.deleteByID(info);
    }

    /**
     * 发送消息
     * @param info
     * @param listener
     */
    public void sendMessage(final TCMessage info,
                             final TCMessageListener listener) {
        // Each call starts a new thread, so doComplete and onError run on that worker thread, not
        // on the caller's; UI code has to switch threads itself.
        new Thread() {
            @Override
            public void run() {
                TCMessageResult result;
                TCError tcError = new TCError();
                // Without a network the server is never contacted: the message is stored with send
                // state 0 and onError receives 1000011.
                if(verifyNetwork(mContext)){
                    // State 2 is set on the caller's object before the request; it ends as 1 on
                    // the server's copy after success, or is reset to 0 on failure.
                    info.setSendState(2);
                    try {
                        result = mThinksdkInfo.sendMessage(info, listener);
                        // Success needs a non-null result, a non-null state and code 0. Any other
                        // outcome, including a null result, takes the failure branch.
                        if (result != null && result.mState != null && result.mState.code == 0) {
                            // The server's copy of the message is marked sent, read and voice-read
                            // (all 1) before it is stored.
                            result.mMessageInfo.setSendState(1);
                            result.mMessageInfo.setReadState(1);
                            result.mMessageInfo.setVoiceReadState(1);
                            // Type 3 carries a voice body. The caller's voice file is renamed, in
                            // its own directory, to the MD5 of the voice URL the server returned;
                            // rec.amr becomes a 32-character hex name with no extension.
                            if(result.mMessageInfo.getMessageType() == 3){
                                File file = new File(info.getVoiceMessageBody().getVoiceUrl());
                                reNameFile(file, generator(result.mMessageInfo.getVoiceMessageBody().getVoiceUrl()));
                            } else if(result.mMessageInfo.getMessageType() == 9){
                                // Type 9 carries a file body. The server result gets the caller's
                                // file URL copied back, so the stored message keeps the URL the
                                // caller supplied.
                                result.mMessageInfo.getFileMessageBody().setFileUrl(info.getFileMessageBody().getFileUrl());
                            }
                            // The server's version is stored and then reported, so doComplete
                            // receives the result object, not the original info.
                            updateMessage(result.mMessageInfo);
                            if (listener != null) {
                                listener.doComplete(result.mMessageInfo);
                            }
                        } else {
                            // Server error text and its code are forwarded only when the text is
                            // non-empty. Otherwise, and also for a null result, the generic code
                            // 100009 is reported.
                            if (result != null && result.mState != null && !TextUtils.isEmpty(result.mState.errorMsg)) {
                                tcError.errorCode = result.mState.code;
                                tcError.errorMessage = result.mState.errorMsg;
                            } else {
                                tcError.errorCode = 100009;
                                tcError.errorMessage ="消息发送失败";
                            }
                            // Every failure path resets the original object to state 0 and saves
                            // it, so the stored message no longer shows state 2.
                            info.setSendState(0);
                            TCChatManager.getInstance().updateMessageSendState(info);
                            if (listener != null) {
                                listener.onError(info, tcError);
                            }
                        }
                    } catch (ThinkchatException e) {
                        e.printStackTrace();
                        // Any ThinkchatException from the request is reported as 1000010 with a
                        // timeout message, whatever its actual cause.
                        tcError.errorCode = 1000010;
                        tcError.errorMessage ="网络连接超时";
                        info.setSendState(0);
                        TCChatManager.getInstance().updateMessageSendState(info);
                        if (listener != null) {
                            listener.onError(info, tcError);
                        }
                    }
                }else{
                    tcError.errorCode = 1000011;
                    tcError.errorMessage ="网络连接错误";
                    info.setSendState(0);
                    TCChatManager.getInstance().updateMessageSendState(info);
                    if (listener != null) {
                        listener.onError(info, tcError);
                    }
                }

            }
        }.start();
    }

    /**
     * 创建群聊
     */
    public void createGroup(final String groupName, final String groupDesc,
                          final String groupLogo, final HashMap<String, String> extendMap,
                          final TCBaseListener listener) {
        // Same pattern as every network call below: this code reports only the no-network and
        // exception failures, so any success callback reaches the listener from mThinksdkInfo.
        new Thread() {
            @Override
            public void run() {
                TCError tcError = new TCError();
                if (verifyNetwork(mContext)) {
                    try {
                        // Passes groupLogo before groupDesc, the reverse of this method's own
                        // parameter order; keep them straight when changing either signature.
                        mThinksdkInfo.createGroup(groupName, groupLogo,
                                groupDesc, extendMap, listener);
                    } catch (ThinkchatException e) {
                        e.printStackTrace();
                        tcError.errorCode = 1000010;
                        tcError.errorMessage ="网络连接超时";
                        if (listener != null) {
                            listener.onError(tcError);
                        }
                    }
                } else {
                    tcError.errorCode = 1000011;
                    tcError.errorMessage ="网络连接错误";
                    if (listener != null) {
                        listener.onError(tcError);
                    }
                }
            }
        }.start();
    }

    /**
     *  获取我的群列表
     */
    public void getGroupList(final TCGroupListListener listener) {
        // The group list itself is delivered to the listener by mThinksdkInfo; only failures are
        // reported here.
        new Thread() {
            @Override
            public void run() {
                TCError tcError = new TCError();
                if (verifyNetwork(mContext)) {
                    try {
                        mThinksdkInfo.getGroupList(listener);
                    } catch (ThinkchatException e) {
                        e.printStackTrace();
                        tcError.errorCode = 1000010;
                        tcError.errorMessage ="网络连接超时";
                        if (listener != null) {
                            listener.onError(tcError);
                        }
                    }
                } else {
                    tcError.errorCode = 1000011;
                    tcError.errorMessage ="网络连接错误";
                    if (listener != null) {
                        listener.onError(tcError);
                    }
                }
            }
        }.start();
    }

    /**
     *  获取群详情
     */
    public void getTCGroupDetail(final String groupid, final TCGroupDetailListener listener) {
        // groupid is forwarded unchanged; the detail reaches TCGroupDetailListener from
        // mThinksdkInfo.
        new Thread() {
            @Override
            public void run() {
                TCError tcError = new TCError();
                if (verifyNetwork(mContext)) {
                    try {
                        mThinksdkInfo.getGroupDetail(groupid, listener);
                    } catch (ThinkchatException e) {
                        e.printStackTrace();
                        tcError.errorCode = 1000010;
                        tcError.errorMessage ="网络连接超时";
                        if (listener != null) {
                            listener.onError(tcError);
                        }
                    }
                } else {
                    tcError.errorCode = 1000011;
                    tcError.errorMessage ="网络连接错误";
                    if (listener != null) {
                        listener.onError(tcError);
                    }
                }
            }
        }.start();
    }

    /**
     *  编辑群聊
     */
    public void editGroup(final String groupId, final String groupName,
                        final String groupLogo, final String groupDes,
                        final HashMap<String, String> extendMap,
                        final TCBaseListener listener) {
        // Arguments reach the callee in this method's own order: id, name, logo, description,
        // extend map.
        new Thread() {
            @Override
            public void run() {
                TCError tcError = new TCError();
                if (verifyNetwork(mContext)) {
                    try {
                        // Unlike createGroup, no reordering happens here, so logo still comes
                        // before description.
                        mThinksdkInfo.editGroup(groupId, groupName,
                                groupLogo, groupDes, extendMap, listener);
                    } catch (ThinkchatException e) {
                        e.printStackTrace();
                        tcError.errorCode = 1000010;
                        tcError.errorMessage ="网络连接超时";
                        if (listener != null) {
                            listener.onError(tcError);
                        }
                    }
                } else {
                    tcError.errorCode = 1000011;
                    tcError.errorMessage ="网络连接错误";
                    if (listener != null) {
                        listener.onError(tcError);
                    }
                }
            }
        }.start();
    }

    /**
     *  搜索群聊
     */
    public void searchGroup(final String keyword, final int page,
                         final TCGroupListListener listener) {
        // page is forwarded unchanged to the search request together with the keyword.
        new Thread() {
            @Override
            public void run() {
                TCError tcError = new TCError();
                if (verifyNetwork(mContext)) {
                    try {
                        mThinksdkInfo.searchGroup(keyword, page, listener);
                    } catch (ThinkchatException e) {
                        e.printStackTrace();
                        tcError.errorCode = 1000010;
                        tcError.errorMessage ="网络连接超时";
                        if (listener != null) {
                            listener.onError(tcError);
                        }
                    }
                } else {
                    tcError.errorCode = 1000011;
                    tcError.errorMessage ="网络连接错误";
                    if (listener != null) {
                        listener.onError(tcError);
                    }
                }
            }
        }.start();
    }

    /**
     *  申请加入群聊
     */
    public void applyAddGroup(final String groupid,
                           final TCBaseListener listener) {
        // Only the group id is sent; the join request is made for the logged-in account on the
        // server side of mThinksdkInfo.
        new Thread() {
            @Override
            public void run() {
                TCError tcError = new TCError();
                if (verifyNetwork(mContext)) {
                    try {
                        mThinksdkInfo.applyAddGroup(groupid, listener);
                    } catch (ThinkchatException e) {
                        e.printStackTrace();
                        tcError.errorCode = 1000010;
                        tcError.errorMessage ="网络连接超时";
                        if (listener != null) {
                            listener.onError(tcError);
                        }
                    }
                } else {
                    tcError.errorCode = 1000011;
                    tcError.errorMessage ="网络连接错误";
                    if (listener != null) {
                        listener.onError(tcError);
                    }
                }
            }
        }.start();
    }

    /**
     *  同意加入群聊
     */
    public void agreeAddGroup(final String groupid, final String fuid,
                            final TCBaseListener listener) {
        // groupid and fuid are forwarded to agreeAddGroup exactly as given.
        new Thread() {
            @Override
            public void run() {
                TCError tcError = new TCError();
                if (verifyNetwork(mContext)) {
                    try {
                        mThinksdkInfo.agreeAddGroup(groupid, fuid, listener);
                    } catch (ThinkchatException e) {
                        e.printStackTrace();
                        tcError.errorCode = 1000010;
                        tcError.errorMessage ="网络连接超时";
                        if (listener != null) {
                            listener.onError(tcError);
                        }
                    }
                } else {
                    tcError.errorCode = 1000011;
                    tcError.errorMessage ="网络连接错误";
                    if (listener != null) {
                        listener.onError(tcError);
                    }
                }
            }
        }.start();
    }

    /**
     *  拒绝加入群聊
     */
    public void refuseAddGroup(final String groupid, final String fuid,
                             final TCBaseListener listener) {
        // Mirrors agreeAddGroup with the same arguments but calls refuseAddGroup.
        new Thread() {
            @Override
            public void run() {
                TCError tcError = new TCError();
                if (verifyNetwork(mContext)) {
                    try {
                        mThinksdkInfo.refuseAddGroup(groupid, fuid, listener);
                    } catch (ThinkchatException e) {
                        e.printStackTrace();
                        tcError.errorCode = 1000010;
                        tcError.errorMessage ="网络连接超时";
                        if (listener != null) {
                            listener.onError(tcError);
                        }
                    }
                } else {
                    tcError.errorCode = 1000011;
                    tcError.errorMessage ="网络连接错误";
                    if (listener != null) {
                        listener.onError(tcError);
                    }
                }
            }
        }.start();
    }

    /**
     *  邀请好友加入群聊
     */
    public void inviteAddGroup(final String groupid, final String fuid,
                             final TCBaseListener listener) {
        // groupid and fuid are forwarded unchanged to inviteAddGroup.
        new Thread() {
            @Override
            public void run() {
                TCError tcError = new TCError();
                if (verifyNetwork(mContext)) {
                    try {
                        mThinksdkInfo.inviteAddGroup(groupid, fuid, listener);
                    } catch (ThinkchatException e) {
                        e.printStackTrace();
                        tcError.errorCode = 1000010;
                        tcError.errorMessage ="网络连接超时";
                        if (listener != null) {
                            listener.onError(tcError);
                        }
                    }
                } else {
                    tcError.errorCode = 1000011;
                    tcError.errorMessage ="网络连接错误";
                    if (listener != null) {
                        listener.onError(tcError);
                    }
                }
            }
        }.start();
    }

    /**
     *  同意群聊邀请
     */
    public void agreeGroupInvite(final String groupid, final String token,
                               final TCBaseListener listener) {
        // token is forwarded unchanged to agreeInvite together with the group id.
        new Thread() {
            @Override
            public void run() {
                TCError tcError = new TCError();
                if (verifyNetwork(mContext)) {
                    try {
                        mThinksdkInfo.agreeInvite(groupid, token, listener);
                    } catch (ThinkchatException e) {
                        e.printStackTrace();
                        tcError.errorCode = 1000010;
                        tcError.errorMessage ="网络连接超时";
                        if (listener != null) {
                            listener.onError(tcError);
                        }
                    }
                } else {
                    tcError.errorCode = 1000011;
                    tcError.errorMessage ="网络连接错误";
                    if (listener != null) {
                        listener.onError(tcError);
                    }
                }
            }
        }.start();
    }

    /**
     *  拒绝群聊邀请
     */
    public void refuseGroupInvite(final String groupid, final String token,
                                final TCBaseListener listener) {
        // Mirrors agreeGroupInvite but calls refuseInvite with the same group id and token.
        new Thread() {
            @Override
            public void run() {
                TCError tcError = new TCError();
                if (verifyNetwork(mContext)) {
                    try {
                        mThinksdkInfo.refuseInvite(groupid, token, listener);
                    } catch (ThinkchatException e) {
                        e.printStackTrace();
                        tcError.errorCode = 1000010;
                        tcError.errorMessage ="网络连接超时";
                        if (listener != null) {
                            listener.onError(tcError);
                        }
                    }
                } else {
                    tcError.errorCode = 1000011;
                    tcError.errorMessage ="网络连接错误";
                    if (listener != null) {
                        listener.onError(tcError);
                    }
                }
            }
        }.start();
    }

    /**
     *  退出群聊
     */
    public void exitGroup(final String groupid, final TCBaseListener listener) {
        // Local group and session rows are not changed here; deleteGroupFromTable and
        // deleteSessionAll handle local data separately.
        new Thread() {
            @Override
            public void run() {
                TCError tcError = new TCError();
                if (verifyNetwork(mContext)) {
                    try {
                        mThinksdkInfo.exitGroup(groupid, listener);
                    } catch (ThinkchatException e) {
                        e.printStackTrace();
                        tcError.errorCode = 1000010;
                        tcError.errorMessage ="网络连接超时";
                        if (listener != null) {
                            listener.onError(tcError);
                        }
                    }
                } else {
                    tcError.errorCode = 1000011;
                    tcError.errorMessage ="网络连接错误";
                    if (listener != null) {
                        listener.onError(tcError);
                    }
                }
            }
        }.start();
    }

    /**
     *  解散群聊
     */
    public void deleteGroup(final String groupid, final TCBaseListener listener) {
        // Like exitGroup, this only makes the remote call; stored groups and sessions are left as
        // they are.
        new Thread() {
            @Override
            public void run() {
                TCError tcError = new TCError();
                if (verifyNetwork(mContext)) {
                    try {
                        mThinksdkInfo.deleteGroup(groupid, listener);
                    } catch (ThinkchatException e) {
                        e.printStackTrace();
                        tcError.errorCode = 1000010;
                        tcError.errorMessage ="网络连接超时";
                        if (listener != null) {
                            listener.onError(tcError);
                        }
                    }
                } else {
                    tcError.errorCode = 1000011;
                    tcError.errorMessage ="网络连接错误";
                    if (listener != null) {
                        listener.onError(tcError);
                    }
                }
            }
        }.start();
    }

    /**
     *  获取群成员
     */
    public void getGroupMenberList(final String groupid, final int page,
                                final TCMenberListListener listener) {
        // page is forwarded unchanged; the member list reaches TCMenberListListener from
        // mThinksdkInfo.
        new Thread() {
            @Override
            public void run() {
                TCError tcError = new TCError();
                if (verifyNetwork(mContext)) {
                    try {
                        mThinksdkInfo.getMenberList(groupid, page, listener);
                    } catch (ThinkchatException e) {
                        e.printStackTrace();
                        tcError.errorCode = 1000010;
                        tcError.errorMessage ="网络连接超时";
                        if (listener != null) {
                            listener.onError(tcError);
                        }
                    }
                } else {
                    tcError.errorCode = 1000011;
                    tcError.errorMessage ="网络连接错误";
                    if (listener != null) {
                        listener.onError(tcError);
                    }
                }
            }
        }.start();
    }

    /**
     *  踢出群成员
     */
    public void kickGroupMenber(final String groupid, final String fuid,
                               final TCBaseListener listener) {
        // groupid and fuid are forwarded unchanged to kickGroupMenber.
        new Thread() {
            @Override
            public void run() {
                TCError tcError = new TCError();
                if (verifyNetwork(mContext)) {
                    try {
                        mThinksdkInfo.kickGroupMenber(groupid, fuid, listener);
                    } catch (ThinkchatException e) {
                        e.printStackTrace();
                        tcError.errorCode = 1000010;
                        tcError.errorMessage ="网络连接超时";
                        if (listener != null) {
                            listener.onError(tcError);
                        }
                    }
                } else {
                    tcError.errorCode = 1000011;
                    tcError.errorMessage ="网络连接错误";
                    if (listener != null) {
                        listener.onError(tcError);
                    }
                }
            }
        }.start();
    }

    /**
     *  设置消息免打扰
     */
    public void setGroupMsgType(final String groupid, final String getmsg,
                             final TCBaseListener listener) {
        // getmsg is sent as a string. The locally stored setting is changed separately, through
        // updateGroupGetMsg.
        new Thread() {
            @Override
            public void run() {
                TCError tcError = new TCError();
                if (verifyNetwork(mContext)) {
                    try {
                        mThinksdkInfo.setMsgType(groupid, getmsg, listener);
                    } catch (ThinkchatException e) {
                        e.printStackTrace();
                        tcError.errorCode = 1000010;
                        tcError.errorMessage ="网络连接超时";
                        if (listener != null) {
                            listener.onError(tcError);
                        }
                    }
                } else {
                    tcError.errorCode = 1000011;
                    tcError.errorMessage ="网络连接错误";
                    if (listener != null) {
                        listener.onError(tcError);
                    }
                }
            }
        }.start();
    }

    /**
     * 插入群
     * @param mList
     */
    public void insertGroupList(final List<TCGroup> mList, final int type) {
        // Runs synchronously on the caller's thread, unlike the network methods. type selects
        // which group list the rows belong to, in the same way as the 200 and 300 passed by the
        // methods below.
        TCDBHelper dbHelper = TCDBHelper.getInstance(mContext);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        TCGroupTable mGroupTable = new TCGroupTable(db);
        mGroupTable.insert(mList, type);
    }

    /**
     * 单条插入群列表
     * @param info
     * @param type
     */
    public void insertGroup(final TCGroup info, final int type) {
        // Single-row version of insertGroupList with the same meaning of type.
        TCDBHelper dbHelper = TCDBHelper.getInstance(mContext);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        TCGroupTable mGroupTable = new TCGroupTable(db);
        mGroupTable.insert(info, type);
    }

    /**
     * 获取群列表
     * @return
     */
    public List<TCGroup> queryGroupList(int type) {
        // Returns the groups stored under the given type, such as 200 or 300 as used by the upsert
        // methods below.
        TCDBHelper dbHelper = TCDBHelper.getInstance(mContext);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        TCGroupTable mGroupTable = new TCGroupTable(db);
        return mGroupTable.queryList(type);
    }

    /**
     * 删除群
     * @param groupid
     * @param type
     */
    public void deleteGroupFromTable(String groupid, int type) {
        // Removes the row matching both group id and type, so the same id stored under another
        // type is kept.
        TCDBHelper dbHelper = TCDBHelper.getInstance(mContext);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        TCGroupTable mGroupTable = new TCGroupTable(db);
        mGroupTable.deleteGroup(groupid, type);
    }

    /**
     * 更新群默认消息状态
     * @param info
     */
    public void updateGroupGetMsg(TCGroup info) {
        // Upsert under group type 200: a missing row is inserted whole from info; otherwise only
        // its message setting is updated.
        TCDBHelper dbHelper = TCDBHelper.getInstance(mContext);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        TCGroupTable mGroupTable = new TCGroupTable(db);
        TCGroup group = mGroupTable.query(info.getGroupID(),
                200);

        if (group == null) {
            mGroupTable.insert(info, 200);
        } else {
            mGroupTable.updateGroupGetMsg(info,
                    200);
        }
    }

    /**
     * 根据群ID查群
     * @param groupId
     * @param type
     * @return
     */
    public TCGroup queryGroupByID(String groupId, int type) {
        // Reads through a writable database; the row must match both id and type.
        TCDBHelper dbHelper = TCDBHelper.getInstance(mContext);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        TCGroupTable mGroupTable = new TCGroupTable(db);
        return mGroupTable.query(groupId, type);
    }

    /**
     * 创建临时群
     * @param name
     * @param uids
     * @param listener
     */
    public void createTempChat(final String name, final String uids,
                               final TCGroupDetailListener listener) {
        // The outer thread only starts an inner thread that does the work. The request still runs
        // off the caller's thread and reports the same errors as the single-thread methods.
        new Thread() {
            @Override
            public void run() {
                new Thread() {
                    @Override
                    public void run() {
                        TCError tcError = new TCError();
                        if (verifyNetwork(mContext)) {
                            try {
                                // uids is one string passed through as given; its format is left
                                // to the callee.
                                mThinksdkInfo.createTempChat(name, uids,
                                        listener);
                            } catch (ThinkchatException e) {
                                e.printStackTrace();
                                tcError.errorCode = 1000010;
                                tcError.errorMessage ="网络连接超时";
                                if (listener != null) {
                                    listener.onError(tcError);
                                }
                            }
                        } else {
                            tcError.errorCode = 1000011;
                            tcError.errorMessage ="网络连接错误";
                            if (listener != null) {
                                listener.onError(tcError);
                            }
                        }
                    }
                }.start();
            }
        }.start();
    }

    /**
     * 添加成员到临时群
     * @param id
     * @param uids
     * @param listener
     */
    public void addPersonToTempChat(final String id,
                                    final String uids, final TCBaseListener listener) {
        // Same two-level thread start as createTempChat; id and uids are forwarded unchanged.
        new Thread() {
            @Override
            public void run() {
                new Thread() {
                    @Override
                    public void run() {
                        TCError tcError = new TCError();
                        if (verifyNetwork(mContext)) {
                            try {
                                mThinksdkInfo.addPersonToTempChat(id, uids,
                                        listener);
                            } catch (ThinkchatException e) {
                                e.printStackTrace();
                                tcError.errorCode = 1000010;
                                tcError.errorMessage ="网络连接超时";
                                if (listener != null) {
                                    listener.onError(tcError);
                                }
                            }
                        } else {
                            tcError.errorCode = 1000011;
                            tcError.errorMessage ="网络连接错误";
                            if (listener != null) {
                                listener.onError(tcError);
                            }
                        }
                    }
                }.start();
            }
        }.start();
    }

    /**
     * 获取临时群详情
     * @param id
     * @param listener
     */
    public void getTemChatDetail(final String id,
                                 final TCGroupDetailListener listener) {
        // Same two-level thread start; the detail reaches TCGroupDetailListener from
        // mThinksdkInfo.
        new Thread() {
            @Override
            public void run() {
                new Thread() {
                    @Override
                    public void run() {
                        TCError tcError = new TCError();
                        if (verifyNetwork(mContext)) {
                            try {
                                mThinksdkInfo.getTempChatDetail(id, listener);
                            } catch (ThinkchatException e) {
                                e.printStackTrace();
                                tcError.errorCode = 1000010;
                                tcError.errorMessage ="网络连接超时";
                                if (listener != null) {
                                    listener.onError(tcError);
                                }
                            }
                        } else {
                            tcError.errorCode = 1000011;
                            tcError.errorMessage ="网络连接错误";
                            if (listener != null) {
                                listener.onError(tcError);
                            }
                        }
                    }
                }.start();
            }
        }.start();
    }

    /**
     * 临时群踢人
     * @param id
     * @param fuid
     * @param listener
     */
    public void kickTempChatMenber(final String id, final String fuid,
                                   final TCBaseListener listener) {
        // Unlike the three methods above, this one uses a single worker thread; id and fuid go to
        // kickPersonFromTempChat.
        new Thread() {
            @Override
            public void run() {
                TCError tcError = new TCError();
                if (verifyNetwork(mContext)) {
                    try {
                        mThinksdkInfo.kickPersonFromTempChat(id, fuid, listener);
                    } catch (ThinkchatException e) {
                        e.printStackTrace();
                        tcError.errorCode = 1000010;
                        tcError.errorMessage ="网络连接超时";
                        if (listener != null) {
                            listener.onError(tcError);
                        }
                    }
                } else {
                    tcError.errorCode = 1000011;
                    tcError.errorMessage ="网络连接错误";
                    if (listener != null) {
                        listener.onError(tcError);
                    }
                }
            }
        }.start();
    }

    /**
     * 退出临时群
     */
    public void exitTempChat(final String id, final TCBaseListener listener) {
        // Only the remote call is made; locally stored rows under type 300 are not touched here.
        new Thread() {
            @Override
            public void run() {
                TCError tcError = new TCError();
                if (verifyNetwork(mContext)) {
                    try {
                        mThinksdkInfo.exitTempChat(id, listener);
                    } catch (ThinkchatException e) {
                        e.printStackTrace();
                        tcError.errorCode = 1000010;
                        tcError.errorMessage ="网络连接超时";
                        if (listener != null) {
                            listener.onError(tcError);
                        }
                    }
                } else {
                    tcError.errorCode = 1000011;
                    tcError.errorMessage ="网络连接错误";
                    if (listener != null) {
                        listener.onError(tcError);
                    }
                }
            }
        }.start();
    }

    /**
     * 创建者编辑临时群名称
     */
    public void editTempChat(final String id, final String name,
                            final TCBaseListener listener) {
        // id and the new name are forwarded unchanged; the local name is updated separately by
        // updateTempChatName.
        new Thread() {
            @Override
            public void run() {
                TCError tcError = new TCError();
                if (verifyNetwork(mContext)) {
                    try {
                        mThinksdkInfo.editTempChat(id, name, listener);
                    } catch (ThinkchatException e) {
                        e.printStackTrace();
                        tcError.errorCode = 1000010;
                        tcError.errorMessage ="网络连接超时";
                        if (listener != null) {
                            listener.onError(tcError);
                        }
                    }
                } else {
                    tcError.errorCode = 1000011;
                    tcError.errorMessage ="网络连接错误";
                    if (listener != null) {
                        listener.onError(tcError);
                    }
                }
            }
        }.start();
    }

    /**
     * 设置临时群消息免打扰
     */
    public void setTempChatMsgType(final String id, final String getmsg,
                               final TCBaseListener listener) {
        // getmsg is sent as a string; the local copy is changed by updateTempChatGetMsg.
        new Thread() {
            @Override
            public void run() {
                TCError tcError = new TCError();
                if (verifyNetwork(mContext)) {
                    try {
                        mThinksdkInfo.setTempChatMsgType(id, getmsg, listener);
                    } catch (ThinkchatException e) {
                        e.printStackTrace();
                        tcError.errorCode = 1000010;
                        tcError.errorMessage ="网络连接超时";
                        if (listener != null) {
                            listener.onError(tcError);
                        }
                    }
                } else {
                    tcError.errorCode = 1000011;
                    tcError.errorMessage ="网络连接错误";
                    if (listener != null) {
                        listener.onError(tcError);
                    }
                }
            }
        }.start();
    }

    /**
     * 删除临时群
     */
    public void deleteTempChat(final String id, final TCBaseListener listener) {
        // Only the remote call is made; stored temp-chat and session rows stay until removed by
        // the local methods.
        new Thread() {
            @Override
            public void run() {
                TCError tcError = new TCError();
                if (verifyNetwork(mContext)) {
                    try {
                        mThinksdkInfo.deleteTempChat(id, listener);
                    } catch (ThinkchatException e) {
                        e.printStackTrace();
                        tcError.errorCode = 1000010;
                        tcError.errorMessage ="网络连接超时";
                        if (listener != null) {
                            listener.onError(tcError);
                        }
                    }
                } else {
                    tcError.errorCode = 1000011;
                    tcError.errorMessage ="网络连接错误";
                    if (listener != null) {
                        listener.onError(tcError);
                    }
                }
            }
        }.start();
    }

    /**
     * 更新临时默认消息获取状态
     * @param info
     */
    public void updateTempChatGetMsg(TCGroup info) {
        // Same upsert as updateGroupGetMsg, but under type 300.
        TCDBHelper dbHelper = TCDBHelper.getInstance(mContext);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        TCGroupTable mGroupTable = new TCGroupTable(db);
        TCGroup group = mGroupTable.query(info.getGroupID(),
                300);

        if (group == null) {
            mGroupTable.insert(info, 300);
        } else {
            mGroupTable.updateGroupGetMsg(info,
                    300);
        }
    }

    /**
     * 临时群名称改变
     * @param info
     */
    public void updateTempChatName(TCGroup info) {
        // Keeps the temp group row and its session in step: the group id also serves as the
        // session key under chat type 300.
        TCDBHelper dbHelper = TCDBHelper.getInstance(mContext);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        TCGroupTable mGroupTable = new TCGroupTable(db);
        TCSessionTable table = new TCSessionTable(db);
        TCGroup group = mGroupTable.query(info.getGroupID(),
                300);

        // An existing row gets only its name changed; a missing row is inserted whole from info.
        if (group != null) {
            mGroupTable.updateGroupName(info, 300);
        } else {
            mGroupTable.insert(info, 300);
        }
        TCSession vo = table.query(info.getGroupID(),
                300);
        // No session is created when none exists; only an existing one is renamed, and that update
        // is keyed by chat type 300.
        if (vo != null) {
            vo.setSessionName(info.getGroupName());
            table.update(vo, 300);
        }
    }

    /**
     * 设置密码
     * @param pwd
     */
    public void setXmppPwd(String pwd) {
        // Does nothing before loginXmpp has created a manager.
        if (mXmppManager != null) {
            mXmppManager.setPassword(pwd);
        }

    }

    /**
     * 断开xmpp
     */
    public void logoutXmpp() {
        // Only the connection is told to disconnect; mXmppManager and the login uid stay in place.
        if (mXmppManager != null) {
            mXmppManager.disconnect();
        }
    }

    /**
     * 下载文件
     */
    public void downloadFile(final String url, final String destfilePath,
                          final FileDownloadListener listener) {
        // There is no network check first, unlike the other background calls. Any exception from
        // the download, not only ThinkchatException, is turned into code 1000012.
        new Thread() {
            @Override
            public void run() {
                try {
                    SocketHttpRequester.downloadFile(mContext, url,
                            destfilePath, listener);
                } catch (Exception e) {
                    TCError error = new TCError();
                    error.errorCode = 1000012;
                    error.errorMessage = "文件下载失败";
                    // listener must be non-null, since onError is called on it without a check.
                    listener.onError(error);
                }
            }
        }.start();
    }

}
