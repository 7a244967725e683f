/*
 * Models one chat message: it builds the message from JSON, either raw text or an already parsed
 * JSONObject, and then serves it to the IMUI message list through the IMessage methods at the end.
 * Both parsing constructors first reset every field to empty defaults. They then read the header
 * (ids, tag, names, heads), three optional extension objects that are kept both as JSON text and
 * as a string map, the time and the numeric type. Last, they build the typed body chosen by
 * "typefile", plus an image body used as a thumbnail. A JSONException stops parsing where it
 * happens, so fields read before it keep their values and the rest keep their defaults. Equality
 * and hashing use only the tag, and the IMessage adapters turn the numeric type and send state
 * into the UI library's values.
 */
package com.cynora.thinkchatsdk.entity;

import android.text.TextUtils;

import cn.jiguang.imui.commons.models.IMessage;
import cn.jiguang.imui.commons.models.IUser;

import com.blankj.utilcode.util.TimeUtils;
import com.talritro.entity.User;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息entity
 */
public class TCMessage extends TCSNSMessage implements IMessage {

    private static final long serialVersionUID = -4274108350647182194L;
    public boolean mIsLazyLoad;
    public String errorMsg;

    /**
     * Each extension is kept twice, as JSON text and as a flat string map. The parsers keep the
     * two in step by setting the text to "" whenever the map ends up empty.
     */
    private String mFromExtend, mToExtend, mMsgExtend;
    private HashMap<String, String> mFromExtendMap, mToExtendMap, mMsgExtendMap;

    /**
     * Every constructor starts these at "", so the getters return empty strings rather than null
     * until a value is parsed or set.
     */
    private String id, tag, toId, fromId, mFromName, mFromHead, mToName, mToHead;
    /**
     * msgType holds the "typefile" number: 1, 21 and 22 build a text body, 2 an image, 3 a voice,
     * 4 a location, 9 a file and 6 a video; any other value builds no typed body. getMessageStatus
     * turns sendState into a UI status.
     */
    private int msgType, mChatType, sendState, readState, isReadVoice, auto_id;
    /**
     * Time in milliseconds. The no-argument constructor sets it to the current time, but the
     * parsing constructors leave it at 0 when "time" is absent.
     */
    private long time;
    /**
     * Parsing never sets isShowTime; it stays false until setShowTime is called.
     */
    private boolean isShowTime, isNearby;
    private String token;

    /**
     * Parsing fills the body that matches msgType and leaves the others null. The one exception is
     * an "image" object, which can also fill mImageMessageBody for other types. Callers read the
     * body through the getter that matches the type.
     */
    private TextMessageBody mTextMessageBody;
    private LocationMessageBody mLocationMessageBody;
    private VoiceMessageBody mVoiceMessageBody;
    private ImageMessageBody mImageMessageBody;
    private FileMessageBody mFileMessageBody;
    private VideoMessageBody mVideoMessageBody;

    /**
     * Creates a message with empty strings, empty maps and zero states, stamped with the current
     * time. Ids, type and body are then filled through the setters or addBody.
     */
    public TCMessage() {
        id = "";
        tag = "";
        toId = "";
        fromId = "";
        sendState = 0;
        readState = 0;
        isReadVoice = 0;
        mFromName = "";
        mFromHead = "";
        mToName = "";
        mToHead = "";
        mFromExtend = "";//扩展字段
        mToExtend = "";
        mMsgExtend = "";
        mFromExtendMap = new HashMap<>();
        mToExtendMap = new HashMap<>();
        mMsgExtendMap = new HashMap<>();
        token = "";
        isNearby = false;
        time = System.currentTimeMillis();
    }

