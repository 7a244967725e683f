/*
 * Wraps the chat server's HTTP endpoints for messages, groups and temporary sessions. Each group
 * or session call fills a BaseParameters form and posts it through request to SERVER plus a fixed
 * path. It accepts only replies that are non-empty text starting with "{" and carrying a state
 * object whose code is 0; any other reply ends in one onError with a default code or the server's
 * code and message. sendMessage instead posts a SendMessageApi through EasyHttp and returns a
 * parsed TCMessageResult or null. SERVER is the only shared state, so setServer must come before
 * the calls that should use a new base.
 */
package com.cynora.thinkchatsdk.net;

import android.text.TextUtils;
import android.util.Log;

import com.hjq.http.EasyHttp;
import com.hjq.http.lifecycle.ApplicationLifecycle;
import com.hjq.http.model.ResponseClass;
import com.hjq.http.request.PostRequest;
import com.hq.http.api.SendMessageApi;
import com.cynora.thinkchatsdk.Interface.TCBaseListener;
import com.cynora.thinkchatsdk.Interface.TCGroupDetailListener;
import com.cynora.thinkchatsdk.Interface.TCGroupListListener;
import com.cynora.thinkchatsdk.Interface.TCMenberListListener;
import com.cynora.thinkchatsdk.Interface.TCMessageListener;
import com.cynora.thinkchatsdk.TCChatManager;
import com.cynora.thinkchatsdk.entity.TCError;
import com.cynora.thinkchatsdk.entity.TCGroup;
import com.cynora.thinkchatsdk.entity.TCMessage;
import com.cynora.thinkchatsdk.entity.TCMessageResult;
import com.cynora.thinkchatsdk.entity.TCMorePicture;
import com.cynora.thinkchatsdk.entity.TCPageInfo;
import com.cynora.thinkchatsdk.entity.TCState;
import com.cynora.thinkchatsdk.entity.TCUser;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Serializable, so the SERVER base set on an instance is kept when that instance is
 * serialized; apart from SERVER every call builds its own form and error object and keeps nothing
 * between calls.
 */
public class ThinksdkInfo implements Serializable {

	/**
	 * Sent as pageSize by searchGroup and getMenberList, so every paged request asks the server
	 * for 20 rows.
	 */
	public static final int LOAD_SIZE = 20;
	/**
	 * Fixed serialization id; changing it makes instances serialized earlier unreadable by this
	 * class.
	 */
	private static final long serialVersionUID = 1651654562644564L;
	/**
	 * Base prefixed to every endpoint path; because each path starts with "/", a base given with a
	 * trailing slash produces a doubled slash before the path.
	 */
	private String SERVER = "http://chat.example";

	/**
	 * Replaces the base for all later calls on this instance; a call already running keeps the URL
	 * it has already concatenated.
	 */
	public void setServer(String server) {
		this.SERVER = server;
	}

	/**
	 * 发送请求并返回响应内容
	 * 
	 * @param urls
	 * @param params
	 * @param method
	 * @param type
	 * @param listener
	 * @return
	 * @throws ThinkchatException
	 */
	public String request(String urls, BaseParameters params, String method, int type, TCBaseListener listener)
			throws ThinkchatException {
		// Hands method, form, type and listener unchanged to Utility.openUrl, logs the raw reply
		// under a debug tag and returns it. A ThinkchatException from openUrl is not caught here
		// and reaches the caller, so no listener callback happens in that case. Every caller in
		// this class passes "POST" and type 1.
		String response;
		response = Utility.openUrl(urls, method, params, type, listener);
		Log.d("上传返回", response);
		return response;
	}