    /**
     * Parses a message from JSON text. Every field is reset first, so even a partial parse leaves
     * non-null strings and maps behind.
     */
    public TCMessage(String str) {
        JSONObject js;
        id = "";
        tag = "";
        toId = "";
        fromId = "";
        sendState = 0;
        readState = 0;
        isReadVoice = 0;
        mFromName = "";
        mFromHead = "";
        mToName = "";
        mToHead = "";
        mFromExtend = "";//扩展字段
        mToExtend = "";
        mMsgExtend = "";
        mFromExtendMap = new HashMap<>();
        mToExtendMap = new HashMap<>();
        mMsgExtendMap = new HashMap<>();
        token = "";
        isNearby = false;
        // Every JSONException below is caught at the end, including one from malformed text on the
        // first line. The constructor then returns a partly filled message instead of throwing.
        try {
            js = new JSONObject(str);
            if (!js.isNull("id"))
                id = js.getString("id");
            if (!js.isNull("tag"))
                tag = js.getString("tag");
            if (!js.isNull("typechat"))
                mChatType = js.getInt("typechat");

            // "fromid" and "toid" are required because getString throws on a missing key. The
            // other header keys in this constructor are optional.
            fromId = js.getString("fromid");
            toId = js.getString("toid");
            if (!js.isNull("fromname"))
                mFromName = js.getString("fromname");
            if (!js.isNull("fromhead")) {
                mFromHead = js.getString("fromhead");
            }

            if (!js.isNull("toname"))
                mToName = js.getString("toname");
            if (!js.isNull("tohead"))
                mToHead = js.getString("tohead");

            // Only a JSON object value is used. A string or array under "fromextend" is ignored
            // and mFromExtend stays "". Each value is read with getString, so a nested object is
            // stored as its JSON text.
            if (!js.isNull("fromextend")) {
                Object obj = js.get("fromextend");

                if (obj instanceof JSONObject) {
                    JSONObject array = (JSONObject) obj;
                    // The text is rebuilt from the parsed object, so its key order and spacing may
                    // differ from the input.
                    mFromExtend = array.toString();
                    if (array != null) {
                        Iterator it = array.keys();
                        while (it.hasNext()) {
                            String key = (String) it.next();
                            String value = array.getString(key);
                            mFromExtendMap.put(key, value);
                        }
                    }
                    // An object with no keys, such as {}, becomes "", so an empty extension reads
                    // the same as an absent one.
                    if (mFromExtendMap.isEmpty()) {
                        mFromExtend = "";
                    }
                }
            }
            if (!js.isNull("toextend")) {
                Object obj = js.get("toextend");

                if (obj instanceof JSONObject) {
                    JSONObject array = (JSONObject) obj;
                    mToExtend = array.toString();
                    if (array != null) {
                        Iterator it = array.keys();
                        while (it.hasNext()) {
                            String key = (String) it.next();
                            String value = array.getString(key);
                            mToExtendMap.put(key, value);
                        }
                    }
                    if (mToExtendMap.isEmpty()) {
                        mToExtend = "";
                    }
                }
            }
            // "extend" is read as text and then parsed again. This works whether the value is a
            // nested object or a string that holds an object. The values "", "[]" and "{}" are
            // skipped. Any other text that is not a JSON object throws, and that ends parsing
            // before the time, type and body are read.
            if (!js.isNull("extend")) {
                String extend = js.getString("extend");
                if (!TextUtils.isEmpty(extend) && !extend.equals("") && !extend.equals("[]") && !extend.equals("{}")) {
                    JSONObject arr = new JSONObject(extend);

                    // The input text is stored as it is, not rebuilt, so the original formatting
                    // is kept.
                    mMsgExtend = extend;
                    Iterator it = arr.keys();
                    while (it.hasNext()) {
                        String key = (String) it.next();
                        String value = arr.getString(key);
                        mMsgExtendMap.put(key, value);
                    }
                    // Reached when the text is an object with no keys that is not exactly "{}",
                    // such as "{ }"; it still ends as "".
                    if (mMsgExtendMap.isEmpty()) {
                        mMsgExtend = "";
                    }

                }
            }

            // Both "time" and "typefile" are optional. With no "typefile", msgType stays 0 and no
            // typed body is built.
            if (!js.isNull("time"))
                time = js.getLong("time");
            if (!js.isNull("typefile"))
                msgType = js.getInt("typefile");

            // bmap and bodyextend hold the body's own extension and are handed to whichever body
            // is built below. The same map instance is shared when more than one body receives it.
            HashMap<String, String> bmap = new HashMap<String, String>();
            String bodyextend = "";
            if (!js.isNull("bodyextend")) {
                bodyextend = js.getString("bodyextend");
                Object obj = js.get("bodyextend");
                if (obj instanceof JSONObject) {
                    JSONObject array = (JSONObject) obj;
                    if (array != null) {

                        Iterator it = array.keys();
                        while (it.hasNext()) {
                            String key = (String) it.next();
                            String value = array.getString(key);
                            bmap.put(key, value);
                        }
                    }
                }
            }
            // Any bodyextend that is a string, an array or an empty object ends as "" here, so a
            // body only carries text when it matches a non-empty map.
            if (bmap.isEmpty()) bodyextend = "";

            // Text types require "content". If it is missing, the exception ends parsing and
            // mTextMessageBody stays null.
            if (msgType == 1 || msgType == 21 || msgType == 22) {//文字
                String content = js.getString("content");

                mTextMessageBody = new TextMessageBody(content);
                mTextMessageBody.setExtendStr(bodyextend);
                mTextMessageBody.setExtendMap(bmap);
            } else if (msgType == 3) {//语音
                if (!js.isNull("voice")) {
                    Object obj = js.get("voice");

                    if (obj instanceof JSONObject) {
                        JSONObject array = (JSONObject) obj;
                        // The duration defaults to 0 and the URL to "" when absent. A "voice"
                        // value that is not an object leaves mVoiceMessageBody null.
                        int length = 0;
                        if (!array.isNull("time"))
                            length = array.getInt("time");
                        String bPath = "";
                        if (!array.isNull("url"))
                            bPath = array.getString("url");

                        mVoiceMessageBody = new VoiceMessageBody(bPath, length);
                        mVoiceMessageBody.setExtendStr(bodyextend);
                        mVoiceMessageBody.setExtendMap(bmap);
                    }
                }
            } else if (msgType == 2) {//图片
                // The body is built only when "image" is an object. The small and large URLs
                // default to "".
                if (!js.isNull("image")) {
                    Object obj = js.get("image");
                    if (obj instanceof JSONObject) {
                        JSONObject array = (JSONObject) obj;
                        String urls = "";
                        String urll = "";
                        String width = "";
                        String height = "";
                        // Width and height are kept as strings and default to "0" when missing.
                        width = "0";
                        height = "0";
                        if (!array.isNull("urlsmall")) {
                            urls = array.getString("urlsmall");
                        }
                        if (!array.isNull("urllarge")) {
                            urll = array.getString("urllarge");
                        }
                        if (!array.isNull("width")) {
                            width = array.getString("width");
                        }
                        if (!array.isNull("height")) {
                            height = array.getString("height");
                        }
                        mImageMessageBody = new ImageMessageBody();
                        mImageMessageBody.setImageUrlS(urls);
                        mImageMessageBody.setImageUrlL(urll);
                        mImageMessageBody.setImageSWidth(width);
                        mImageMessageBody.setImageSHeight(height);
                        mImageMessageBody.setExtendStr(bodyextend);
                        mImageMessageBody.setExtendMap(bmap);

                    }
                }
            } else if (msgType == 4) {//地址
                if (!js.isNull("location")) {
                    Object obj = js.get("location");
                    if (obj instanceof JSONObject) {
                        JSONObject array = (JSONObject) obj;
                        // lat, lng and address are all required. If any one is missing, the
                        // exception leaves mLocationMessageBody null and stops the rest of
                        // parsing.
                        double lat = array.getDouble("lat");
                        double lng = array.getDouble("lng");
                        String address = array.getString("address");

                        mLocationMessageBody = new LocationMessageBody(lat, lng, address);
                        mLocationMessageBody.setExtendStr(bodyextend);
                        mLocationMessageBody.setExtendMap(bmap);
                    }
                }
            } else if (msgType == 9) {//文件
                if (!js.isNull("file")) {
                    Object obj = js.get("file");
                    if (obj instanceof JSONObject) {
                        JSONObject array = (JSONObject) obj;

                        // name, size and url are all required; a missing key leaves
                        // mFileMessageBody null.
                        String fileName = array.getString("name");
                        long size = array.getLong("size");
                        String purl = array.getString("url");

                        mFileMessageBody = new FileMessageBody();
                        mFileMessageBody.setFileName(fileName);
                        mFileMessageBody.setFileLen(size);
                        mFileMessageBody.setFileUrl(purl);
                        mFileMessageBody.setExtendStr(bodyextend);
                        mFileMessageBody.setExtendMap(bmap);
                    }
                }
            } else if (msgType == 6) {//视频
                if (!js.isNull("video")) {
                    Object obj = js.get("video");
                    if (obj instanceof JSONObject) {
                        JSONObject array = (JSONObject) obj;
                        String urls = "";

                        String width = "";
                        String height = "";
                        if (!array.isNull("urlsmall")) {
                            urls = array.getString("urlsmall");
                        }

                        long length = 0;
                        if (!array.isNull("time")) {
                            length = array.getLong("time");
                        }
                        // Only "url" is required for a video. The thumbnail URL defaults to "",
                        // the length to 0, and the width and height to "0".
                        String purl = array.getString("url");
                        if (!array.isNull("width")) {
                            width = array.getString("width");
                        } else width = "0";
                        if (!array.isNull("height")) {
                            height = array.getString("height");
                        } else height = "0";
                        mVideoMessageBody = new VideoMessageBody();
                        mVideoMessageBody.setVideoThumbUrl(urls);
                        mVideoMessageBody.setVideoLen(length);
                        mVideoMessageBody.setVideoUrl(purl);
                        mVideoMessageBody.setThumbWidth(width);
                        mVideoMessageBody.setThumbHeight(height);
                        mVideoMessageBody.setExtendStr(bodyextend);
                        mVideoMessageBody.setExtendMap(bmap);
                    }
                }
            }
            // This block runs for every type, not only images. For a video it adds the thumbnail
            // as an image body. For an image message it replaces the body built above with one
            // holding the same values. For a text or voice message that has an "image" key, both
            // bodies end up set, which changes what getMediaFilePath returns.
            if (!js.isNull("image")) {
                Object obj = js.get("image");//图片type==6时是缩略图
                if (obj instanceof JSONObject) {
                    JSONObject array = (JSONObject) obj;
                    String urls = "";
                    String urll = "";
                    String width = "";
                    String height = "";
                    width = "0";
                    height = "0";
                    if (!array.isNull("urlsmall")) {
                        urls = array.getString("urlsmall");
                    }
                    if (!array.isNull("urllarge")) {
                        urll = array.getString("urllarge");
                    }
                    if (!array.isNull("width")) {
                        width = array.getString("width");
                    }
                    if (!array.isNull("height")) {
                        height = array.getString("height");
                    }
                    // Uses the same bmap and bodyextend as any body built above, so for a video
                    // both bodies point at one map.
                    mImageMessageBody = new ImageMessageBody();
                    mImageMessageBody.setImageUrlS(urls);
                    mImageMessageBody.setImageUrlL(urll);
                    mImageMessageBody.setImageSWidth(width);
                    mImageMessageBody.setImageSHeight(height);
                    mImageMessageBody.setExtendStr(bodyextend);
                    mImageMessageBody.setExtendMap(bmap);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses the same way as the string constructor, with three differences. fromname, fromhead,
     * toname and tohead are required. "extend" is used only when it is already an object. The
     * "image" thumbnail is read only in the video branch.
     */
    public TCMessage(JSONObject js) {
        id = "";
        tag = "";
        toId = "";
        fromId = "";
        sendState = 0;
        readState = 0;
        isReadVoice = 0;
        mFromName = "";
        mFromHead = "";
        mToName = "";
        mToHead = "";
        mFromExtend = "";//扩展字段
        mToExtend = "";
        mMsgExtend = "";
        mFromExtendMap = new HashMap<>();
        mToExtendMap = new HashMap<>();
        mMsgExtendMap = new HashMap<>();
        token = "";
        isNearby = false;
        try {
            if (!js.isNull("id"))
                id = js.getString("id");
            if (!js.isNull("tag"))
                tag = js.getString("tag");
            if (!js.isNull("typechat"))
                mChatType = js.getInt("typechat");

            fromId = js.getString("fromid");
            toId = js.getString("toid");
            // These four reads are required. For example, a message without "tohead" keeps only
            // the ids, tag and chat type; its extensions, time, type and body stay at their
            // defaults.
            mFromName = js.getString("fromname");
            mFromHead = js.getString("fromhead");
            mToName = js.getString("toname");
            mToHead = js.getString("tohead");

            if (!js.isNull("fromextend")) {
                Object obj = js.get("fromextend");

                if (obj instanceof JSONObject) {
                    JSONObject array = (JSONObject) obj;
                    mFromExtend = array.toString();
                    if (array != null) {
                        Iterator it = array.keys();
                        while (it.hasNext()) {
                            String key = (String) it.next();
                            String value = array.getString(key);
                            mFromExtendMap.put(key, value);
                        }
                    }
                    if (mFromExtendMap.isEmpty()) {
                        mFromExtend = "";
                    }
                }
            }
            if (!js.isNull("toextend")) {
                Object obj = js.get("toextend");

                if (obj instanceof JSONObject) {
                    JSONObject array = (JSONObject) obj;
                    mToExtend = array.toString();
                    if (array != null) {
                        Iterator it = array.keys();
                        while (it.hasNext()) {
                            String key = (String) it.next();
                            String value = array.getString(key);
                            mToExtendMap.put(key, value);
                        }
                    }
                    if (mToExtendMap.isEmpty()) {
                        mToExtend = "";
                    }
                }
            }
            // Unlike the string constructor, a string value under "extend" is ignored here.
            if (!js.isNull("extend")) {
                Object obj = js.get("extend");

                if (obj instanceof JSONObject) {
                    JSONObject array = (JSONObject) obj;
                    mMsgExtend = array.toString();
                    if (array != null) {
                        Iterator it = array.keys();
                        while (it.hasNext()) {
                            String key = (String) it.next();
                            String value = array.getString(key);
                            mMsgExtendMap.put(key, value);
                        }
                    }
                    if (mMsgExtendMap.isEmpty()) {
                        mMsgExtend = "";
                    }

                }
            }

            if (!js.isNull("time"))
                time = js.getLong("time");
            if (!js.isNull("typefile"))
                msgType = js.getInt("typefile");

            HashMap<String, String> bmap = new HashMap<String, String>();
            String bodyextend = "";
            if (!js.isNull("bodyextend")) {
                bodyextend = js.getString("bodyextend");
                Object obj = js.get("bodyextend");
                if (obj instanceof JSONObject) {
                    JSONObject array = (JSONObject) obj;
                    if (array != null) {

                        Iterator it = array.keys();
                        while (it.hasNext()) {
                            String key = (String) it.next();
                            String value = array.getString(key);
                            bmap.put(key, value);
                        }
                    }
                }
            }
            if (bmap.isEmpty()) bodyextend = "";

            if (msgType == 1 || msgType == 21 || msgType == 22) {//文字
                String content = js.getString("content");

                mTextMessageBody = new TextMessageBody(content);
                mTextMessageBody.setExtendStr(bodyextend);
                mTextMessageBody.setExtendMap(bmap);
            } else if (msgType == 3) {//语音
                if (!js.isNull("voice")) {
                    Object obj = js.get("voice");

                    if (obj instanceof JSONObject) {
                        JSONObject array = (JSONObject) obj;
                        int length = 0;
                        if (!array.isNull("time"))
                            length = array.getInt("time");
                        String bPath = "";
                        if (!array.isNull("url"))
                            bPath = array.getString("url");

                        mVoiceMessageBody = new VoiceMessageBody(bPath, length);
                        mVoiceMessageBody.setExtendStr(bodyextend);
                        mVoiceMessageBody.setExtendMap(bmap);
                    }
                }
            } else if (msgType == 2) {//图片
                if (!js.isNull("image")) {
                    Object obj = js.get("image");
                    if (obj instanceof JSONObject) {
                        JSONObject array = (JSONObject) obj;
                        String urls = "";
                        String urll = "";
                        String width = "";
                        String height = "";
                        width = "0";
                        height = "0";
                        if (!array.isNull("urlsmall")) {
                            urls = array.getString("urlsmall");
                        }
                        if (!array.isNull("urllarge")) {
                            urll = array.getString("urllarge");
                        }
                        if (!array.isNull("width")) {
                            width = array.getString("width");
                        }
                        if (!array.isNull("height")) {
                            height = array.getString("height");
                        }
                        mImageMessageBody = new ImageMessageBody();
                        mImageMessageBody.setImageUrlS(urls);
                        mImageMessageBody.setImageUrlL(urll);
                        mImageMessageBody.setImageSWidth(width);
                        mImageMessageBody.setImageSHeight(height);
                        mImageMessageBody.setExtendStr(bodyextend);
                        mImageMessageBody.setExtendMap(bmap);

                    }
                }
            } else if (msgType == 4) {//地址
                if (!js.isNull("location")) {
                    Object obj = js.get("location");
                    if (obj instanceof JSONObject) {
                        JSONObject array = (JSONObject) obj;
                        double lat = array.getDouble("lat");
                        double lng = array.getDouble("lng");
                        String address = array.getString("address");

                        mLocationMessageBody = new LocationMessageBody(lat, lng, address);
                        mLocationMessageBody.setExtendStr(bodyextend);
                        mLocationMessageBody.setExtendMap(bmap);
                    }
                }
            } else if (msgType == 9) {//文件
                if (!js.isNull("file")) {
                    Object obj = js.get("file");
                    if (obj instanceof JSONObject) {
                        JSONObject array = (JSONObject) obj;

                        String fileName = array.getString("name");
                        long size = array.getLong("size");
                        String purl = array.getString("url");

                        mFileMessageBody = new FileMessageBody();
                        mFileMessageBody.setFileName(fileName);
                        mFileMessageBody.setFileLen(size);
                        mFileMessageBody.setFileUrl(purl);
                        mFileMessageBody.setExtendStr(bodyextend);
                        mFileMessageBody.setExtendMap(bmap);
                    }
                }
            } else if (msgType == 6) {//视频
                if (!js.isNull("video")) {
                    Object obj = js.get("video");
                    if (obj instanceof JSONObject) {
                        JSONObject array = (JSONObject) obj;
                        String urls = "";

                        String width = "";
                        String height = "";
                        if (!array.isNull("urlsmall")) {
                            urls = array.getString("urlsmall");
                        }

                        long length = 0;
                        if (!array.isNull("time")) {
                            length = array.getLong("time");
                        }
                        String purl = array.getString("url");
                        if (!array.isNull("width")) {
                            width = array.getString("width");
                        } else width = "0";
                        if (!array.isNull("height")) {
                            height = array.getString("height");
                        } else height = "0";
                        mVideoMessageBody = new VideoMessageBody();
                        mVideoMessageBody.setVideoThumbUrl(urls);
                        mVideoMessageBody.setVideoLen(length);
                        mVideoMessageBody.setVideoUrl(purl);
                        mVideoMessageBody.setThumbWidth(width);
                        mVideoMessageBody.setThumbHeight(height);
                        mVideoMessageBody.setExtendStr(bodyextend);
                        mVideoMessageBody.setExtendMap(bmap);
                    }
                }

                // This block sits inside the video branch. An "image" object therefore matters
                // only for types 2 and 6 here, and for type 2 it is read once, above.
                if (!js.isNull("image")) {
                    Object obj = js.get("image");
                    if (obj instanceof JSONObject) {
                        JSONObject array = (JSONObject) obj;
                        String urls = "";
                        String urll = "";
                        String width = "";
                        String height = "";

                        if (!array.isNull("urlsmall")) {
                            urls = array.getString("urlsmall");
                        }
                        if (!array.isNull("urllarge")) {
                            urll = array.getString("urllarge");
                        }
                        if (!array.isNull("width")) {
                            width = array.getString("width");
                        } else width = "0";
                        if (!array.isNull("height")) {
                            height = array.getString("height");
                        } else height = "0";

                        mImageMessageBody = new ImageMessageBody();
                        mImageMessageBody.setImageUrlS(urls);
                        mImageMessageBody.setImageUrlL(urll);
                        mImageMessageBody.setImageSWidth(width);
                        mImageMessageBody.setImageSHeight(height);
                        mImageMessageBody.setExtendStr(bodyextend);
                        mImageMessageBody.setExtendMap(bmap);
                    }
                }
            }
        } catch (JSONException e) {
            // Failures are only printed and the constructor returns normally. A partial parse
            // shows up only as default fields, such as msgType 0 or null bodies.
            e.printStackTrace();
        }
    }


    public boolean isNearby() {
        return isNearby;
    }

    public void setNearby(boolean nearby) {
        isNearby = nearby;
    }

    public String getToId() {
        return toId;
    }

    public String getFromId() {
        return fromId;
    }

    public String getFromName() {
        return mFromName;
    }

    public String getFromHead() {
        return mFromHead;
    }

    public String getToName() {
        return mToName;
    }

    public String getToHead() {
        return mToHead;
    }

    public String getMessageID() {
        return id;
    }

    public String getMessageTag() {
        return tag;
    }

    public int getChatType() {
        return mChatType;
    }

    public int getAutoId() {
        return auto_id;
    }

    /**
     * Returns the raw "typefile" number. getType is the UI-facing form that remaps 1.
     */
    public int getMessageType() {
        return msgType;
    }

    public int getSendState() {
        return sendState;
    }

    public int getReadState() {
        return readState;
    }

    public int getVoiceReadState() {
        return isReadVoice;
    }

    public long getSendTime() {
        return time;
    }

    public TextMessageBody getTextMessageBody() {
        return mTextMessageBody;
    }

    public VoiceMessageBody getVoiceMessageBody() {
        return mVoiceMessageBody;
    }

    public LocationMessageBody getLocationMessageBody() {
        return mLocationMessageBody;
    }

    public ImageMessageBody getImageMessageBody() {
        return mImageMessageBody;
    }

    public FileMessageBody getFileMessageBody() {
        return mFileMessageBody;
    }

    public VideoMessageBody getVideoMessageBody() {
        return mVideoMessageBody;
    }

    public void setToId(String id) {
        this.toId = id;
    }

    public void setFromId(String from_id) {
        this.fromId = from_id;
    }

    public void setFromName(String name) {
        mFromName = name;
    }

    public void setFromHead(String fromHead) {
        mFromHead = fromHead;
    }

    public void setToName(String name) {
        mToName = name;
    }

    public void setToHead(String toHead) {
        mToHead = toHead;
    }

    public void setMessageID(String id) {
        this.id = id;
    }

    public void setMessageTag(String tag) {
        this.tag = tag;
    }

    public void setAutoID(int id) {
        this.auto_id = id;
    }

    public void setSendState(int state) {
        sendState = state;
    }

    public void setReadState(int state) {
        readState = state;
    }

    public void setChatType(int type) {
        mChatType = type;
    }

    public void setMessageType(int t) {
        msgType = t;
    }

    public void setVoiceReadState(int state) {
        isReadVoice = state;
    }

    public void setSendTime(long time) {
        this.time = time;
    }

    public void setTextMessageBody(TextMessageBody body) {
        mTextMessageBody = body;
    }

    public void setVoiceMessageBody(VoiceMessageBody body) {
        mVoiceMessageBody = body;
    }

    public void setLocationMessageBody(LocationMessageBody body) {
        mLocationMessageBody = body;
    }

    public void setImageMessageBody(ImageMessageBody body) {
        mImageMessageBody = body;
    }

    public void setFileMessageBody(FileMessageBody body) {
        mFileMessageBody = body;
    }

    public void setVideoMessageBody(VideoMessageBody body) {
        mVideoMessageBody = body;
    }

    /**
     * Stores the body in the slot that matches its runtime class and ignores any other object,
     * including null. msgType is not changed, so it must be set separately for getType and the
     * body getters to agree.
     */
    public void addBody(Object body) {
        if (body instanceof TextMessageBody)
            mTextMessageBody = (TextMessageBody) body;
        else if (body instanceof VoiceMessageBody)
            mVoiceMessageBody = (VoiceMessageBody) body;
        else if (body instanceof LocationMessageBody)
            mLocationMessageBody = (LocationMessageBody) body;
        else if (body instanceof ImageMessageBody)
            mImageMessageBody = (ImageMessageBody) body;
        else if (body instanceof FileMessageBody)
            mFileMessageBody = (FileMessageBody) body;
        else if (body instanceof VideoMessageBody)
            mVideoMessageBody = (VideoMessageBody) body;

    }

    public void setFromExtendStr(String extend) {
        mFromExtend = extend;
    }

    public void setToExtendStr(String extend) {
        mToExtend = extend;
    }

    /**
     * The map replaces the current one. The text is rebuilt only when the map is non-null and
     * non-empty; passing an empty map or null keeps the old text, so the two forms can then
     * disagree.
     */
    public void setFromExtendMap(HashMap<String, String> extend) {
        mFromExtendMap = extend;
        if (mFromExtendMap != null && !mFromExtendMap.isEmpty()) {
            JSONObject obj = new JSONObject(mFromExtendMap);
            mFromExtend = obj.toString();
        }
    }

    public void setToExtendMap(HashMap<String, String> extend) {
        mToExtendMap = extend;
        if (mToExtendMap != null && !mToExtendMap.isEmpty()) {
            JSONObject obj = new JSONObject(mToExtendMap);
            mToExtend = obj.toString();
        }
    }

    /**
     * Sets only the text. mMsgExtendMap is not updated, so getExtras keeps returning the earlier
     * map.
     */
    public void setMessageExtendStr(String extend) {
        mMsgExtend = extend;
    }

    /**
     * Follows the same rule as setFromExtendMap: the text is rebuilt only for a non-empty map.
     */
    public void setMsgExtendMap(HashMap<String, String> extend) {
        mMsgExtendMap = extend;
        if (mMsgExtendMap != null && !mMsgExtendMap.isEmpty()) {
            JSONObject obj = new JSONObject(mMsgExtendMap);
            mMsgExtend = obj.toString();
        }
    }

    /**
     * Returns the live map. A caller's changes to it show in this message, but the text form is
     * not updated.
     */
    public HashMap<String, String> getFromExtendMap() {
        return mFromExtendMap;
    }

    public HashMap<String, String> getToExtendMap() {
        return mToExtendMap;
    }

    public HashMap<String, String> getMsgExtendMap() {
        return mMsgExtendMap;
    }

    public String getFromExtendStr() {
        return mFromExtend;
    }

    public String getToExtendStr() {
        return mToExtend;
    }

    public String getMessageExtendStr() {
        return mMsgExtend;
    }

    public boolean isShowTime() {
        return isShowTime;
    }

    public void setShowTime(boolean showTime) {
        isShowTime = showTime;
    }


    /**
     * The hash depends only on tag, so two instances parsed from the same message land in the same
     * HashMap or HashSet slot. The id, time and body play no part.
     */
    @Override
    public int hashCode() {
        return 31 + tag.hashCode();
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Two messages are equal when they are of exactly the same class and either have equal tags or
     * both have null tags. A subclass instance is never equal to a TCMessage.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        TCMessage other = (TCMessage) obj;
        if (tag == null) {
            if (other.tag != null)
                return false;
        } else if (!tag.equals(other.tag))
            return false;
        return true;
    }

    /**
     * The IMessage id is the same id field that getMessageID returns.
     */
    @Override
    public String getMsgId() {
        return id;
    }

    /**
     * Builds a new User on every call from the sender fields. Both head fields get mFromHead, so
     * the list has one avatar URL for either size.
     */
    @Override
    public IUser getFromUser() {
        User user = new User();
        user.uid = fromId;
        user.mMiddleHead = user.mSmallHead = mFromHead;
        user.nickName = mFromName;
        return user;
    }

    /**
     * Returns null for other messages, because mTextMessageBody is set only for types 1, 21 and 22
     * or through a setter.
     */
    @Override
    public String getText() {
        if(mTextMessageBody!=null)
            return mTextMessageBody.getContent();
        else return null;
    }

    @Override
    public String getProgress() {
        return null;
    }

    /**
     * Takes the first non-null body in this order: image (large URL), file, video, then voice.
     * Parsing a video that has an "image" thumbnail sets mImageMessageBody, so such a message
     * returns the thumbnail's large URL rather than the video URL.
     */
    @Override
    public String getMediaFilePath() {

        if (mImageMessageBody != null)
            return mImageMessageBody.getImageUrlL();
        else if (mFileMessageBody != null)
            return mFileMessageBody.getFileUrl();
        else if (mVideoMessageBody != null)
            return mVideoMessageBody.getFileUrl();
        else if (mVoiceMessageBody != null)
            return mVoiceMessageBody.getVoiceUrl();
        else return null;
    }

    /**
     * Always returns 0, even for voice and video bodies that hold a length.
     */
    @Override
    public long getDuration() {
        return 0;
    }

    /**
     * Describes the millisecond time relative to the current clock, so the same message can show
     * different text as time passes.
     */
    @Override
    public String getTimeString() {
        return TimeUtils.getFriendlyTimeSpanByNow(time);
    }

    /**
     * The UI extras are the message-level extension map, not the sender, receiver or body maps,
     * and they are returned live.
     */
    @Override
    public HashMap<String, String> getExtras() {
        return mMsgExtendMap;
    }

    /**
     * Only type 1 is translated, to the ordinal of RECEIVE_TEXT. Every other msgType, including 21
     * and 22, is passed through as its raw number, so the list sees those numbers as its type
     * values.
     */
    @Override
    public int getType() {
        if (msgType == 1) // 文本
            return IMessage.MessageType.RECEIVE_TEXT.ordinal();
        else
            return msgType;
    }

    /**
     * sendState 1 gives SEND_SUCCEED, 2 and 4 give SEND_GOING, and 0 gives SEND_FAILED; any other
     * value, such as 3, returns null. A newly built message has sendState 0, so it reports
     * SEND_FAILED until its state is set.
     */
    @Override
    public IMessage.MessageStatus getMessageStatus() {
        if (sendState == 1)
            return IMessage.MessageStatus.SEND_SUCCEED;
        else if (sendState == 2)
            return IMessage.MessageStatus.SEND_GOING;
        else if (sendState == 4)
            return IMessage.MessageStatus.SEND_GOING;
        else if (sendState == 0)
            return IMessage.MessageStatus.SEND_FAILED;
        return null;
    }
}