	/**
	 * 发送消息
	 * 
	 * @param message
	 * @param listener
	 * @throws ThinkchatException
	 */
	public TCMessageResult sendMessage(TCMessage message, TCMessageListener listener) throws ThinkchatException {
		// Copies the message fields onto a SendMessageApi, which is what the EasyHttp post sends,
		// and returns the parsed reply. It returns null in three cases: a required body or path is
		// missing (the listener is told first), the reply is not JSON object text, or the post
		// throws. Only the missing-body case calls the listener.
		SendMessageApi api = new SendMessageApi();
		BaseParameters userInfoParams = new BaseParameters();
		// errorInfo reaches the listener only through the missing-body checks below, and each of
		// those sets its own code and message before reporting.
		TCError errorInfo = new TCError();
		errorInfo.errorCode = 100009;
		errorInfo.errorMessage = "消息发送失败";

		// Chat type and tag are always sent. The sender fields that follow are added only when
		// non-empty, so an empty name or head is left out instead of being sent as an empty value.
		api.setTypechat(String.valueOf(message.getChatType()));
		userInfoParams.add("typechat", String.valueOf(message.getChatType()));
			
		api.setTag(message.getMessageTag());
		userInfoParams.add("tag", message.getMessageTag());
	
		if (!TextUtils.isEmpty(message.getFromName())) {
			api.setFromname(message.getFromName());
			userInfoParams.add("fromname", message.getFromName());
		}

		if (!TextUtils.isEmpty(message.getFromHead())) {
			api.setFromhead(message.getFromHead());
			userInfoParams.add("fromhead", message.getFromHead());
		}

		if (!TextUtils.isEmpty(message.getToken())) {
			api.setToken(message.getToken());
			userInfoParams.add("token", message.getToken());
		}

		if(!TextUtils.isEmpty(message.getFromExtendStr())) {
			api.setFromextend(message.getFromExtendStr());
			userInfoParams.add("fromextend", message.getFromExtendStr());
		}



		// The recipient id is sent unconditionally, unlike the optional recipient name, head and
		// extend below.
		api.setToid(message.getToId());
		userInfoParams.add("toid", message.getToId());

		Log.e("toid", message.getToId());

		if (!TextUtils.isEmpty(message.getToName())) {
			api.setToname(message.getToName());
			userInfoParams.add("toname", message.getToName());
		}
		if (!TextUtils.isEmpty(message.getToHead())) {
			api.setTohead(message.getToHead());
			userInfoParams.add("tohead", message.getToHead());
		}
		if (!TextUtils.isEmpty(message.getToExtendStr())) {
			api.setToextend(message.getToExtendStr());
			userInfoParams.add("toextend", message.getToExtendStr());
		}
		// typefile carries the numeric message type, the same value that selects the body branch
		// below.
		api.setTypefile(String.valueOf(message.getMessageType()));
		userInfoParams.add("typefile", String.valueOf(message.getMessageType()));
		
		// Starts empty, so bodyextend is sent only when the chosen body supplied a non-empty
		// extend string. A type matching no branch, for example 5, sends no body fields and no
		// bodyextend at all.
		String bodyExtend = "";

		// Types 1, 21 and 22 share the text body: its content is sent and its extend string kept.
		// For these types getTextMessageBody() is read directly, so the message is expected to
		// carry one.
		if (message.getMessageType() == 1 || message.getMessageType() == 21 || message.getMessageType() == 22) {
			api.setContent(message.getTextMessageBody().getContent());
			userInfoParams.add("content", message.getTextMessageBody().getContent());
			bodyExtend = message.getTextMessageBody().getExtendStr();
			Log.e("messagetext", bodyExtend);
		} else if (message.getMessageType() == 3) {
			// Voice needs a body with a non-empty path; otherwise the listener gets code 1000013
			// and the method returns null before anything is posted.
			if (message.getVoiceMessageBody() == null || TextUtils.isEmpty(message.getVoiceMessageBody().getVoiceUrl())) {
				errorInfo.errorCode = 1000013;
				errorInfo.errorMessage = "请传入上传音频文件路径";
				if (listener != null)
					listener.onError(errorInfo);
				return null;
			}
			bodyExtend = message.getVoiceMessageBody().getExtendStr();
			Log.d("语音", message.getVoiceMessageBody().getVoiceUrl());
			List<TCMorePicture> files = new ArrayList<TCMorePicture>();
			// The voice file is attached from its local path, and voicetime is sent as the
			// String.valueOf text of getVoiceTime, in whatever unit that getter uses.
			api.setVoice(new File(message.getVoiceMessageBody().getVoiceUrl()));
			files.add(new TCMorePicture("voice", message.getVoiceMessageBody().getVoiceUrl()));
			userInfoParams.addPicture("fileList", files);

			userInfoParams.add("voicetime", String.valueOf(message.getVoiceMessageBody().getVoiceTime()));
			api.setVoicetime(String.valueOf(message.getVoiceMessageBody().getVoiceTime()));

		} else if (message.getMessageType() == 2) {
			// The image path from getImageUrlS is uploaded as a local file; a missing body or
			// empty path stops the send with code 1000014.
			if (message.getImageMessageBody() == null || TextUtils.isEmpty(message.getImageMessageBody().getImageUrlS())) {
				errorInfo.errorCode = 1000014;
				errorInfo.errorMessage = "请传入上传图片文件路径";
				if (listener != null)
					listener.onError(errorInfo);
				return null;
			}
			bodyExtend = message.getImageMessageBody().getExtendStr();
			List<TCMorePicture> files = new ArrayList<TCMorePicture>();
			api.setImage(new File(message.getImageMessageBody().getImageUrlS()));
			files.add(new TCMorePicture("image", message.getImageMessageBody().getImageUrlS()));
			userInfoParams.addPicture("fileList", files);
		} else if (message.getMessageType() == 4) {
			// Location only needs a body to be present. Coordinates are sent as their
			// String.valueOf text, so a latitude of 31.2 goes out as "31.2", and the address
			// string is sent as is.
			if (message.getLocationMessageBody() == null) {
				errorInfo.errorCode = 1000015;
				errorInfo.errorMessage = "请传入地理位置信息";
				if (listener != null)
					listener.onError(errorInfo);
				return null;
			}
			bodyExtend = message.getLocationMessageBody().getExtendStr();
			api.setLat(String.valueOf(message.getLocationMessageBody().getLocaitonLat()));
			userInfoParams.add("lat", String.valueOf(message.getLocationMessageBody().getLocaitonLat()));
			api.setLng(String.valueOf(message.getLocationMessageBody().getLocaitonLng()));
			userInfoParams.add("lng", String.valueOf(message.getLocationMessageBody().getLocaitonLng()));
			api.setAddress(message.getLocationMessageBody().getLocationAddr());
			userInfoParams.add("address", message.getLocationMessageBody().getLocationAddr());
		} else if (message.getMessageType() == 9) {
			// Type 9 requires a non-empty path and attaches the file through setImage, under the
			// form entry name "image"; a missing body or empty path stops the send with code
			// 1000016.
			if (message.getFileMessageBody() == null || TextUtils.isEmpty(message.getFileMessageBody().getFileUrl())) {
				errorInfo.errorCode = 1000016;
				errorInfo.errorMessage = "请传入上传文件路径";
				if (listener != null)
					listener.onError(errorInfo);
				return null;
			}
			bodyExtend = message.getFileMessageBody().getExtendStr();
			List<TCMorePicture> files = new ArrayList<TCMorePicture>();
			api.setImage(new File(message.getFileMessageBody().getFileUrl()));
			files.add(new TCMorePicture("image", message.getFileMessageBody().getFileUrl()));
			userInfoParams.addPicture("fileList", files);
		} else if (message.getMessageType() == 6) {
			// Video requires a non-empty file path; the file is attached and getVideoLen is sent
			// as the videotime text. A missing body or empty path stops the send with code
			// 1000017.
			if (message.getVideoMessageBody() == null || TextUtils.isEmpty(message.getVideoMessageBody().getFileUrl())) {
				errorInfo.errorCode = 1000017;
				errorInfo.errorMessage = "请传入上传视频路径";
				if (listener != null)
					listener.onError(errorInfo);
				return null;
			}
			bodyExtend = message.getVideoMessageBody().getExtendStr();
			List<TCMorePicture> files = new ArrayList<TCMorePicture>();
			api.setVideo(new File(message.getVideoMessageBody().getFileUrl()));
			files.add(new TCMorePicture("video", message.getVideoMessageBody().getFileUrl()));
			if (!TextUtils.isEmpty(message.getVideoMessageBody().getVideoThumbUrl())) {
			}

			api.setVideotime(String.valueOf(message.getVideoMessageBody().getVideoLen()));
			userInfoParams.add("videotime", String.valueOf(message.getVideoMessageBody().getVideoLen()));
			userInfoParams.addPicture("fileList", files);
		}

		// This is the body-level extend collected by whichever branch ran above.
		if (!TextUtils.isEmpty(bodyExtend)) {
			api.setBodyextend(bodyExtend);
			userInfoParams.add("bodyextend", bodyExtend);
		}
		// The message-level extend is separate from bodyextend and is also sent only when
		// non-empty.
		if (!TextUtils.isEmpty(message.getMessageExtendStr())) {
			userInfoParams.add("extend", message.getMessageExtendStr());
			api.setExtend(message.getMessageExtendStr());
		}

		String urls = SERVER + "/message/api/sendMessage";
		try {
			// execute is EasyHttp's synchronous form, so this call blocks until the reply arrives.
			// The anonymous ResponseClass subclass keeps String as the generic type, and the reply
			// body is delivered as text.
			String response = ((PostRequest) EasyHttp.post(ApplicationLifecycle.getInstance()).api(api)).execute(new ResponseClass<String>() {
			});

			// A reply that is not object-shaped JSON text, such as "" or "[]", counts as no
			// result: null is returned without calling the listener.
			if (response == null || response.equals("") || response.equals("null") || !response.startsWith("{")) {
				return null;
			}
			Log.e("SEND_MESSAGE_RESULT", response);
			// TCMessageResult parses the raw reply itself; this method does not check the state
			// code.
			TCMessageResult messageResult = new TCMessageResult(response);
			return messageResult;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * 创建聊天室
	 * 
	 * @param name
	 * @param filePath
	 * @throws ThinkchatException
	 */
	public void createGroup(String name, String filePath, String description, HashMap<String, String> extendMap, TCBaseListener listener) throws ThinkchatException {
		// Posts the new group's name, with an optional picture, extend map and description, to the
		// add path. Success is state code 0 and ends in doComplete; every other outcome ends in
		// onError. Unlike most calls here, the listener is also passed into request.
		BaseParameters userInfoParams = new BaseParameters();
		TCError errorInfo = new TCError();
		userInfoParams.add("name", name);
		errorInfo.errorCode = 1000020;
		errorInfo.errorMessage = "创建失败";
		// The picture is uploaded only when a path is given, as a one-entry fileList whose entry
		// is named "pic".
		if (!TextUtils.isEmpty(filePath)) {
			List<TCMorePicture> files = new ArrayList<TCMorePicture>();
			files.add(new TCMorePicture("pic", filePath));
			userInfoParams.addPicture("fileList", files);
		}

		String extend = "";
		// The extend map is flattened into one JSON object string, so a map holding a→1 is sent as
		// {"a":"1"}. A null or empty map sends no extend field.
		if (extendMap != null && !extendMap.isEmpty()) {
			JSONObject json = new JSONObject(extendMap);
			extend = json.toString();
		}
		if (!TextUtils.isEmpty(extend)) {
			userInfoParams.add("extend", extend);
		}
		if (!TextUtils.isEmpty(description)) {
			userInfoParams.add("description", description);
		}
		String urls = SERVER + "/group/api/add";
		// A ThinkchatException from the transfer propagates out of this method and leaves the
		// listener uncalled.
		String response = request(urls, userInfoParams, "POST", 1, listener);
		// Replies that are not JSON object text are reported with the default code 1000020.
		if (response == null || response.equals("") || response.equals("null") || !response.startsWith("{")) {
			// The listener may be null; every callback in this class is guarded, so a null
			// listener just means the outcome is dropped.
			if (listener != null)
				listener.onError(errorInfo);
			return;
		}
		try {
			JSONObject jsonobject = new JSONObject(response);
			// A reply without a state object also falls back to the default error.
			if (jsonobject.isNull("state")) {
				if (listener != null)
					listener.onError(errorInfo);
				return;
			}
			// TCState supplies code and errorMsg from the state object; code 0 is the only value
			// treated as success.
			TCState state = new TCState(jsonobject.getJSONObject("state"));
			if (state.code == 0) {
				if (listener != null)
					listener.doComplete();
				return;
			} else {
				// A non-zero state code replaces the default code. The default message stays when
				// errorMsg is empty, so state code 5 with an empty message gives code 5 with the
				// default text.
				errorInfo.errorCode = state.code;
				if (!TextUtils.isEmpty(state.errorMsg))
					errorInfo.errorMessage = state.errorMsg;
			}

		} catch (JSONException e) {
			// Malformed JSON drops through to the final onError with whatever code and message are
			// set at that point.
			e.printStackTrace();
		}

		if (listener != null)
			listener.onError(errorInfo);
		return;
	}

	/**
	 * 获取群列表
	 * @param listener
	 * @throws ThinkchatException
	 */
	public void getGroupList(TCGroupListListener listener) throws ThinkchatException {
		// Fetches the group list with an empty form, stores a non-empty result through
		// TCChatManager, and passes the list to the listener. Failures use code 1000021 unless the
		// server supplies its own code.
		BaseParameters userInfoParams = new BaseParameters();
		TCError errorInfo = new TCError();
		errorInfo.errorCode = 1000021;
		errorInfo.errorMessage = "数据加载失败";

		String urls = SERVER + "/group/api/groupList";
		String response = request(urls, userInfoParams, "POST", 1, listener);
		if (response == null || response.equals("") || response.equals("null") || !response.startsWith("{")) {
			if (listener != null) {
				listener.onError(errorInfo);
			}
			return;
		}

		try {
			JSONObject jsonobject = new JSONObject(response);
			if (jsonobject.isNull("state")) {
				if (listener != null) {
					listener.onError(errorInfo);
				}
				return;
			}

			TCState state = new TCState(jsonobject.getJSONObject("state"));
			if (state.code == 0) {
				JSONArray dataArray;
				List<TCGroup> groupList = null;

				// groupList stays null when data is absent, is not an array, or is an empty array,
				// so doComplete can receive null rather than an empty list.
				if (!jsonobject.isNull("data")) {
					if (jsonobject.get("data") instanceof JSONArray) {

						dataArray = jsonobject.getJSONArray("data");
						if (dataArray != null && dataArray.length() != 0) {
							groupList = new ArrayList<TCGroup>();

							for (int i = 0; i < dataArray.length(); i++) {
								groupList.add(new TCGroup(dataArray.getJSONObject(i)));
							}
							if (groupList.size() != 0) {
								// Groups are written to the local store before the listener runs,
								// so a listener that reads TCChatManager already sees them; the
								// 200 is passed through as given.
								TCChatManager.getInstance().insertGroupList(groupList, 200);
							}
						}
					}
					
				}

				if (listener != null) {
					listener.doComplete(groupList);
				}
				return;

			} else {
				errorInfo.errorCode = state.code;
				if (!TextUtils.isEmpty(state.errorMsg)) {
					errorInfo.errorMessage = state.errorMsg;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (listener != null) {
			listener.onError(errorInfo);
		}
		return;
	}

	/**
	 * 获取群详情
	 * @param groupid
	 * @param listener
	 * @throws ThinkchatException
	 */
	public void getGroupDetail(String groupid, TCGroupDetailListener listener) throws ThinkchatException {
		// Loads one group by groupid. On state code 0 the listener always completes: with a
		// TCGroup when data is a JSON object, and with null when data is missing or of another
		// type.
		BaseParameters userInfoParams = new BaseParameters();
		TCError errorInfo = new TCError();
		errorInfo.errorCode = 1000021;
		errorInfo.errorMessage = "数据加载失败";

		userInfoParams.add("groupid", groupid);
		String urls = SERVER + "/group/api/detail";
		String response = request(urls, userInfoParams, "POST", 1, listener);
		if (response == null || response.equals("") || response.equals("null") || !response.startsWith("{")) {
			if (listener != null) {
				listener.onError(errorInfo);
			}
			return;
		}
		try {
			JSONObject jsonobject = new JSONObject(response);
			// Unlike the other calls, a missing state does not return here. It keeps the default
			// code and reaches the final onError, which has the same outcome.
			if (jsonobject.isNull("state")) {
				errorInfo.errorMessage = "数据加载失败";
			} else {
				TCState state = new TCState(jsonobject.getJSONObject("state"));
				if (state.code == 0) {
					JSONObject dataJson;
					TCGroup group = null;
					if (!jsonobject.isNull("data")) {
						Object object = jsonobject.get("data");
						if (object instanceof JSONObject) {
							dataJson = (JSONObject) object;
							group = new TCGroup(dataJson);
						}
					}
					if (listener != null) {
						listener.doComplete(group);
					}
					return;

				} else {
					errorInfo.errorCode = state.code;
					if (!TextUtils.isEmpty(state.errorMsg)) {
						errorInfo.errorMessage = state.errorMsg;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (listener != null) {
			listener.onError(errorInfo);
		}
		return;
	}

	/**
	 * 搜索群
	 * @param search
	 * @param page
	 * @param listener
	 * @throws ThinkchatException
	 */
	public void searchGroup(String search, int page, TCGroupListListener listener) throws ThinkchatException {
		// Searches groups by text, one page of LOAD_SIZE rows at a time. The page number is sent
		// as its decimal text, so page 2 becomes "2".
		BaseParameters userInfoParams = new BaseParameters();
		TCError errorInfo = new TCError();
		errorInfo.errorCode = 1000021;
		errorInfo.errorMessage = "数据加载失败";

		userInfoParams.add("search", search);
		userInfoParams.add("page", page + "");
		userInfoParams.add("pageSize", String.valueOf(LOAD_SIZE));

		String urls = SERVER + "/group/api/search";
		// Here the listener is not passed into request; it is used only for the callbacks below.
		String response = request(urls, userInfoParams, "POST", 1, null);
		if (response == null || response.equals("") || response.equals("null") || !response.startsWith("{")) {
			if (listener != null) {
				listener.onError(errorInfo);
			}
			return;
		}
		try {
			JSONObject jsonobject = new JSONObject(response);
			if (jsonobject.isNull("state")) {
				if (listener != null) {
					listener.onError(errorInfo);
				}
				return;
			}

			TCState state = new TCState(jsonobject.getJSONObject("state"));
			if (state.code == 0) {
				JSONArray dataArray;
				List<TCGroup> groupList = null;
				TCPageInfo pageInfo = null;
				if (!jsonobject.isNull("data")) {
					if (jsonobject.get("data") instanceof JSONArray) {
						dataArray = jsonobject.getJSONArray("data");
						// An array data yields a non-null list even when the array is empty,
						// unlike getGroupList. When data is missing or is not an array, both the
						// list and pageInfo stay null.
						groupList = new ArrayList<TCGroup>();
						if (dataArray != null && dataArray.length() != 0) {

							for (int i = 0; i < dataArray.length(); i++) {
								groupList.add(new TCGroup(dataArray.getJSONObject(i)));
							}
						}

						if (!jsonobject.isNull("pageInfo")) {
							// pageInfo is read only inside the array branch, so paging details
							// that arrive without an array data are ignored.
							pageInfo = new TCPageInfo(jsonobject.getJSONObject("pageInfo"));
						}
					}
				}

				if (listener != null) {
					listener.doComplete(groupList, pageInfo);
				}
				return;
			} else {
				errorInfo.errorCode = state.code;
				if (!TextUtils.isEmpty(state.errorMsg)) {
					errorInfo.errorMessage = state.errorMsg;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (listener != null) {
			listener.onError(errorInfo);
		}
		return;
	}

	/**
	 * 群消息开关接口
	 * 
	 * @param groupid
	 * @param getMsg
	 * @param listener
	 * @throws ThinkchatException
	 */
	public void setMsgType(String groupid, String getMsg, TCBaseListener listener) throws ThinkchatException {
		// Sends getMsg unchanged under getmsg for the given group, with no check or conversion of
		// its value here. Success ends in doComplete; any failure ends in onError with 1000022 or
		// the server's code.
		BaseParameters userInfoParams = new BaseParameters();
		TCError errorInfo = new TCError();
		errorInfo.errorCode = 1000022;
		errorInfo.errorMessage = "操作失败";

		userInfoParams.add("groupid", groupid);
		userInfoParams.add("getmsg", getMsg);

		String urls = SERVER + "/group/api/getmsg";
		String response = request(urls, userInfoParams, "POST", 1, null);
		if (response == null || response.equals("") || response.equals("null") || !response.startsWith("{")) {
			if (listener != null) {
				listener.onError(errorInfo);
			}
			return;
		}
		try {
			JSONObject jsonobject = new JSONObject(response);
			if (jsonobject.isNull("state")) {
				if (listener != null) {
					listener.onError(errorInfo);
				}
				return;
			}

			TCState state = new TCState(jsonobject.getJSONObject("state"));
			if (state.code == 0) {
				if (listener != null) {
					listener.doComplete();
				}
				return;
			} else {
				errorInfo.errorCode = state.code;
				if (!TextUtils.isEmpty(state.errorMsg)) {
					errorInfo.errorMessage = state.errorMsg;
				}
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
		}

		if (listener != null) {
			listener.onError(errorInfo);
		}
		return;
	}

	/**
	 * 编辑群
	 * @param groupid
	 * @param name
	 * @param filePath
	 * @param description
	 * @param extendMap
	 * @param listener
	 * @throws ThinkchatException
	 */
	public void editGroup(String groupid, String name, String filePath, String description, HashMap<String, String> extendMap, TCBaseListener listener) throws ThinkchatException {
		// Edits a group using the same optional picture and extend handling as createGroup. Name
		// and description are always added, even when empty or null, and nothing is written to the
		// local store.
		BaseParameters userInfoParams = new BaseParameters();
		TCError errorInfo = new TCError();
		errorInfo.errorCode = 1000022;
		errorInfo.errorMessage = "操作失败";

		userInfoParams.add("groupid", groupid);
		userInfoParams.add("name", name);

		if (!TextUtils.isEmpty(filePath)) {
			List<TCMorePicture> files = new ArrayList<TCMorePicture>();
			files.add(new TCMorePicture("pic", filePath));
			userInfoParams.addPicture("fileList", files);
		}

		String extend = "";
		if (extendMap != null && !extendMap.isEmpty()) {
			JSONObject json = new JSONObject(extendMap);
			extend = json.toString();
		}

		if (!TextUtils.isEmpty(extend)) {
			userInfoParams.add("extend", extend);
		}

		userInfoParams.add("description", description);
		String urls = SERVER + "/group/api/edit";
		String response = request(urls, userInfoParams, "POST", 1, null);
		if (response == null || response.equals("") || response.equals("null") || !response.startsWith("{")) {
			if (listener != null) {
				listener.onError(errorInfo);
			}
			return;
		}
		try {
			JSONObject jsonobject = new JSONObject(response);
			if (jsonobject.isNull("state")) {
				if (listener != null) {
					listener.onError(errorInfo);
				}
				return;
			}

			TCState state = new TCState(jsonobject.getJSONObject("state"));
			if (state.code == 0) {
				if (listener != null) {
					listener.doComplete();
				}
				return;
			} else {
				errorInfo.errorCode = state.code;
				if (!TextUtils.isEmpty(state.errorMsg)) {
					errorInfo.errorMessage = state.errorMsg;
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (listener != null) {
			listener.onError(errorInfo);
		}
		return;
	}

	/**
	 * 群成员列表
	 * @param groupid
	 * @param page
	 * @param listener
	 * @throws ThinkchatException
	 */
	public void getMenberList(String groupid, int page, TCMenberListListener listener) throws ThinkchatException {
		// Pages through a group's members the same way searchGroup pages groups, building TCUser
		// entries. An array data gives a list that may be empty; any other shape leaves it null.
		BaseParameters userInfoParams = new BaseParameters();
		TCError errorInfo = new TCError();
		errorInfo.errorCode = 1000021;
		errorInfo.errorMessage = "数据加载失败";

		userInfoParams.add("groupid", groupid);
		userInfoParams.add("page", page + "");
		userInfoParams.add("pageSize", String.valueOf(LOAD_SIZE));

		String urls = SERVER + "/group/api/groupUserList";
		String response = request(urls, userInfoParams, "POST", 1, null);
		if (response == null || response.equals("") || response.equals("null") || !response.startsWith("{")) {
			if (listener != null) {
				listener.onError(errorInfo);
			}
			return;
		}
		try {
			JSONObject jsonobject = new JSONObject(response);
			if (jsonobject.isNull("state")) {
				if (listener != null) {
					listener.onError(errorInfo);
				}
				return;
			} else {
				TCState state = new TCState(jsonobject.getJSONObject("state"));
				if (state.code == 0) {
					JSONArray dataArray;
					List<TCUser> userList = null;
					TCPageInfo pageInfo = null;
					if (!jsonobject.isNull("data")) {
						if (jsonobject.get("data") instanceof JSONArray) {
							dataArray = jsonobject.getJSONArray("data");
							userList = new ArrayList<TCUser>();
							if (dataArray != null && dataArray.length() != 0) {

								for (int i = 0; i < dataArray.length(); i++) {
									userList.add(new TCUser(dataArray.getJSONObject(i)));
								}
							}
							if (!jsonobject.isNull("pageInfo")) {
								pageInfo = new TCPageInfo(jsonobject.getJSONObject("pageInfo"));
							}
						}
					}

					if (listener != null) {
						listener.doComplete(userList, pageInfo);
					}
					return;

				} else {
					errorInfo.errorCode = state.code;
					if (!TextUtils.isEmpty(state.errorMsg)) {
						errorInfo.errorMessage = state.errorMsg;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (listener != null) {
			listener.onError(errorInfo);
		}
		return;
	}

	/**
	 * 申请加群
	 * @param groupid
	 * @param listener
	 * @throws ThinkchatException
	 */
	public void applyAddGroup(String groupid, TCBaseListener listener) throws ThinkchatException {
		// Sends a join request for groupid. Only the state code of the reply is used, and any data
		// in the reply is ignored.
		BaseParameters userInfoParams = new BaseParameters();
		TCError errorInfo = new TCError();
		errorInfo.errorCode = 1000022;
		errorInfo.errorMessage = "操作失败";

		userInfoParams.add("groupid", groupid);
		String urls = SERVER +  "/group/api/apply";
		String response = request(urls, userInfoParams, "POST", 1, null);
		if (response == null || response.equals("") || response.equals("null") || !response.startsWith("{")) {
			if (listener != null) {
				listener.onError(errorInfo);
			}
			return;
		}
		try {
			JSONObject jsonobject = new JSONObject(response);
			if (jsonobject.isNull("state")) {
				if (listener != null) {
					listener.onError(errorInfo);
				}
				return;
			}

			TCState state = new TCState(jsonobject.getJSONObject("state"));
			if (state.code == 0) {
				if (listener != null) {
					listener.doComplete();
				}
				return;
			} else {
				errorInfo.errorCode = state.code;
				if (!TextUtils.isEmpty(state.errorMsg)) {
					errorInfo.errorMessage = state.errorMsg;
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (listener != null) {
			listener.onError(errorInfo);
		}
		return;
	}

	/**
	 * 同意加群
	 * @param groupid
	 * @param fuid		申请加群用户的uid
	 * @param listener
	 * @throws ThinkchatException
	 */
	public void agreeAddGroup(String groupid, String fuid, TCBaseListener listener) throws ThinkchatException {
		// Accepts the join request of user fuid for groupid, with the same success and failure
		// reporting as applyAddGroup.
		BaseParameters userInfoParams = new BaseParameters();
		TCError errorInfo = new TCError();
		errorInfo.errorCode = 1000022;
		errorInfo.errorMessage = "操作失败";

		userInfoParams.add("groupid", groupid);
		userInfoParams.add("fuid", fuid);
		String urls = SERVER + "/group/api/agreeApply";
		String response = request(urls, userInfoParams, "POST", 1, null);
		if (response == null || response.equals("") || response.equals("null") || !response.startsWith("{")) {
			if (listener != null) {
				listener.onError(errorInfo);
			}
			return;
		}
		try {
			JSONObject jsonobject = new JSONObject(response);
			if (jsonobject.isNull("state")) {
				if (listener != null) {
					listener.onError(errorInfo);
				}
				return;
			}

			TCState state = new TCState(jsonobject.getJSONObject("state"));
			if (state.code == 0) {
				if (listener != null) {
					listener.doComplete();
				}
				return;
			} else {
				errorInfo.errorCode = state.code;
				if (!TextUtils.isEmpty(state.errorMsg)) {
					errorInfo.errorMessage = state.errorMsg;
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (listener != null) {
			listener.onError(errorInfo);
		}
		return;
	}

	/**
	 * 拒绝申请
	 * @param groupid
	 * @param fuid
	 * @param listener
	 * @throws ThinkchatException
	 */
	public void refuseAddGroup(String groupid, String fuid, TCBaseListener listener) throws ThinkchatException {
		// Posts groupid and fuid to the disagreeApply path; the reply is judged only by its state
		// code.
		BaseParameters userInfoParams = new BaseParameters();
		TCError errorInfo = new TCError();
		errorInfo.errorCode = 1000022;
		errorInfo.errorMessage = "操作失败";

		userInfoParams.add("groupid", groupid);
		userInfoParams.add("fuid", fuid);
		String urls = SERVER + "/group/api/disagreeApply";
		String response = request(urls, userInfoParams, "POST", 1, null);
		if (response == null || response.equals("") || response.equals("null") || !response.startsWith("{")) {
			if (listener != null) {
				listener.onError(errorInfo);
			}
			return;
		}
		try {
			JSONObject jsonobject = new JSONObject(response);
			if (jsonobject.isNull("state")) {
				if (listener != null) {
					listener.onError(errorInfo);
				}
				return;
			}

			TCState state = new TCState(jsonobject.getJSONObject("state"));
			if (state.code == 0) {
				if (listener != null) {
					listener.doComplete();
				}
				return;
			} else {
				errorInfo.errorCode = state.code;
				if (!TextUtils.isEmpty(state.errorMsg)) {
					errorInfo.errorMessage = state.errorMsg;
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (listener != null) {
			listener.onError(errorInfo);
		}
		return;
	}

	/**
	 * 邀请加群
	 * 
	 * @param groupid
	 * @param fuid
	 * @param listener
	 * @throws ThinkchatException
	 */
	public void inviteAddGroup(String groupid, String fuid, TCBaseListener listener) throws ThinkchatException {
		// Invites user fuid into groupid. Failures before parsing are reported with code 1000022.
		BaseParameters userInfoParams = new BaseParameters();
		TCError errorInfo = new TCError();
		errorInfo.errorCode = 1000022;
		errorInfo.errorMessage = "操作失败";

		userInfoParams.add("groupid", groupid);
		userInfoParams.add("fuid", fuid);
		String urls = SERVER + "/group/api/invite";
		String response = request(urls, userInfoParams, "POST", 1, null);
		if (response == null || response.equals("") || response.equals("null") || !response.startsWith("{")) {
			if (listener != null) {
				listener.onError(errorInfo);
			}
			return;
		}
		try {
			JSONObject jsonobject = new JSONObject(response);
			if (jsonobject.isNull("state")) {
				if (listener != null) {
					listener.onError(errorInfo);
				}
				return;
			}

			TCState state = new TCState(jsonobject.getJSONObject("state"));
			if (state.code == 0) {
				if (listener != null) {
					listener.doComplete();
				}
				return;
			} else {
				errorInfo.errorCode = state.code;
				if (!TextUtils.isEmpty(state.errorMsg)) {
					errorInfo.errorMessage = state.errorMsg;
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (listener != null) {
			listener.onError(errorInfo);
		}
		return;
	}

	/**
	 * 同意邀请
	 * @param groupid
	 * @param token
	 * @param listener
	 * @throws ThinkchatException
	 */
	public void agreeInvite(String groupid, String token, TCBaseListener listener) throws ThinkchatException {
		// Answers an invitation identified by groupid and the caller-supplied token, which is sent
		// unchanged under "token".
		BaseParameters userInfoParams = new BaseParameters();
		TCError errorInfo = new TCError();
		errorInfo.errorCode = 1000022;
		errorInfo.errorMessage = "操作失败";

		userInfoParams.add("groupid", groupid);
		userInfoParams.add("token", token);
		String urls = SERVER + "/group/api/agreeInvite";
		String response = request(urls, userInfoParams, "POST", 1, null);
		if (response == null || response.equals("") || response.equals("null") || !response.startsWith("{")) {
			if (listener != null) {
				listener.onError(errorInfo);
			}
			return;
		}
		try {
			JSONObject jsonobject = new JSONObject(response);
			if (jsonobject.isNull("state")) {
				if (listener != null) {
					listener.onError(errorInfo);
				}
				return;
			}

			TCState state = new TCState(jsonobject.getJSONObject("state"));
			if (state.code == 0) {
				if (listener != null) {
					listener.doComplete();
				}
				return;
			} else {
				errorInfo.errorCode = state.code;
				if (!TextUtils.isEmpty(state.errorMsg)) {
					errorInfo.errorMessage = state.errorMsg;
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (listener != null) {
			listener.onError(errorInfo);
		}
		return;
	}

	/**
	 * 拒绝邀请
	 * @param groupid
	 * @param token
	 * @param listener
	 * @throws ThinkchatException
	 */
	public void refuseInvite(String groupid, String token, TCBaseListener listener) throws ThinkchatException {
		// Works the same way as agreeInvite, but posts to the disagreeInvite path.
		BaseParameters userInfoParams = new BaseParameters();
		TCError errorInfo = new TCError();
		errorInfo.errorCode = 1000022;
		errorInfo.errorMessage = "操作失败";

		userInfoParams.add("groupid", groupid);
		userInfoParams.add("token", token); 
		String urls = SERVER + "/group/api/disagreeInvite";
		String response = request(urls, userInfoParams, "POST", 1, null);
		if (response == null || response.equals("") || response.equals("null") || !response.startsWith("{")) {
			if (listener != null) {
				listener.onError(errorInfo);
			}
			return;
		}
		try {
			JSONObject jsonobject = new JSONObject(response);
			if (jsonobject.isNull("state")) {
				if (listener != null) {
					listener.onError(errorInfo);
				}
				return;
			}

			TCState state = new TCState(jsonobject.getJSONObject("state"));
			if (state.code == 0) {
				if (listener != null) {
					listener.doComplete();
				}
				return;
			} else {
				errorInfo.errorCode = state.code;
				if (!TextUtils.isEmpty(state.errorMsg)) {
					errorInfo.errorMessage = state.errorMsg;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (listener != null) {
			listener.onError(errorInfo);
		}
		return;
	}

	/**
	 * 退群
	 * 		当前登录user退群
	 * @param groupid
	 * @param listener
	 * @throws ThinkchatException
	 */
	public void exitGroup(String groupid, TCBaseListener listener) throws ThinkchatException {
		// Removes the current user from groupid on the server only; no local group record is
		// touched here.
		BaseParameters userInfoParams = new BaseParameters();
		TCError errorInfo = new TCError();
		errorInfo.errorCode = 1000022;
		errorInfo.errorMessage = "操作失败";

		userInfoParams.add("groupid", groupid);

		String urls = SERVER +  "/group/api/quit";
		String response = request(urls, userInfoParams, "POST", 1, null);
		if (response == null || response.equals("") || response.equals("null") || !response.startsWith("{")) {
			if (listener != null) {
				listener.onError(errorInfo);
			}
			return;
		}

		try {
			JSONObject jsonobject = new JSONObject(response);
			if (jsonobject.isNull("state")) {
				if (listener != null) {
					listener.onError(errorInfo);
				}
				return;
			}

			TCState state = new TCState(jsonobject.getJSONObject("state"));
			if (state.code == 0) {
				if (listener != null) {
					listener.doComplete();
				}
				return;
			} else {
				errorInfo.errorCode = state.code;
				if (!TextUtils.isEmpty(state.errorMsg)) {
					errorInfo.errorMessage = state.errorMsg;
				}
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
		}

		if (listener != null) {
			listener.onError(errorInfo);
		}
		return;
	}

	/**
	 * 解散群
	 * @param groupid
	 * @param listener
	 * @throws ThinkchatException
	 */
	public void deleteGroup(String groupid, TCBaseListener listener) throws ThinkchatException {
		// Posts groupid to the delete path. Like exitGroup, it leaves the local store unchanged.
		BaseParameters userInfoParams = new BaseParameters();
		TCError errorInfo = new TCError();
		errorInfo.errorCode = 1000022;
		errorInfo.errorMessage = "操作失败";

		userInfoParams.add("groupid", groupid);

		String urls = SERVER + "/group/api/delete";
		String response = request(urls, userInfoParams, "POST", 1, null);
		if (response == null || response.equals("") || response.equals("null") || !response.startsWith("{")) {
			if (listener != null) {
				listener.onError(errorInfo);
			}
			return;
		}

		try {
			JSONObject jsonobject = new JSONObject(response);
			if (jsonobject.isNull("state")) {
				if (listener != null) {
					listener.onError(errorInfo);
				}
				return;
			}

			TCState state = new TCState(jsonobject.getJSONObject("state"));
			if (state.code == 0) {
				if (listener != null) {
					listener.doComplete();
				}
				return;
			} else {
				errorInfo.errorCode = state.code;
				if (!TextUtils.isEmpty(state.errorMsg)) {
					errorInfo.errorMessage = state.errorMsg;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (listener != null) {
			listener.onError(errorInfo);
		}
		return;
	}

	/**
	 * 踢出群成员
	 * @param groupid
	 * @param fuid
	 * @param listener
	 * @throws ThinkchatException
	 */
	public void kickGroupMenber(String groupid, String fuid, TCBaseListener listener) throws ThinkchatException {
		// Removes member fuid from groupid through the remove path; only the state code decides
		// the outcome.
		BaseParameters userInfoParams = new BaseParameters();
		TCError errorInfo = new TCError();
		errorInfo.errorCode = 1000022;
		errorInfo.errorMessage = "操作失败";

		userInfoParams.add("groupid", groupid);
		userInfoParams.add("fuid", fuid);
		
		String urls = SERVER + "/group/api/remove";
		String response = request(urls, userInfoParams, "POST", 1, null);
		if (response == null || response.equals("") || response.equals("null") || !response.startsWith("{")) {
			if (listener != null) {
				listener.onError(errorInfo);
			}
			return;
		}
		try {
			JSONObject jsonobject = new JSONObject(response);
			if (jsonobject.isNull("state")) {
				if (listener != null) {
					listener.onError(errorInfo);
				}
				return;
			}

			TCState state = new TCState(jsonobject.getJSONObject("state"));
			if (state.code == 0) {
				if (listener != null) {
					listener.doComplete();
				}
				return;
			} else {
				errorInfo.errorCode = state.code;
				if (!TextUtils.isEmpty(state.errorMsg)) {
					errorInfo.errorMessage = state.errorMsg;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (listener != null) {
			listener.onError(errorInfo);
		}
		return;
	}
	
	/**************************临时会话*******************************************/
	
	/**
	 * 发起临时会话
	 * @param name
	 * @param users
	 * @param listener
	 * @throws ThinkchatException
	 */
	public void createTempChat(String name, String users, TCGroupDetailListener listener) throws ThinkchatException {
		// Creates a temporary session named name, with the member ids in users sent as one uids
		// string in whatever format the caller built. On state code 0 with an object data, the
		// session is parsed as a TCGroup, stored through TCChatManager.insertGroup with 300, and
		// handed to the listener.
		BaseParameters userInfoParams = new BaseParameters();
		TCError errorInfo = new TCError();
		errorInfo.errorCode = 1000022;
		errorInfo.errorMessage = "操作失败";

		userInfoParams.add("name", name);
		userInfoParams.add("uids", users);
		
		String urls = SERVER + "/session/api/add";
		String response = request(urls, userInfoParams, "POST", 1, null);
		if (response == null || response.equals("") || response.equals("null") || !response.startsWith("{")) {
			if (listener != null) {
				listener.onError(errorInfo);
			}
			return;
		}
		try {
			JSONObject jsonobject = new JSONObject(response);
			if (jsonobject.isNull("state")) {
				if (listener != null) {
					listener.onError(errorInfo);
				}
				return;
			}

			TCState state = new TCState(jsonobject.getJSONObject("state"));
			if (state.code == 0) {

				JSONObject dataJson;
				// When the state is 0 but data is missing or not an object, nothing returns here
				// and the listener gets onError with the default code 1000022. This differs from
				// getTempChatDetail, which completes with null in that case.
				if (!jsonobject.isNull("data")) {
					Object object = jsonobject.get("data");
					if (object instanceof JSONObject) {
						dataJson = (JSONObject) object;
						TCGroup group = new TCGroup(dataJson);
						TCChatManager.getInstance().insertGroup(group, 300);
						if (listener != null) {
							listener.doComplete(group);
						}
						return;
					}
				}

			} else {
				errorInfo.errorCode = state.code;
				if (!TextUtils.isEmpty(state.errorMsg)) {
					errorInfo.errorMessage = state.errorMsg;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (listener != null) {
			listener.onError(errorInfo);
		}
		return;
	}

	/**
	 * 向临时会话添加人员
	 * @param sessionid
	 * @param users
	 * @param listener
	 * @throws ThinkchatException
	 */
	public void addPersonToTempChat(String sessionid, String users, TCBaseListener listener) throws ThinkchatException {
		// Adds the ids in users to sessionid; any data in the reply is ignored.
		BaseParameters userInfoParams = new BaseParameters();
		TCError errorInfo = new TCError();
		errorInfo.errorCode = 1000022;
		errorInfo.errorMessage = "操作失败";
		
		userInfoParams.add("sessionid", sessionid);
		userInfoParams.add("uids", users);
		
		String urls = SERVER + "/session/api/addUserToSession";
		String response = request(urls, userInfoParams, "POST", 1, null);
		if (response == null || response.equals("") || response.equals("null") || !response.startsWith("{")) {
			if (listener != null) {
				listener.onError(errorInfo);
			}
			return;
		}
		try {
			JSONObject jsonobject = new JSONObject(response);
			if (jsonobject.isNull("state")) {
				if (listener != null) {
					listener.onError(errorInfo);
				}
				return;
			}
			
			TCState state = new TCState(jsonobject.getJSONObject("state"));
			if (state.code == 0) {
				if (listener != null) {
					listener.doComplete();
				}
				return;
			} else {
				errorInfo.errorCode = state.code;
				if (!TextUtils.isEmpty(state.errorMsg)) {
					errorInfo.errorMessage = state.errorMsg;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		if (listener != null) {
			listener.onError(errorInfo);
		}
		return;
	}

	/**
	 * 获取临时会话详情
	 * @param sessionid
	 * @param listener
	 * @throws ThinkchatException
	 */
	public void getTempChatDetail(String sessionid, TCGroupDetailListener listener) throws ThinkchatException {
		// Loads a session as a TCGroup. Missing or non-object data completes with null instead of
		// failing, and nothing is cached.
		BaseParameters userInfoParams = new BaseParameters();
		TCError errorInfo = new TCError();
		errorInfo.errorCode = 1000021;
		errorInfo.errorMessage = "数据加载失败";

		userInfoParams.add("sessionid", sessionid);
		
		String urls = SERVER + "/session/api/detail";
		String response = request(urls, userInfoParams, "POST", 1, null);
		if (response == null || response.equals("") || response.equals("null") || !response.startsWith("{")) {
			if (listener != null) {
				listener.onError(errorInfo);
			}
			return;
		}
		try {
			JSONObject jsonobject = new JSONObject(response);
			if (jsonobject.isNull("state")) {
				if (listener != null) {
					listener.onError(errorInfo);
				}
				return;
			} else {
				TCState state = new TCState(jsonobject.getJSONObject("state"));
				if (state.code == 0) {
					JSONObject dataJson;
					TCGroup group = null;
					if (!jsonobject.isNull("data")) {
						Object object = jsonobject.get("data");
						if (object instanceof JSONObject) {
							dataJson = (JSONObject) object;
							group = new TCGroup(dataJson);
						}
					}
					if (listener != null) {
						listener.doComplete(group);
					}
					return;
					
				} else {
					errorInfo.errorCode = state.code;
					if (!TextUtils.isEmpty(state.errorMsg)) {
						errorInfo.errorMessage = state.errorMsg;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		if (listener != null) {
			listener.onError(errorInfo);
		}
		return;
	}
	
	/**
	 * 从临时会话删除一个人员
	 * @param sessionid
	 * @param uid
	 * @param listener
	 * @throws ThinkchatException
	 */
	public void kickPersonFromTempChat(String sessionid, String uid, TCBaseListener listener) throws ThinkchatException {
		// uid is sent under the form name fuid, the same name the group kick call uses.
		BaseParameters userInfoParams = new BaseParameters();
		TCError errorInfo = new TCError();
		errorInfo.errorCode = 1000022;
		errorInfo.errorMessage = "操作失败";
		
		userInfoParams.add("sessionid", sessionid);
		userInfoParams.add("fuid", uid);
		
		String urls = SERVER + "/session/api/remove";
		String response = request(urls, userInfoParams, "POST", 1, null);
		if (response == null || response.equals("") || response.equals("null") || !response.startsWith("{")) {
			if (listener != null) {
				listener.onError(errorInfo);
			}
			return;
		}
		try {
			JSONObject jsonobject = new JSONObject(response);
			if (jsonobject.isNull("state")) {
				if (listener != null) {
					listener.onError(errorInfo);
				}
				return;
			}
			
			TCState state = new TCState(jsonobject.getJSONObject("state"));
			if (state.code == 0) {
				if (listener != null) {
					listener.doComplete();
				}
				return;
			} else {
				errorInfo.errorCode = state.code;
				if (!TextUtils.isEmpty(state.errorMsg)) {
					errorInfo.errorMessage = state.errorMsg;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		if (listener != null) {
			listener.onError(errorInfo);
		}
		return;
	}

	/**
	 * 当前user退出临时会话
	 * @param sessionid
	 * @param listener
	 * @throws ThinkchatException
	 */
	public void exitTempChat(String sessionid, TCBaseListener listener) throws ThinkchatException {
		// The current user leaves sessionid. Failures use the default code 1000022 unless the
		// server supplies its own code.
		BaseParameters userInfoParams = new BaseParameters();
		TCError errorInfo = new TCError();
		errorInfo.errorCode = 1000022;
		errorInfo.errorMessage = "操作失败";
		
		userInfoParams.add("sessionid", sessionid);

		String urls = SERVER + "/session/api/quit";
		String response = request(urls, userInfoParams, "POST", 1, null);
		if (response == null || response.equals("") || response.equals("null") || !response.startsWith("{")) {
			if (listener != null) {
				listener.onError(errorInfo);
			}
			return;
		}
		
		try {
			JSONObject jsonobject = new JSONObject(response);
			if (jsonobject.isNull("state")) {
				if (listener != null) {
					listener.onError(errorInfo);
				}
				return;
			}
			
			TCState state = new TCState(jsonobject.getJSONObject("state"));
			if (state.code == 0) {
				if (listener != null) {
					listener.doComplete();
				}
				return;
			} else {
				errorInfo.errorCode = state.code;
				if (!TextUtils.isEmpty(state.errorMsg)) {
					errorInfo.errorMessage = state.errorMsg;
				}
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
		
		if (listener != null) {
			listener.onError(errorInfo);
		}
		return;
	}

	/**
	 * 编辑临时会话
	 * @param sessionid
	 * @param name
	 * @param listener
	 * @throws ThinkchatException
	 */
	public void editTempChat(String sessionid, String name, TCBaseListener listener) throws ThinkchatException {
		// Renames sessionid; name is sent even when empty or null.
		BaseParameters userInfoParams = new BaseParameters();
		TCError errorInfo = new TCError();
		errorInfo.errorCode = 1000022;
		errorInfo.errorMessage = "操作失败";
		
		userInfoParams.add("sessionid", sessionid);
		userInfoParams.add("name", name);
		
		String urls = SERVER + "/session/api/edit";
		String response = request(urls, userInfoParams, "POST", 1, null);
		if (response == null || response.equals("") || response.equals("null") || !response.startsWith("{")) {
			if (listener != null) {
				listener.onError(errorInfo);
			}
			return;
		}
		
		try {
			JSONObject jsonobject = new JSONObject(response);
			if (jsonobject.isNull("state")) {
				if (listener != null) {
					listener.onError(errorInfo);
				}
				return;
			}
			
			TCState state = new TCState(jsonobject.getJSONObject("state"));
			if (state.code == 0) {
				if (listener != null) {
					listener.doComplete();
				}
				return;
			} else {
				errorInfo.errorCode = state.code;
				if (!TextUtils.isEmpty(state.errorMsg)) {
					errorInfo.errorMessage = state.errorMsg;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		if (listener != null) {
			listener.onError(errorInfo);
		}
		return;
	}
	
	/**
	 * 临时会话聊天是否可接收
	 * @param sessionid
	 * @param getMsg
	 * @param listener
	 * @throws ThinkchatException
	 */
	public void setTempChatMsgType(String sessionid, String getMsg, TCBaseListener listener) throws ThinkchatException {
		// Session counterpart of setMsgType: getMsg is sent unchanged under getmsg.
		BaseParameters userInfoParams = new BaseParameters();
		TCError errorInfo = new TCError();
		errorInfo.errorCode = 1000022;
		errorInfo.errorMessage = "操作失败";
		
		userInfoParams.add("sessionid", sessionid);
		userInfoParams.add("getmsg", getMsg);
		
		String urls = SERVER + "/session/api/getmsg";
		String response = request(urls, userInfoParams, "POST", 1, null);
		if (response == null || response.equals("") || response.equals("null") || !response.startsWith("{")) {
			if (listener != null) {
				listener.onError(errorInfo);
			}
			return;
		}
		try {
			JSONObject jsonobject = new JSONObject(response);
			if (jsonobject.isNull("state")) {
				if (listener != null) {
					listener.onError(errorInfo);
				}
				return;
			}
			
			TCState state = new TCState(jsonobject.getJSONObject("state"));
			if (state.code == 0) {
				if (listener != null) {
					listener.doComplete();
				}
				return;
			} else {
				errorInfo.errorCode = state.code;
				if (!TextUtils.isEmpty(state.errorMsg)) {
					errorInfo.errorMessage = state.errorMsg;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		if (listener != null) {
			listener.onError(errorInfo);
		}
		return;
	}
	
	/**
	 * 删除临时会话
	 * @param sessionid
	 * @param listener
	 * @throws ThinkchatException
	 */
	public void deleteTempChat(String sessionid, TCBaseListener listener) throws ThinkchatException {
		// Deletes sessionid on the server; no local record is removed here.
		BaseParameters userInfoParams = new BaseParameters();
		TCError errorInfo = new TCError();
		errorInfo.errorCode = 1000022;
		errorInfo.errorMessage = "操作失败";
		
		userInfoParams.add("sessionid", sessionid);
		
		String urls = SERVER + "/session/api/delete";
		String response = request(urls, userInfoParams, "POST", 1, null);
		if (response == null || response.equals("") || response.equals("null") || !response.startsWith("{")) {
			if (listener != null) {
				listener.onError(errorInfo);
			}
			return;
		}
		
		try {
			JSONObject jsonobject = new JSONObject(response);
			if (jsonobject.isNull("state")) {
				if (listener != null) {
					listener.onError(errorInfo);
				}
				return;
			}
			
			TCState state = new TCState(jsonobject.getJSONObject("state"));
			if (state.code == 0) {
				if (listener != null) {
					listener.doComplete();
				}
				return;
			} else {
				errorInfo.errorCode = state.code;
				if (!TextUtils.isEmpty(state.errorMsg)) {
					errorInfo.errorMessage = state.errorMsg;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		if (listener != null) {
			listener.onError(errorInfo);
		}
		return;
	}
}
