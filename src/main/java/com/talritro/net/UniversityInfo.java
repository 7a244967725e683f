/*
 * Client for the app's HTTP API. Each public method builds a Parameters set, appends an endpoint
 * path to SERVER (or SERVER1 once), sends it through request() and turns the returned body into an
 * entity object, returning null when that fails. Most methods block and return the parsed result.
 * publisVote, publisAnnoucement and replaceAnnoucement instead give a request object to EasyHttp
 * and report through an OnHttpListener. Replies are read in one of three ways: the whole body goes
 * to an entity constructor or to GsonUtils; the body must also start with "{"; or the nested
 * "state" object becomes an AppState. No state is shared between calls except the static server
 * strings.
 */
package com.talritro.net;

import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.blankj.utilcode.util.GsonUtils;
import com.hjq.http.EasyHttp;
import com.hjq.http.listener.OnHttpListener;
import com.hjq.http.request.PostRequest;
import com.hq.http.HttpData;
import com.hq.http.api.PublisAnnoucementApi;
import com.hq.http.api.PublisVoteApi;
import com.hq.http.api.ReplaceAnnoucementApi;
import com.hq.http.bean.HttpFile;
import com.talritro.UniversityApp;
import com.talritro.entity.AppState;
import com.talritro.entity.AppStateNew;
import com.talritro.entity.ApplyDataList;
import com.talritro.entity.Bulletin;
import com.talritro.entity.ChildBulletin;
import com.talritro.entity.Comment;
import com.talritro.entity.CommentResult;
import com.talritro.entity.GalleryCommentList;
import com.talritro.entity.GroupAutoResult;
import com.talritro.entity.GroupListResult;
import com.talritro.entity.GroupOneResult;
import com.talritro.entity.GroupResult;
import com.talritro.entity.InterestList;
import com.talritro.entity.LocationResult;
import com.talritro.entity.LoginResult;
import com.talritro.entity.ManageCountResult;
import com.talritro.entity.MessageZanResult;
import com.talritro.entity.ModifyPwd;
import com.talritro.entity.MorePicture;
import com.talritro.entity.MyInterestDataResult;
import com.talritro.entity.MyVoteDataList;
import com.talritro.entity.PictureList;
import com.talritro.entity.PictureResult;
import com.talritro.entity.RankingResult;
import com.talritro.entity.SearchContent;
import com.talritro.entity.SeatNumsResult;
import com.talritro.entity.StationNumsResult;
import com.talritro.entity.TopicList;
import com.talritro.entity.UniversityResult;
import com.talritro.entity.UserList;
import com.talritro.entity.VerifyCode;
import com.talritro.entity.VersionInfo;
import com.talritro.entity.VoteInfo;
import com.talritro.entity.VoteItem;
import com.talritro.global.Common;
import com.talritro.global.FeatureFunction;
import com.talritro.utils.AesUtils;
import com.cynora.thinkchatsdk.entity.TCMessage;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance fields, so every method depends only on its arguments and the static fields.
 * Any instance can make any call, and a serialized instance carries no data.
 */
public class UniversityInfo implements Serializable {

	/**
	 * A fixed serialVersionUID lets a serialized instance still be read back after the class is
	 * recompiled.
	 */
	private static final long serialVersionUID = 1651654562644564L;

	/**
	 * Base for nearly every endpoint. Paths such as "/user/api/login" are appended at call time,
	 * and the field is public and not final, so assigning a new value changes the target of every
	 * later request.
	 */
	public static String SERVER = "https://app.example/index.php";

	/**
	 * Alternative base used by getAutoGroup only. Its endpoint path is appended to this value
	 * rather than to SERVER.
	 */
	public static String SERVER1 = "https://app.example";

	/**
	 * Page size for gallery lists. getGalleryList sends it as "count" and getCommentList as
	 * "pageSize", in both cases as the text "20".
	 */
	public static final int LOAD_SIZE = 20;

	/**
	 * Every blocking call goes through here. It forwards to Utility.openUrl and returns the body
	 * unchanged, so a UniversityException from there reaches the caller, and each method screens
	 * null, "" and "null" itself. useSession is 0 for login, the first register overload, verify
	 * code, password reset, version check, fan login, visitor login, code lookup and profile
	 * completion, and 1 for all other calls, including the fansRegist overload.
	 */
	public String request(String url, Parameters params, String httpMethod,
						  int useSession) throws UniversityException {
		String resultString = Utility.openUrl(url, httpMethod, params,
				useSession);
		return resultString;
	}

	/**
	 * Phone and password are sent only as their AesUtils.encrypt outputs, together with
	 * "encrypt"="1". The body is parsed only when it is non-null, non-empty and not the literal
	 * "null"; otherwise null is returned, so callers must treat null as a failed login.
	 */
	public LoginResult getLogin(String phone, String passwd)
			throws UniversityException {

		Parameters params = new Parameters();

		String phoneDes = AesUtils.encrypt(phone);
		String passwordDes = AesUtils.encrypt(passwd);
		// The "encrypt" flag goes with the encrypted values; the other encrypting calls
		// (modifyPassword, getVerifyCode, register, resetPwd) send it too.
		params.add("encrypt", "1");
		params.add("phone", phoneDes);
		params.add("password", passwordDes);

		String Url = SERVER + "/user/api/login";

		// useSession 0 is passed because the call is made before any login result exists.
		String resultString = request(Url, params, "POST", 0);
		LoginResult result = null;
		// LoginResult's string constructor receives the whole body, so error replies that are
		// still valid text are also handed to it rather than filtered here.
		if (resultString != null && !resultString.equals("")
				&& !resultString.equals("null")) {
			result = new LoginResult(resultString);
		}
		return result;
	}

	/**
	 * Both ids are optional. A null or empty fid or groupid is left out, so calling with two nulls
	 * posts an empty parameter set to the detail endpoint. The body goes to LoginResult's string
	 * constructor.
	 */
	public LoginResult getUserDetail(String fid, String groupid)
			throws UniversityException {
		Parameters params = new Parameters();
		if (!TextUtils.isEmpty(fid)) {
			// The argument fid goes out under the key "fuid".
			params.add("fuid", fid);
		}
		if (!TextUtils.isEmpty(groupid)) {
			params.add("groupid", groupid);
		}
		String Url = SERVER + "/user/api/detail";
		String resultString = request(Url, params, "POST", 1);
		LoginResult result = null;
		// The empty branch is the failure path: result stays null and is returned as such.
		if (resultString == null || resultString.equals("")
				|| resultString.equals("null")) {

		} else {
			result = new LoginResult(resultString);
		}
		return result;
	}

	/** 获取用户详情 */
	public LoginResult getUserNewDetail(String fid, String groupid)
			throws UniversityException {
		// Builds the same parameters and calls the same endpoint as getUserDetail.
		Parameters params = new Parameters();
		if (!TextUtils.isEmpty(fid)) {
			params.add("fuid", fid);
		}
		if (!TextUtils.isEmpty(groupid)) {
			params.add("groupid", groupid);
		}
		String Url = SERVER + "/user/api/detail";
		String resultString = request(Url, params, "POST", 1);
        // The screening matches getUserDetail, but GsonUtils.fromJson maps the body onto
        // LoginResult's fields by name instead of calling its parsing constructor.
        return resultString == null || resultString.equals("")
                || resultString.equals("null")
                ? null
                : GsonUtils.fromJson(resultString, LoginResult.class);
    }

	/** 加好友 */
	public AppState applyFriend(String fuid) throws UniversityException {
		// An AppState is returned only when the body parses as a JSON object that holds a non-null
		// "state" object. A missing "state" gives null; a malformed body also gives null, after
		// its JSONException is printed. The other "state" readers below work the same way.
		AppState result = null;
		Parameters params = new Parameters();
		params.add("fuid", fuid);
		String Url = SERVER + "/user/api/applyAddFriend";
		// fuid is sent without a local check, so a null or empty id still produces a request.
		String resultStr = request(Url, params, "POST", 1);
		if (resultStr == null || resultStr.equals("")
				|| resultStr.equals("null")) {

		} else {
			try {
				JSONObject json = new JSONObject(resultStr);
				// isNull is true both for an absent key and for a JSON null, so either case skips
				// AppState and leaves result null.
				if (!json.isNull("state")) {
					result = new AppState(json.getJSONObject("state"));
				}
			} catch (JSONException e) {
				// The parse error is printed and swallowed rather than thrown, so the caller sees
				// only a null result.
				e.printStackTrace();
			}
		}
		return result;
	}

	/** 同意加好友 */
	public AppState agreeFriend(String fuid) throws UniversityException {
		// Same request shape and "state" extraction as applyFriend, but sent to agreeAddFriend.
		AppState result = null;
		Parameters params = new Parameters();
		params.add("fuid", fuid);
		String Url = SERVER + "/user/api/agreeAddFriend";
		String resultStr = request(Url, params, "POST", 1);
		if (resultStr == null || resultStr.equals("")
				|| resultStr.equals("null")) {

		} else {
			try {
				JSONObject json = new JSONObject(resultStr);
				if (!json.isNull("state")) {
					result = new AppState(json.getJSONObject("state"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/** 拒接加好友 */
	public AppState refuseFriend(String fuid) throws UniversityException {
		// Same flow as agreeFriend, sent to refuseAddFriend.
		AppState result = null;
		Parameters params = new Parameters();
		params.add("fuid", fuid);
		String Url = SERVER + "/user/api/refuseAddFriend";
		String resultStr = request(Url, params, "POST", 1);
		if (resultStr == null || resultStr.equals("")
				|| resultStr.equals("null")) {

		} else {
			// Logs the raw body at error level under the tag "reString" before parsing it. No
			// other friend call does this.
			Log.e("reString", resultStr);
			try {
				JSONObject json = new JSONObject(resultStr);
				if (!json.isNull("state")) {
					result = new AppState(json.getJSONObject("state"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/** 删好友 */
	public AppState deleteFriend(String fuid) throws UniversityException {
		// Deletes through the same fuid form as the other friend calls.
		AppState result = null;
		Parameters params = new Parameters();
		params.add("fuid", fuid);
		String Url = SERVER + "/user/api/deleteFriend";
		String resultStr = request(Url, params, "POST", 1);
		// Unlike applyFriend, the body must also start with "{". A JSON array or a plain-text
		// reply gives null without any parse attempt.
		if (resultStr == null || resultStr.equals("") || resultStr.equals("null")) {

		} else if (resultStr.startsWith("{")) {
			try {
				JSONObject json = new JSONObject(resultStr);
				if (!json.isNull("state")) {
					result = new AppState(json.getJSONObject("state"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/** 修改用户密码 */
	public ModifyPwd modifyPassword(String oldpwd, String newpwd)
			throws UniversityException {
		// Both passwords are encrypted as in getLogin and sent with the "encrypt" flag, but this
		// call passes useSession 1.
		Parameters params = new Parameters();

		String oldpwdDes = AesUtils.encrypt(oldpwd);
		String newpwdDes = AesUtils.encrypt(newpwd);
		params.add("encrypt", "1");
		params.add("oldpassword", oldpwdDes);
		params.add("newpassword", newpwdDes);

		String Url = SERVER + "/user/api/editPassword";

		// ModifyPwd is built from the whole body, not from a "state" sub-object.
		String resultString = request(Url, params, "POST", 1);
		ModifyPwd result = null;
		if (resultString != null && !resultString.equals("")
				&& !resultString.equals("null")) {
			result = new ModifyPwd(resultString);
		}
		return result;
	}

	/** 意见反馈 */
	public AppState feedback(String content) throws UniversityException {
		// content is posted as given. An empty string is still sent, because the method checks
		// nothing.
		AppState result = null;
		Parameters params = new Parameters();
		params.add("content", content);
		String Url = SERVER + "/user/api/feedback";
		String resultStr = request(Url, params, "POST", 1);
		if (resultStr == null || resultStr.equals("") || resultStr.equals("null")) {

		} else if (resultStr.startsWith("{")) {
			try {
				JSONObject json = new JSONObject(resultStr);
				if (!json.isNull("state")) {
					result = new AppState(json.getJSONObject("state"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/** 删除账号 */
	public AppState deleteAccount(String uid, String language)
			throws UniversityException {
		// uid and language are forwarded unchecked. Only a "{"-prefixed body reaches the "state"
		// parser.
		AppState result = null;
		Parameters params = new Parameters();
		params.add("uid", uid);
		params.add("language", language);
		String Url = SERVER + "/user/api/userDelete";
		String resultStr = request(Url, params, "POST", 1);
		if (resultStr == null || resultStr.equals("") || resultStr.equals("null")) {

		} else if (resultStr.startsWith("{")) {
			try {
				JSONObject json = new JSONObject(resultStr);
				if (!json.isNull("state")) {
					result = new AppState(json.getJSONObject("state"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/** 修改资料 */
	public LoginResult editProfile(String filePath, String name, String sex,
								   String sign, String job) throws UniversityException {
		// Every field is optional and only non-empty ones are added. For example, sex="1" with
		// everything else empty posts a single "gender" field.
		Parameters params = new Parameters();
		// A portrait path becomes a one-entry picture list under "fileList", with the part name
		// "picture". The same pattern appears in applyJoinGroup, fansLogin, register and
		// completeProfile.
		if (!TextUtils.isEmpty(filePath)) {
			List<MorePicture> picList = new ArrayList<MorePicture>();
			picList.add(new MorePicture("picture", filePath));
			params.addPicture("fileList", picList);
		}
		if (!TextUtils.isEmpty(name)) {
			params.add("name", name);
		}
		if (!TextUtils.isEmpty(sex)) {
			params.add("gender", sex);
		}
		if (!TextUtils.isEmpty(sign)) {
			params.add("sign", sign);
		}
		if (!TextUtils.isEmpty(job)) {
			params.add("job", job);
		}
		String Url = SERVER + "/user/api/edit";
		String resultStr = request(Url, params, "POST", 1);
		// A blank body returns null at once. A body that does not start with "{" falls through to
		// the final null.
		if (resultStr == null || resultStr.equals("") || resultStr.equals("null")) {
			return null;
		} else if (resultStr.startsWith("{")) {
			LoginResult userData = new LoginResult(resultStr);
			return userData;
		}
		return null;
	}

	/** 举报 */
	public AppState reportUser(String fuid, String content)
			throws UniversityException {
		// fuid and content are posted unchecked to the jubao endpoint, which jubao() also uses
		// with "linkid".
		AppState result = null;
		Parameters params = new Parameters();
		params.add("fuid", fuid);
		params.add("content", content);
		String Url = SERVER + "/user/api/jubao";
		String resultStr = request(Url, params, "POST", 1);
		if (resultStr == null || resultStr.equals("") || resultStr.equals("null")) {

		} else {
			try {
				JSONObject json = new JSONObject(resultStr);
				if (!json.isNull("state")) {
					result = new AppState(json.getJSONObject("state"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/** 学校列表 */
	public GroupListResult getGroupList(int lastID, double lat, double lon)
			throws UniversityException {
		// lastID goes out as "listorder", converted with string concatenation; for example 40
		// becomes "40".
		Parameters params = new Parameters();
		params.add("listorder", lastID + "");
		// Coordinates are added only when lat is not exactly 0.0, and lon is not examined. So
		// lat=31.2, lon=0 sends both values, while lat=0 drops both. The one-argument overload
		// relies on this to ask without a location.
		if (lat != 0) {
			params.add("grouplist_lat", String.valueOf(lat));
			params.add("grouplist_lng", String.valueOf(lon));
		}
		String Url = SERVER + "/group/api/grouplist";
		String resultStr = request(Url, params, "POST", 1);
		if (resultStr == null || resultStr.equals("") || resultStr.equals("null")) {

		} else {
			// Any non-blank body reaches GroupListResult; no "{" check is made here.
			return new GroupListResult(resultStr);
		}
		return null;
	}

	/**
	 * Passes 0 for both coordinates, which the guard in the three-argument form treats as no
	 * location.
	 */
	public GroupListResult getGroupList(int lastID) throws UniversityException {
		return getGroupList(lastID, 0, 0);
	}

	/** 用lat、lng自动匹配组  */
	public GroupAutoResult getAutoGroup(double lat, double lon) throws UniversityException {
		// Latitude and longitude are turned into text by concatenation; for example 31.25 becomes
		// "31.25".
		Parameters params = new Parameters();
		params.add("lat", lat + "");
		params.add("lng", lon + "");
		// The URL is built on SERVER1, not SERVER.
		String Url = SERVER1 + "/user/api/getGroupsetauto";
		String resultStr = request(Url, params, "POST", 1);
		if (resultStr == null || resultStr.isEmpty() || resultStr.equals("null")) {

		} else {
			// Any other body goes to GroupAutoResult without the "{" test that the search helpers
			// use.
			return new GroupAutoResult(resultStr);
		}
		return null;
	}

	/** 好友列表 */
	public UserList getFriendList() throws UniversityException {
		// No parameters are added, so the request carries only what request() and Utility.openUrl
		// add for useSession 1.
		Parameters params = new Parameters();
		String Url = SERVER + "/user/api/lists";
		String resultStr = request(Url, params, "POST", 1);
		if (resultStr == null || resultStr.equals("") || resultStr.equals("null")) {

		} else if (resultStr.startsWith("{")) {
			UserList userData = new UserList(resultStr);
			return userData;
		}
		return null;
	}

	/** 学校搜索列表 */
	public UniversityResult SearchSchool(String search, int lastLenth)
			throws UniversityException {

		// A null query or a lastLenth of -1 ends the call before any network work. An empty query
		// is still sent.
		if (search == null || lastLenth == -1) {
			return null;
		}

		Parameters params = new Parameters();
		params.add("search", search);
		// lastLenth goes out as "type"; for example 2 becomes "2". It selects the search kind on
		// the shared /group/api/search endpoint.
		params.add("type", String.valueOf(lastLenth));
		String Url = SERVER + "/group/api/search";
		String resultStr = request(Url, params, "POST", 1);
		if (resultStr == null || resultStr.equals("") || resultStr.equals("null")) {

		} else if (resultStr.startsWith("{")) {
			return new UniversityResult(resultStr);

		}
		return null;
	}

	/** 获取学校搜索列表 */
	public GroupListResult SearchGroup(String search, int page)
			throws UniversityException {

		// Null and empty queries are rejected.
		if (search == null || search.equals("")) {
			return null;
		}

		Parameters params = new Parameters();
		// A page of 0 leaves "page" out, so the server's default page applies. "type" is fixed at
		// "1", the same value cellGroupList and getSearchGroupList send to this endpoint.
		if (page != 0) {
			params.add("page", String.valueOf(page));
		}
		params.add("search", search);
		params.add("type", "1");
		String Url = SERVER + "/group/api/search";
		String resultStr = request(Url, params, "POST", 1);
		if (resultStr == null || resultStr.equals("") || resultStr.equals("null")) {

		} else if (resultStr.startsWith("{")) {
			return new GroupListResult(resultStr);
		}
		return null;
	}

	/** 获取学校下列表 */
	public GroupListResult cellGroupList(String id, String groupid, String uid) throws UniversityException {
		// Uses /group/api/search like the other search calls, but sends id as "property_id"
		// instead of any search text. uid and groupid are passed unchecked.
		if (id == null || id.equals("")) {
			return null;
		}
		Parameters params = new Parameters();
		params.add("uid", uid);
		params.add("property_id", id);
		params.add("groupid", groupid);
		params.add("type", "1");
		String Url = SERVER + "/group/api/search";
		String resultStr = request(Url, params, "POST", 1);
		if (resultStr == null || resultStr.equals("") || resultStr.equals("null")) {

		} else if (resultStr.startsWith("{")) {
			return new GroupListResult(resultStr);
		}
		return null;
	}

	/** 搜索用户 */
	public SearchContent Search(String search, int lastLenth, int page, String groupid) throws UniversityException {

		// Empty queries and a lastLenth of -1 are rejected. The reply is parsed into
		// SearchContent, whereas the other helpers parse the same endpoint into GroupListResult,
		// UniversityResult or UserList.
		if (search == null || search.equals("") || lastLenth == -1) {
			return null;
		}

		Parameters params = new Parameters();
		if (page != 0) {
			params.add("page", String.valueOf(page));
		}
		// groupid limits the search only when non-empty; otherwise the key is absent.
		if (!TextUtils.isEmpty(groupid)) {
			params.add("groupid", groupid);
		}
		params.add("search", search);
		params.add("type", String.valueOf(lastLenth));
		String url = SERVER + "/group/api/search";
		String resultStr = request(url, params, "POST", 1);
		if (resultStr == null || resultStr.equals("") || resultStr.equals("null")) {

		} else if (resultStr.startsWith("{")) {

			return new SearchContent(resultStr);
		}
		return null;
	}

	/** 群内用户列表 */
	public UserList groupUserList(String groupid, int page, int orderType,
								  int searchDetailType) throws UniversityException {
		// groupid is required. Each optional integer is dropped when 0: orderType goes out as
		// "ismanager", searchDetailType as "type" and page as "page". For example, (g, 2, 1, 0)
		// sends groupid, ismanager=1 and page=2 but no type.
		Parameters params = new Parameters();
		if (groupid == null || groupid.equals("")) {
			return null;
		}
		String url = SERVER + "/group/api/groupUserList";
		params.add("groupid", groupid);
		if (orderType != 0) {
			params.add("ismanager", String.valueOf(orderType));
		}
		if (searchDetailType != 0) {
			params.add("type", String.valueOf(searchDetailType));
		}
		if (page != 0) {
			params.add("page", String.valueOf(page));
		}
		String resultStr = request(url, params, "POST", 1);
		if (resultStr == null || resultStr.equals("") || resultStr.equals("null")) {

		} else if (resultStr.startsWith("{")) {
			return new UserList(resultStr);
		}
		return null;
	}

	/** 公告列表 */
	public Bulletin getBulletinList(int pageId, int searchType, String groupid)
			throws UniversityException {
		Parameters params = new Parameters();
		// searchType 0 reads /group/api/bulletinList with no group. Any other value reads
		// /group/api/gbulletinlists. Only searchType 1 requires and sends a groupid, so searchType
		// 2 reaches the group endpoint without one.
		if (searchType == 1 && (groupid == null || groupid.equals(""))) {
			return null;
		}
		String url = SERVER
				+ (searchType == 0 ? "/group/api/bulletinList"
						: "/group/api/gbulletinlists");
		// Logs the chosen URL at error level.
		Log.e("getBulletinList", url);
		if (pageId != 0) {
			params.add("page", String.valueOf(pageId));
		}
		if (searchType == 1) {
			params.add("groupid", groupid);
		}
		String resultStr = request(url, params, "POST", 1);
		if (resultStr == null || resultStr.equals("") || resultStr.equals("null")) {

		} else if (resultStr.startsWith("{")) {
			return new Bulletin(resultStr);
		}
		return null;
	}

	/** 公告评论 */
	public CommentResult bulletinComment(int id, String comment, int type)
			throws UniversityException {
		// An id of 0 or an empty comment returns null without a request. type 0 posts to
		// bulletinComment and any other value to gbulletinComment.
		if (id == 0 || comment == null || comment.equals("")) {
			return null;
		}
		Parameters params = new Parameters();
		String url = SERVER
				+ (type == 0 ? "/group/api/bulletinComment"
						: "/group/api/gbulletinComment");

		params.add("bulletinid", String.valueOf(id));
		params.add("content", comment);
		String resultStr = request(url, params, "POST", 1);
		if (resultStr == null || resultStr.equals("") || resultStr.equals("null")) {

		} else if (resultStr.startsWith("{")) {
			try {
				// The whole parsed object goes to CommentResult. A JSONException falls through to
				// the final null.
				return new CommentResult(new JSONObject(resultStr));
			} catch (JSONException e) {

				e.printStackTrace();
			}
		}
		return null;
	}

	/** 公告评论列表 */
	public Comment bullcommentList(int id, int page, int type, String groupid)
			throws UniversityException {
		// Uses the same 0/other endpoint switch as bulletinComment. With type 1 a groupid is
		// mandatory and is sent, as in getBulletinList.
		if (id == 0) {
			return null;
		} else if (type == 1 && (groupid == null || groupid.equals(""))) {
			return null;
		}
		Parameters params = new Parameters();
		String url = SERVER
				+ (type == 0 ? "/group/api/bullcommentList"
						: "/group/api/gbulletinCommentList");

		params.add("bulletinid", String.valueOf(id));
		if (page != 0) {
			params.add("page", String.valueOf(page));
		}
		if (type == 1) {
			params.add("groupid", groupid);
		}
		String resultStr = request(url, params, "POST", 1);
		if (resultStr == null || resultStr.equals("") || resultStr.equals("null")) {

		} else if (resultStr.startsWith("{")) {
			return new Comment(resultStr);
		}
		return null;
	}

	/** 公告转发 */
	public AppState bulletinShare(int bulletinid, int type)
			throws UniversityException {

		// A bulletin id of 0 is rejected. type picks bulletinShare for 0 and gbulletinShare
		// otherwise.
		if (bulletinid == 0) {
			return null;
		}
		Parameters params = new Parameters();
		String url = SERVER
				+ (type == 0 ? "/group/api/bulletinShare"
						: "/group/api/gbulletinShare");

		params.add("bulletinid", String.valueOf(bulletinid));
		String resultStr = request(url, params, "POST", 1);
		if (resultStr == null || resultStr.equals("") || resultStr.equals("null")) {

		} else if (resultStr.startsWith("{")) {
			// The whole body goes to AppState's string constructor here, whereas gbulletinShare
			// extracts the "state" object first.
			return new AppState(resultStr);
		}
		return null;
	}

	/** 申请加入组 */
	public AppState applyJoinGroup(String groupid, String reason, String portraitFile)
			throws UniversityException {
		// groupid is required. An empty reason is omitted rather than sent as "content".
		if (groupid == null || groupid.equals("")) {
			return null;
		}
		Parameters params = new Parameters();
		String url = SERVER + "/group/api/apply";

		params.add("groupid", groupid);
		if (reason != null && !reason.equals("")) {
			params.add("content", reason);
		}
		// The portrait is uploaded as the "picture" part of "fileList", and its local path is
		// logged.
		if (!TextUtils.isEmpty(portraitFile)) {
			List<MorePicture> picList = new ArrayList<MorePicture>();
			picList.add(new MorePicture("picture", portraitFile));
			params.addPicture("fileList", picList);
			Log.e("测试", "image:---->" + portraitFile);
		}

		String resultStr = request(url, params, "POST", 1);
		if (resultStr == null || resultStr.equals("") || resultStr.equals("null")) {

		} else if (resultStr.startsWith("{")) {
			return new AppState(resultStr);
		}
		return null;
	}

	/** 同意申请 */
	public AppState agreeApply(String groupid, String userid, String content)
			throws UniversityException {
		// groupid and userid must both be non-empty. userid goes out as "fuid", and content only
		// when present. disagreeApply mirrors this but names its optional text "reason".
		if (groupid == null || groupid.equals("") || userid == null
				|| userid.equals("")) {
			return null;
		}
		Parameters params = new Parameters();
		String url = SERVER + "/group/api/agreeApply";

		params.add("groupid", groupid);
		params.add("fuid", userid);
		if (!TextUtils.isEmpty(content)) {
			params.add("content", content);
		}

		String resultStr = request(url, params, "POST", 1);
		if (resultStr == null || resultStr.equals("") || resultStr.equals("null")) {

		} else if (resultStr.startsWith("{")) {
			return new AppState(resultStr);
		}
		return null;
	}

	/** 拒绝申请 */
	public AppState disagreeApply(String groupid, String userid, String reason)
			throws UniversityException {
		if (groupid == null || groupid.equals("") || userid == null
				|| userid.equals("")) {
			return null;
		}
		Parameters params = new Parameters();
		String url = SERVER + "/group/api/disagreeApply";

		params.add("groupid", groupid);
		params.add("fuid", userid);
		if (!TextUtils.isEmpty(reason)) {
			params.add("reason", reason);
		}

		String resultStr = request(url, params, "POST", 1);
		if (resultStr == null || resultStr.equals("") || resultStr.equals("null")) {

		} else if (resultStr.startsWith("{")) {
			return new AppState(resultStr);
		}
		return null;
	}

	/** 邀请加入群 */
	public AppState invite(String groupid, String fuid)
			throws UniversityException {
		// Both ids are required. The POST body is the only form of this endpoint that expects a
		// whole-body AppState; inviteIntoGroup reaches the same path by GET and reads "state".
		if (groupid == null || groupid.equals("") || fuid == null
				|| fuid.equals("")) {
			return null;
		}
		Parameters params = new Parameters();
		String url = SERVER + "/group/api/invite";

		params.add("groupid", groupid);
		params.add("fuid", fuid);

		String resultStr = request(url, params, "POST", 1);
		if (resultStr == null || resultStr.equals("") || resultStr.equals("null")) {

		} else if (resultStr.startsWith("{")) {
			return new AppState(resultStr);
		}
		return null;
	}

	/** 同意邀请加入群 */
	public AppState agreeInvite(String groupid) throws UniversityException {
		// result starts as null and is replaced only by a "{"-prefixed reply. disagreeInvite and
		// quit follow the same steps.
		AppState result = null;
		if (groupid == null || groupid.equals("")) {
			return null;
		}
		Parameters params = new Parameters();
		String url = SERVER + "/group/api/agreeInvite";

		params.add("groupid", groupid);

		String resultStr = request(url, params, "POST", 1);
		if (resultStr == null || resultStr.equals("") || resultStr.equals("null")) {

		} else if (resultStr.startsWith("{")) {
			result = new AppState(resultStr);
		}
		return result;
	}

	/** 拒绝加入群 */
	public AppState disagreeInvite(String groupid) throws UniversityException {
		// Same shape as agreeInvite, sent to disagreeInvite.
		AppState result = null;
		if (groupid == null || groupid.equals("")) {
			return null;
		}
		Parameters params = new Parameters();
		String url = SERVER + "/group/api/disagreeInvite";

		params.add("groupid", groupid);

		String resultStr = request(url, params, "POST", 1);
		if (resultStr == null || resultStr.equals("") || resultStr.equals("null")) {

		} else if (resultStr.startsWith("{")) {
			result = new AppState(resultStr);
		}
		return result;
	}

	/** 退出组 */
	public AppState quit(String groupid) throws UniversityException {

		// Leaves the group given by groupid; a blank id returns null before any request.
		AppState result = null;
		if (groupid == null || groupid.equals("")) {
			return null;
		}
		Parameters params = new Parameters();
		String url = SERVER + "/group/api/quit";

		params.add("groupid", groupid);

		String resultStr = request(url, params, "POST", 1);
		if (resultStr == null || resultStr.equals("") || resultStr.equals("null")) {

		} else if (resultStr.startsWith("{")) {
			result = new AppState(resultStr);
		}
		return result;
	}

	/** 公告点赞 */
	public AppState praiseMsg(String groupid, String messageid, String count,
			int ishair, String couponId) throws UniversityException {

		// groupid, messageid and count must all be non-empty, or null is returned without a
		// request.
		if (groupid == null || groupid.equals("") || messageid == null
				|| messageid.equals("") || count == null || count.equals("")) {
			return null;
		}
		Parameters params = new Parameters();
		String url = SERVER + "/group/api/praise";

		params.add("groupid", groupid);
		params.add("messageid", messageid);
		params.add("count", count);

		// ishair is sent as "type" in every case, and only ishair 1 adds "couponId". So ishair 0
		// sends four fields and ishair 1 sends five.
		params.add("type", ishair + "");
		if (ishair == 1) {
			params.add("couponId", couponId + "");
		}

		String resultStr = request(url, params, "POST", 1);
		if (resultStr == null || resultStr.equals("") || resultStr.equals("null")) {

		} else if (resultStr.startsWith("{")) {
			return new AppState(resultStr);
		}
		return null;
	}

	/** 点赞列表 */
	public MessageZanResult praiseUserList(String groupid, String messageid,
			int page) throws UniversityException {

		Parameters params = new Parameters();
		// groupid and messageid are required. A page of 0 lets the server choose the first page.
		if (groupid == null || groupid.equals("") || messageid == null
				|| messageid.equals("")) {
			return null;
		}
		String url = SERVER + "/group/api/praiseUserList";

		params.add("groupid", groupid);
		params.add("messageid", String.valueOf(messageid));
		if (page != 0) {
			params.add("page", String.valueOf(page));
		}
		String resultStr = request(url, params, "POST", 1);
		if (resultStr == null || resultStr.equals("") || resultStr.equals("null")) {

		} else if (resultStr.startsWith("{")) {
			return new MessageZanResult(resultStr);
		}
		return null;
	}

	/** 历史点赞列表 */
	public MessageZanResult praiseList(String groupid, int page, int pageId,
			String userId) throws UniversityException {
		Parameters params = new Parameters();
		// The second argument, page, is sent as "type" and must be non-zero. pageId is the real
		// "page" and is left out when 0; for example, (g, 3, 2, u) sends type=3 and page=2. userId
		// must be non-empty for the call to proceed.
		if (groupid == null || groupid.equals("") || page == 0
				|| userId == null || userId.equals("")) {
			return null;
		}
		String url = SERVER + "/group/api/praiseList";
		params.add("groupid", groupid);
		params.add("type", String.valueOf(page));
		if (pageId != 0) {
			params.add("page", String.valueOf(pageId));
		}
		String resultStr = request(url, params, "POST", 1);
		if (resultStr == null || resultStr.equals("") || resultStr.equals("null")) {

		} else if (resultStr.startsWith("{")) {
			return new MessageZanResult(resultStr);
		}
		return null;
	}

	/** 转发列表 */
	public MessageZanResult shareList(String groupid, int pageId,
			String shareId, String command) throws UniversityException {
		Parameters params = new Parameters();
		String url = "";
		// command becomes the last path segment unchanged, so the caller picks the endpoint; for
		// example, command "x" posts to SERVER + "/group/api/x". groupid is sent unchecked.
		url = SERVER + "/group/api/" + command;
		params.add("groupid", groupid);
		if (shareId != null && !shareId.equals("")) {
			params.add("messageid", shareId);
		}
		if (pageId != 0) {
			params.add("page", String.valueOf(pageId));
		}
		// Logs the URL with groupid and shareId appended as a query string for reading in logcat.
		// The request itself carries them in params.
		Log.e("测试", url + "?groupid=" + groupid + "&messageid=" + shareId
				+ "&messageid=" + shareId);
		String resultStr = request(url, params, "POST", 1);
		if (resultStr == null || resultStr.equals("") || resultStr.equals("null")) {

		} else if (resultStr.startsWith("{")) {

			return new MessageZanResult(resultStr);
		}
		return null;
	}

	/** 组内转发消息 */
	public AppState groupShare(String content, String groupids,
			int sharetype, String fromgroupid) throws UniversityException {
		Parameters params = new Parameters();
		// content and the ids string are required. fromgroupid goes out as given and sharetype as
		// its decimal text.
		if (content == null || content.equals("") || groupids == null
				|| groupids.equals("")) {
			return null;
		}
		String url = SERVER + "/group/api/groupShare";
		params.add("content", content);
		params.add("ids", groupids);
		params.add("fromgroupid", fromgroupid);
		params.add("type", String.valueOf(sharetype));

		String resultStr = request(url, params, "POST", 1);
		if (resultStr == null || resultStr.equals("") || resultStr.equals("null")) {

		} else if (resultStr.startsWith("{")) {
			return new AppState(resultStr);
		}
		return null;
	}

	/** 检查更新的接口 */
	public VersionInfo checkUpgrade() throws UniversityException {

		Parameters params = new Parameters();
		// Sends the platform name "android" and the installed version name, read through
		// FeatureFunction from the UniversityApp instance.
		params.add("os", "android");
		params.add("version",
				FeatureFunction.getAppVersionName(UniversityApp.getInstance()));

		String url = SERVER + "/version/api/update";
		// Sent with useSession 0, so the check runs without a logged-in session.
		String resultString = request(url, params, "POST", 0);
		VersionInfo result = null;
		if (resultString != null && !resultString.equals("")
				&& !resultString.equals("null")) {
			result = new VersionInfo(resultString);
		}
		return result;
	}

	/** 发起投票 */
	public void publisVote(FragmentActivity fragmentActivity, String groupid,
			String title, String content, String value1, String value2,
			long endtime, String fileStr1, String fileStr2, String welcome,
			OnHttpListener<HttpData<Object>> listener) {
		// Asynchronous, unlike the methods above: it fills a PublisVoteApi, passes it to EasyHttp
		// bound to fragmentActivity, and returns at once. Success or failure reaches listener
		// instead of a return value.
		PublisVoteApi api = new PublisVoteApi();

		api.setGroupid(groupid);
		api.setTitle(title);
		api.setContent(content);
		api.setGroupa(value1);
		api.setGroupb(value2);
		// value1 and value2 become "groupa" and "groupb", and endtime is sent as its decimal text.
		api.setEndtime("" + endtime);

		List<HttpFile> picList = new ArrayList<HttpFile>();
		// The video file is optional and is set only for a non-empty fileStr2.
		if (!TextUtils.isEmpty(fileStr2)) {
			api.setVideo(new File(fileStr2));
		}
		picList.add(new HttpFile("picture", fileStr1));
		// fileStr1 is wrapped in a File unconditionally, so it must be non-null. new File(null)
		// throws NullPointerException.
		api.setPicture(new File(fileStr1));
		if (!TextUtils.isEmpty(welcome)) {
			api.setWelcome(welcome);
		}
		// The request is tied to fragmentActivity through EasyHttp.post, and the callback goes to
		// listener.
		PostRequest post = EasyHttp
				.post(fragmentActivity);
		post.api(api).request(listener);
	}

	/** 编辑投票 */
	public AppState editVote(long endtime, int id) throws UniversityException {
		// Changes only the end time of vote id. Both numbers are sent as decimal text, and the
		// reply's "state" object becomes the AppState.
		AppState result = null;
		Parameters params = new Parameters();
		params.add("endtime", "" + endtime);
		params.add("voteid", "" + id);
		String Url = SERVER + "/group/api/setVoteEndtime";
		String resultStr = request(Url, params, "POST", 1);
		if (resultStr == null || resultStr.equals("") || resultStr.equals("null")) {

		} else {
			try {
				JSONObject json = new JSONObject(resultStr);
				if (!json.isNull("state")) {
					result = new AppState(json.getJSONObject("state"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/** 获取最新投票 */
	public VoteInfo voteNewest(String groupid) throws UniversityException {
		// A blank groupid returns null. Any non-blank body is given to VoteInfo without a "{"
		// check.
		VoteInfo result = null;
		Parameters params = new Parameters();
		if (groupid == null || groupid.equals("")) {
			return null;
		}
		String url = SERVER + "/group/api/voteNewest";
		params.add("groupid", groupid);

		String resultStr = request(url, params, "POST", 1);
		if (resultStr == null || resultStr.equals("") || resultStr.equals("null")) {

		} else {
			// VoteInfo receives the raw body, so its constructor handles error replies as well as
			// success.
			result = new VoteInfo(resultStr);
		}
		return result;
	}

	/** 投票详情 */
	public VoteItem voteDetail(int voteid) throws UniversityException {
		VoteItem result = null;
		Parameters params = new Parameters();
		// A voteid of 0 is rejected; any other id is sent as its decimal text.
		if (voteid == 0) {
			return null;
		}
		String url = SERVER + "/group/api/voteDetail";
		params.add("voteid", String.valueOf(voteid));

		String resultStr = request(url, params, "POST", 1);
		if (resultStr == null || resultStr.equals("") || resultStr.equals("null")) {

		} else {
			result = new VoteItem(resultStr);
		}
		return result;
	}

	/** 投票详情 */
	public VoteItem chatVoteDetail(int bulletinid, String groupid)
			throws UniversityException {
		VoteItem result = null;
		Parameters params = new Parameters();
		// Reads a bulletin by id and group from bulletin_detail, but parses it into the same
		// VoteItem type as voteDetail. Both a non-zero id and a group are required.
		if (bulletinid == 0 || groupid == null || groupid.equals("")) {
			return null;
		}
		String url = SERVER + "/group/api/bulletin_detail";
		params.add("bulletinid", String.valueOf(bulletinid));
		params.add("groupid", groupid);

		String resultStr = request(url, params, "POST", 1);
		if (resultStr == null || resultStr.equals("") || resultStr.equals("null")) {

		} else {
			result = new VoteItem(resultStr);
		}
		return result;
	}

	/** 投票 */
	public AppState voteChoose(int voteid, String groupid, int type)
			throws UniversityException {
		AppState result = null;
		Parameters params = new Parameters();
		// Only a type of -1 is refused here; 0 and other values are sent. applybeVoter, by
		// contrast, refuses type 0.
		if (voteid == 0 || groupid == null || groupid.equals("") || type == -1) {
			return null;
		}
		String url = SERVER + "/group/api/voteChoose";
		params.add("voteid", String.valueOf(voteid));
		params.add("groupid", groupid);
		params.add("type", String.valueOf(type));

		String resultStr = request(url, params, "POST", 1);
		if (resultStr == null || resultStr.equals("") || resultStr.equals("null")) {

		} else {
			result = new AppState(resultStr);
		}
		return result;
	}

	/** 申请成为vip */
	public AppState applybeVoter(int voteid, String content, int type)
			throws UniversityException {

		AppState result = null;
		Parameters params = new Parameters();
		// voteid and type must be non-zero and content non-empty. The whole body becomes the
		// AppState.
		if (voteid == 0 || type == 0 || content == null || content.equals("")) {
			return null;
		}
		String url = SERVER + "/group/api/applybeVoter";
		params.add("voteid", String.valueOf(voteid));
		params.add("content", content);
		params.add("type", String.valueOf(type));

		String resultStr = request(url, params, "POST", 1);
		if (resultStr == null || resultStr.equals("") || resultStr.equals("null")) {

		} else {
			result = new AppState(resultStr);
		}
		return result;
	}

	/** 同意申请成为vip */
	public AppState agreeVoter(String voteid, String puid, String sex,
			String des) throws UniversityException {

		AppState result = null;
		Parameters params = new Parameters();
		// voteid and puid are required. puid goes out as "fuid" and sex as "type", and des is
		// added as "content" only when non-empty.
		if (voteid == null || voteid.equals("") || puid == null
				|| puid.equals("")) {
			return null;
		}
		String url = SERVER + "/group/api/agreeVoter";
		params.add("voteid", voteid);
		params.add("fuid", puid);
		params.add("type", sex);
		if (!TextUtils.isEmpty(des)) {
			params.add("content", des);
		}
		String resultStr = request(url, params, "POST", 1);
		if (resultStr == null || resultStr.equals("") || resultStr.equals("null")) {

		} else {
			try {
				JSONObject json = new JSONObject(resultStr);
				if (!json.isNull("state")) {
					result = new AppState(json.getJSONObject("state"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/** 拒绝申请成为vip */
	public AppState disagreeVoter(String voteid, String puid, String des)
			throws UniversityException {
		AppState result = null;
		// Same checks and mapping as agreeVoter, without the "type" field, posted to
		// disagreeVoter.
		Parameters params = new Parameters();
		if (voteid == null || voteid.equals("") || puid == null
				|| puid.equals("")) {
			return null;
		}
		String url = SERVER + "/group/api/disagreeVoter";
		params.add("voteid", voteid);
		params.add("fuid", puid);
		if (!TextUtils.isEmpty(des)) {
			params.add("content", des);
		}
		String resultStr = request(url, params, "POST", 1);
		if (resultStr == null || resultStr.equals("") || resultStr.equals("null")) {

		} else {
			try {
				JSONObject json = new JSONObject(resultStr);
				if (!json.isNull("state")) {
					result = new AppState(json.getJSONObject("state"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/** 拉票 */
	public AppState vote(int voteid, String fuid) throws UniversityException {
		// No checks are made before sending, so voteid 0 or an empty fuid still produce a request.
		Parameters params = new Parameters();
		params.add("voteid", String.valueOf(voteid));
		params.add("fuid", fuid);
		String url = SERVER + "/group/api/vote";
		String resultStr = request(url, params, "POST", 1);
		if (resultStr == null || resultStr.equals("") || resultStr.equals("null")) {

		} else if (resultStr.startsWith("{")) {
			AppState appState = new AppState(resultStr);
			return appState;
		}
		return null;
	}

	/** 投票用户列表 */
	public MyVoteDataList voteUserList(int voteid, String fuid)
			throws UniversityException {
		// Same unchecked pair as vote, read back as a MyVoteDataList.
		Parameters params = new Parameters();
		params.add("voteid", String.valueOf(voteid));
		params.add("fuid", fuid);
		String url = SERVER + "/group/api/voteUserList";
		String resultStr = request(url, params, "POST", 1);
		if (resultStr == null || resultStr.equals("") || resultStr.equals("null")) {

		} else if (resultStr.startsWith("{")) {
			MyVoteDataList appState = new MyVoteDataList(resultStr);
			return appState;
		}
		return null;
	}

	/** 赠送vip */
	public AppState giveVoter(int voteid, String fuid, String couponid)
			throws UniversityException {
		Parameters params = new Parameters();
		// Only the coupon id is checked before sending.
		if (couponid == null || couponid.equals("")) {
			return null;
		}
		params.add("voteid", String.valueOf(voteid));
		params.add("fuid", fuid);
		// The coupon id goes out under the key "count".
		params.add("count", couponid);
		String url = SERVER + "/group/api/giveVoter";
		String resultStr = request(url, params, "POST", 1);
		if (resultStr == null || resultStr.equals("") || resultStr.equals("null")) {

		} else if (resultStr.startsWith("{")) {
			AppState appState = new AppState(resultStr);
			return appState;
		}
		return null;
	}

	/** 叛变 */
	public AppState mutiny(int voteid) throws UniversityException {
		// Posts just the vote id to the pianbian endpoint.
		Parameters params = new Parameters();
		params.add("voteid", String.valueOf(voteid));
		String url = SERVER + "/group/api/pianbian";
		String resultStr = request(url, params, "POST", 1);
		if (resultStr == null || resultStr.equals("") || resultStr.equals("null")) {

		} else if (resultStr.startsWith("{")) {
			AppState appState = new AppState(resultStr);
			return appState;
		}
		return null;
	}

	/** 投票评论 */
	public AppState voteComment(int voteid, String messageid, String content)
			throws UniversityException {
		Parameters params = new Parameters();
		// voteid must be non-zero, and messageid and content non-empty. All three are sent as
		// text.
		if (voteid == 0 || messageid == null || messageid.equals("")
				|| content == null || content.equals("")) {
			return null;
		}
		params.add("voteid", String.valueOf(voteid));
		params.add("messageid", String.valueOf(messageid));
		params.add("content", content);
		String url = SERVER + "/group/api/voteComment";
		String resultStr = request(url, params, "POST", 1);
		if (resultStr == null || resultStr.equals("") || resultStr.equals("null")) {

		} else if (resultStr.startsWith("{")) {
			AppState appState = new AppState(resultStr);
			return appState;
		}
		return null;
	}

	/** 评论列表 */
	public Comment voteCommentList(int voteid, String messageid, int page)
			throws UniversityException {
		Parameters params = new Parameters();
		// Same requirements as voteComment, minus content. A page of 0 leaves "page" out.
		if (voteid == 0 || messageid == null || messageid.equals("")) {
			return null;
		}
		String url = SERVER + "/group/api/voteCommentList";
		params.add("messageid", messageid);
		params.add("voteid", String.valueOf(voteid));
		if (page != 0) {
			params.add("page", String.valueOf(page));
		}
		String resultStr = request(url, params, "POST", 1);
		if (resultStr == null || resultStr.equals("") || resultStr.equals("null")) {

		} else if (resultStr.startsWith("{")) {
			return new Comment(resultStr);
		}
		return null;
	}

	/** 分享二维码 */
	public AppState voteGetCode(int voteid) throws UniversityException {

		AppState result = null;
		// A vote id of 0 returns null. The reply becomes an AppState only when it starts with "{".
		if (voteid == 0) {
			return null;
		}
		Parameters params = new Parameters();
		String url = SERVER + "/group/api/voteGetCode";
		params.add("voteid", String.valueOf(voteid));
		String resultStr = request(url, params, "POST", 1);
		if (resultStr == null || resultStr.equals("") || resultStr.equals("null")) {

		} else if (resultStr.startsWith("{")) {
			result = new AppState(resultStr);

		}
		return result;
	}

	/** 分享统计 */
	public AppState voteShareCount(int voteid, int searchDetailType)
			throws UniversityException {

		AppState result = null;
		if (voteid == 0) {
			return null;
		}
		Parameters params = new Parameters();
		String url = SERVER + "/group/api/voteShareCount";
		params.add("voteid", String.valueOf(voteid));
		// The message id is read from Common rather than taken as an argument.
		String messageid = Common.getMessageId();

		// An empty id is replaced by "0", so "" goes out as "0" while "57" goes out as "57".
		if (messageid.equalsIgnoreCase("")) {
			params.add("messageid", "0");
		} else {
			params.add("messageid", String.valueOf(messageid));
		}

		String resultStr = request(url, params, "POST", 1);
		if (resultStr == null || resultStr.equals("") || resultStr.equals("null")) {

		} else if (resultStr.startsWith("{")) {
			Log.e("voteShareCount", resultStr);

			result = new AppState(resultStr);

		}
		return result;
	}

	/** 转发 */
	public AppState canvass(int voteid, String content, String ids, int type,
			String chatfromid, String messageid)
			throws UniversityException {
		Parameters params = new Parameters();
		// voteid, a non-empty ids string and a non-zero type are required. content and messageid
		// are sent as given.
		if (voteid == 0 || ids == null || ids.equals("") || type == 0) {
			return null;
		}
		String url = SERVER + "/group/api/share";
		params.add("voteid", String.valueOf(voteid));
		params.add("content", content);
		// chatfromid is sent under the name "fromid", as in getShareCode.
		params.add("fromid", chatfromid);
		params.add("messageid", messageid);
		params.add("ids", ids);
		params.add("type", String.valueOf(type));

		String resultStr = request(url, params, "POST", 1);
		if (resultStr == null || resultStr.equals("") || resultStr.equals("null")) {

		} else if (resultStr.startsWith("{")) {
			return new AppState(resultStr);
		}
		return null;
	}

	/** 聊天内文章转发 */
	public AppStateNew getShareCode(String uid, String groupid, String content,
			String chatfromid, String messageid)
			throws UniversityException {
		// Sends the same message fields as canvass plus uid and groupid, with no checks, and
		// returns AppStateNew instead of AppState.
		Parameters params = new Parameters();
		String url = SERVER + "/group/api/getShareCode";
		params.add("uid", uid);
		params.add("content", content);
		params.add("fromid", chatfromid);
		params.add("messageid", messageid);
		params.add("groupid", groupid);

		String resultStr = request(url, params, "POST", 1);
		if (resultStr == null || resultStr.equals("") || resultStr.equals("null")) {

		} else if (resultStr.startsWith("{")) {
			return new AppStateNew(resultStr);
		}
		return null;
	}

	/** 发布公告 */
	public void publisAnnoucement(FragmentActivity fragmentActivity, String groupid,
			String title, String content, String fileUrl, String filUrl2,
								  String welcome, String addressJson, String roomUid,
			OnHttpListener<HttpData<Object>> listener) {
		// Uses the same asynchronous EasyHttp pattern as publisVote. roomUid and addressJson are
		// added only when non-empty, addressJson through setLocations.
		PublisAnnoucementApi api = new PublisAnnoucementApi();
		api.setGroupid(groupid);
		api.setTitle(title);
		api.setContent(content);
		if (!TextUtils.isEmpty(roomUid)) {
			api.setRoom_uid(roomUid);
		}
		if (!TextUtils.isEmpty(addressJson)) {
			api.setLocations(addressJson);
		}
		List<HttpFile> picList = new ArrayList<HttpFile>();

		picList.add(new HttpFile("picture", fileUrl));
		// fileUrl is wrapped in a File unconditionally, so it must be non-null. The video from
		// filUrl2 is optional.
		api.setPicture(new File(fileUrl));
		if (!TextUtils.isEmpty(filUrl2)) {
			picList.add(new HttpFile("video", filUrl2));
			api.setVideo(new File(filUrl2));
		}
		if (!TextUtils.isEmpty(welcome)) {
			api.setWelcome(welcome);
		}
		// The result is delivered to listener. This method returns before the upload finishes.
		PostRequest post = EasyHttp
				.post(fragmentActivity);
		post.api(api).request(listener);
	}

	/** 替换公告 */
	public void replaceAnnoucement(FragmentActivity fragmentActivity, String groupid,
			String fileUrl, String filUrl2, String roomUid,
			OnHttpListener<HttpData<Object>> listener) {
		// Sends only the group, an optional roomUid, the picture and an optional video, through
		// the same EasyHttp path as publisAnnoucement.
		ReplaceAnnoucementApi api = new ReplaceAnnoucementApi();
		api.setGroupid(groupid);

		if (!TextUtils.isEmpty(roomUid)) {
			api.setRoom_uid(roomUid);
		}

		List<HttpFile> picList = new ArrayList<HttpFile>();

		picList.add(new HttpFile("picture", fileUrl));
		api.setPicture(new File(fileUrl));
		if (!TextUtils.isEmpty(filUrl2)) {
			picList.add(new HttpFile("video", filUrl2));
			api.setVideo(new File(filUrl2));
		}
		PostRequest post = EasyHttp
				.post(fragmentActivity);
		post.api(api).request(listener);
	}

	/** 学校公告 */
	public ChildBulletin newest(String groupid) throws UniversityException {
		ChildBulletin result = null;
		// A blank groupid returns null. Any other non-blank body is given to ChildBulletin.
		if (groupid == null || groupid.equals("")) {
			return null;
		}
		Parameters params = new Parameters();
		String url = SERVER + "/group/api/newest";
		params.add("groupid", groupid);

		String resultStr = request(url, params, "POST", 1);
		if (resultStr == null || resultStr.equals("") || resultStr.equals("null")) {

		} else {
			result = new ChildBulletin(resultStr);
		}
		return result;
	}

	/** 学校公告列表 */
	public Bulletin gbulletinlists(int page, String groupid)
			throws UniversityException {
		// Equivalent to getBulletinList with searchType 1: same endpoint, page only when non-zero,
		// groupid required.
		if (groupid == null || groupid.equals("")) {
			return null;
		}
		Parameters params = new Parameters();
		String url = SERVER + "/group/api/gbulletinlists";
		if (page != 0) {
			params.add("page", String.valueOf(page));
		}
		params.add("groupid", groupid);
		String resultStr = request(url, params, "POST", 1);
		if (resultStr == null || resultStr.equals("") || resultStr.equals("null")) {

		} else if (resultStr.startsWith("{")) {
			return new Bulletin(resultStr);
		}
		return null;
	}

	/** 公告评论 */
	public AppState gbulletinComment(int id, String comment)
			throws UniversityException {
		// Posts to the endpoint that bulletinComment uses for type 1, but builds an AppState from
		// the whole parsed object rather than a CommentResult.
		if (id == 0 || comment == null || comment.equals("")) {
			return null;
		}
		Parameters params = new Parameters();
		String url = SERVER + "/group/api/gbulletinComment";

		params.add("bulletinid", String.valueOf(id));
		params.add("content", comment);
		String resultStr = request(url, params, "POST", 1);
		if (resultStr == null || resultStr.equals("") || resultStr.equals("null")) {

		} else if (resultStr.startsWith("{")) {
			try {
				// A JSONException is printed and the method falls through to null.
				return new AppState(new JSONObject(resultStr));
			} catch (JSONException e) {

				e.printStackTrace();
			}
		}
		return null;
	}

	/** 公告评论列表 */
	public Comment gbulletinCommentList(int id, int page)
			throws UniversityException {
		// Requests bulletin comments from the group endpoint without sending any groupid, unlike
		// bullcommentList with type 1.
		if (id == 0) {
			return null;
		}
		Parameters params = new Parameters();
		String url = SERVER + "/group/api/gbulletinCommentList";

		params.add("bulletinid", String.valueOf(id));
		if (page != 0) {
			params.add("page", String.valueOf(page));
		}
		String resultStr = request(url, params, "POST", 1);
		if (resultStr == null || resultStr.equals("") || resultStr.equals("null")) {

		} else if (resultStr.startsWith("{")) {
			return new Comment(resultStr);
		}
		return null;
	}

	/** 公告转发 */
	public AppState gbulletinShare(int bulletinid) throws UniversityException {

		if (bulletinid == 0) {
			return null;
		}
		Parameters params = new Parameters();
		String url = SERVER + "/group/api/gbulletinShare";

		params.add("bulletinid", String.valueOf(bulletinid));
		String resultStr = request(url, params, "POST", 1);
		if (resultStr == null || resultStr.equals("") || resultStr.equals("null")) {

		} else if (resultStr.startsWith("{")) {
			// Unlike bulletinShare, only the "state" sub-object becomes the AppState.
			try {
				JSONObject json = new JSONObject(resultStr);
				if (!json.isNull("state")) {
					return new AppState(json.getJSONObject("state"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/** 动态列表 */
	public PictureList getGalleryList(String maxId, String groupid)
			throws UniversityException {
		Parameters params = new Parameters();
		// maxId is sent as "maxid" only when non-empty; otherwise the key is absent. groupid is
		// sent unchecked.
		if (!TextUtils.isEmpty(maxId)) {
			params.add("maxid", maxId);
		}
		params.add("groupid", groupid);
		// LOAD_SIZE gives count "20".
		params.add("count", String.valueOf(LOAD_SIZE));
		String url = SERVER + "/group/api/galleryLists";
		String resultStr = request(url, params, "POST", 1);
		// Logs the raw body at debug level before screening it.
		Log.d("动态详情111", String.valueOf(resultStr));
		if (resultStr == null || resultStr.equals("") || resultStr.equals("null")) {

		} else {
			// The second constructor argument is true here and false in getGalleryReviewList,
			// which parses the same PictureList type.
			return new PictureList(resultStr, true);
		}
		return null;
	}

	/** 上传动态 */
	public AppState uploadGallery(String groupid, String filePath, String desc)
			throws UniversityException {
		// filePath is uploaded as a single "picture" part of "fileList", and desc goes out as
		// "title".
		Parameters params = new Parameters();
		params.add("groupid", groupid);
		params.add("title", desc);
		List<MorePicture> picList = new ArrayList<MorePicture>();
		picList.add(new MorePicture("picture", filePath));
		params.addPicture("fileList", picList);
		String url = SERVER + "/group/api/addGallery";
		String resultStr = request(url, params, "POST", 1);
		if (resultStr == null || resultStr.equals("") || resultStr.equals("null")) {
			return null;
		} else {
			try {
				JSONObject json = new JSONObject(resultStr);
				if (!json.isNull("state")) {
					return new AppState(json.getJSONObject("state"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/** 动态详情 */
	public PictureResult getPictureDetail(String galleryid)
			throws UniversityException {
		// Logs the raw body, then hands any non-blank body to PictureResult.
		Parameters params = new Parameters();
		params.add("galleryid", galleryid);
		String url = SERVER + "/group/api/galleryDetail";
		String resultStr = request(url, params, "POST", 1);
		Log.d("动态详情", String.valueOf(resultStr));
		if (resultStr == null || resultStr.equals("") || resultStr.equals("null")) {
			return null;
		} else {
			return new PictureResult(resultStr);
		}
	}

	/** 动态点赞and取消点赞 */
	public AppState zanGallery(String galleryid, int type)
			throws UniversityException {
		Parameters params = new Parameters();
		// The same galleryPraise endpoint serves both actions, and which one depends solely on the
		// value of type sent.
		params.add("galleryid", galleryid);
		params.add("type", type + "");
		String url = SERVER + "/group/api/galleryPraise";
		String resultStr = request(url, params, "POST", 1);
		if (resultStr == null || resultStr.equals("") || resultStr.equals("null")) {
			return null;
		} else {
			try {
				JSONObject json = new JSONObject(resultStr);
				if (!json.isNull("state")) {
					return new AppState(json.getJSONObject("state"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/** 获取点赞列表 */
	public UserList getGalleryZanList(String galleryid)
			throws UniversityException {
		// Gallery praise users are read into UserList, the same type as friend and member lists,
		// and only from a "{"-prefixed body.
		Parameters params = new Parameters();
		params.add("galleryid", galleryid);
		String url = SERVER + "/group/api/galleryPraiseUsers";
		String resultStr = request(url, params, "POST", 1);
		if (resultStr == null || resultStr.equals("") || resultStr.equals("null")) {

		} else if (resultStr.startsWith("{")) {
			UserList userData = new UserList(resultStr);
			return userData;
		}
		return null;
	}

	/** 动态评论列表 */
	public GalleryCommentList getCommentList(String galleryid, String maxId)
			throws UniversityException {
		// The cursor key here is "maxID" with capital letters and the size key is "pageSize",
		// unlike "maxid" and "count" in getGalleryList.
		Parameters params = new Parameters();
		params.add("galleryid", galleryid);
		params.add("pageSize", String.valueOf(LOAD_SIZE));
		if (!TextUtils.isEmpty(maxId)) {
			params.add("maxID", maxId);
		}
		String url = SERVER + "/group/api/galleryCommentList";
		// This and the calls that follow mostly use GET; Parameters are still passed to request()
		// the same way.
		String resultStr = request(url, params, "GET", 1);
		if (resultStr == null || resultStr.equals("") || resultStr.equals("null")) {

		} else {
			return new GalleryCommentList(resultStr);
		}
		return null;
	}

	/** 动态评论 */
	public AppState commentGallery(String galleryid, String content)
			throws UniversityException {
		// Sends the comment by GET and reads the "state" object from the reply.
		Parameters params = new Parameters();
		params.add("galleryid", galleryid);
		params.add("content", content);
		String url = SERVER + "/group/api/galleryComment";
		String resultStr = request(url, params, "GET", 1);
		if (resultStr == null || resultStr.equals("") || resultStr.equals("null")) {
			return null;
		} else {
			try {
				JSONObject json = new JSONObject(resultStr);
				if (!json.isNull("state")) {
					return new AppState(json.getJSONObject("state"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/** 添加标签 */
	public AppState addInterest(String groupid, String interest)
			throws UniversityException {
		// Adds a label by its text alone, sent as "interest". addInterestOption sends "interestid"
		// and "name" instead.
		Parameters params = new Parameters();
		params.add("groupid", groupid);
		params.add("interest", interest);
		String url = SERVER + "/group/api/setInterest";
		String resultStr = request(url, params, "GET", 1);
		if (resultStr == null || resultStr.equals("") || resultStr.equals("null")) {
			return null;
		} else {
			try {
				JSONObject json = new JSONObject(resultStr);
				if (!json.isNull("state")) {
					return new AppState(json.getJSONObject("state"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/** 标签列表 */
	public InterestList getInterestList(String groupid)
			throws UniversityException {
		// Reads the group's label list. getUserInterestList parses the same InterestList type from
		// a different endpoint.
		Parameters params = new Parameters();
		params.add("groupid", groupid);
		String url = SERVER + "/group/api/interest";
		String resultStr = request(url, params, "GET", 1);
		if (resultStr == null || resultStr.equals("") || resultStr.equals("null")) {

		} else {
			return new InterestList(resultStr);
		}
		return null;
	}

	/** 删除标签 */
	public AppState deleteInterest(String groupid, String interestid)
			throws UniversityException {
		// Identifies the label by interestid within groupid.
		Parameters params = new Parameters();
		params.add("groupid", groupid);
		params.add("interestid", interestid);
		String url = SERVER + "/group/api/deleteInterest";
		String resultStr = request(url, params, "GET", 1);
		if (resultStr == null || resultStr.equals("") || resultStr.equals("null")) {
			return null;
		} else {
			try {
				JSONObject json = new JSONObject(resultStr);
				if (!json.isNull("state")) {
					return new AppState(json.getJSONObject("state"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/** 编辑标签 */
	public AppState editInterest(String groupid, String interestid, String des)
			throws UniversityException {
		// Sends the same three fields as addInterestOption but to editInterest; des becomes
		// "name".
		Parameters params = new Parameters();
		params.add("groupid", groupid);
		params.add("interestid", interestid);
		params.add("name", des);
		String url = SERVER + "/group/api/editInterest";
		String resultStr = request(url, params, "GET", 1);
		if (resultStr == null || resultStr.equals("") || resultStr.equals("null")) {
			return null;
		} else {
			try {
				JSONObject json = new JSONObject(resultStr);
				if (!json.isNull("state")) {
					return new AppState(json.getJSONObject("state"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/** 添加标签选项 */
	public AppState addInterestOption(String groupid, String interestid,
			String des) throws UniversityException {
		// Adds an option under interestid, with des as its "name".
		Parameters params = new Parameters();
		params.add("groupid", groupid);
		params.add("interestid", interestid);
		params.add("name", des);
		String url = SERVER + "/group/api/addInterest";
		String resultStr = request(url, params, "GET", 1);
		if (resultStr == null || resultStr.equals("") || resultStr.equals("null")) {
			return null;
		} else {
			try {
				JSONObject json = new JSONObject(resultStr);
				if (!json.isNull("state")) {
					return new AppState(json.getJSONObject("state"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/** 选择标签 */
	public AppState chooseInterestOption(String groupid, String interest)
			throws UniversityException {
		// The chosen labels are sent as one "interest" string, in whatever format the caller
		// builds.
		Parameters params = new Parameters();
		params.add("groupid", groupid);
		params.add("interest", interest);
		String url = SERVER + "/group/api/userSubmitEditInterest";
		String resultStr = request(url, params, "GET", 1);
		if (resultStr == null || resultStr.equals("") || resultStr.equals("null")) {
			return null;
		} else {
			try {
				JSONObject json = new JSONObject(resultStr);
				if (!json.isNull("state")) {
					return new AppState(json.getJSONObject("state"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/** 获取标签列表 */
	public InterestList getUserInterestList(String groupid)
			throws UniversityException {
		// Same parsing as getInterestList, from userEditInterest.
		Parameters params = new Parameters();
		params.add("groupid", groupid);
		String url = SERVER + "/group/api/userEditInterest";
		String resultStr = request(url, params, "GET", 1);
		if (resultStr == null || resultStr.equals("") || resultStr.equals("null")) {

		} else {
			return new InterestList(resultStr);
		}
		return null;
	}

	/** 设置座号 */
	public AppState setSeatNums(String groupid, String seat, long time,
			int type) throws UniversityException {
		// seat is sent as given. time goes out as "classtime" and type as "isshow", both as
		// decimal text.
		Parameters params = new Parameters();
		params.add("groupid", groupid);
		params.add("seat", seat);
		params.add("isshow", type + "");
		params.add("classtime", time + "");
		String url = SERVER + "/group/api/seat";
		String resultStr = request(url, params, "GET", 1);
		if (resultStr == null || resultStr.equals("") || resultStr.equals("null")) {
			return null;
		} else {
			try {
				JSONObject json = new JSONObject(resultStr);
				if (!json.isNull("state")) {
					return new AppState(json.getJSONObject("state"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/** 设置站号 */
	public AppState setStationNums(String groupid, String stand, long time,
			int type) throws UniversityException {
		// Same shape as setSeatNums, with the number sent as "stand" to the stand endpoint.
		Parameters params = new Parameters();
		params.add("groupid", groupid);
		params.add("stand", stand);
		params.add("isshow", type + "");
		params.add("classtime", time + "");
		String url = SERVER + "/group/api/stand";
		String resultStr = request(url, params, "GET", 1);
		if (resultStr == null || resultStr.equals("") || resultStr.equals("null")) {
			return null;
		} else {
			try {
				JSONObject json = new JSONObject(resultStr);
				if (!json.isNull("state")) {
					return new AppState(json.getJSONObject("state"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/** 获取我的标签 */
	public MyInterestDataResult getMyInterestData(String groupid)
			throws UniversityException {
		// Only groupid is sent; any non-blank body becomes MyInterestDataResult.
		Parameters params = new Parameters();
		params.add("groupid", groupid);
		String url = SERVER + "/group/api/userInterest";
		String resultStr = request(url, params, "GET", 1);

		if (resultStr == null || resultStr.equals("") || resultStr.equals("null")) {

		} else {
			return new MyInterestDataResult(resultStr);
		}
		return null;
	}

	/** 获取我的座号 */
	public SeatNumsResult getSeatNums(String groupid)
			throws UniversityException {
		// Reads back the value that setSeatNums sends, from userSeat.
		Parameters params = new Parameters();
		params.add("groupid", groupid);
		String url = SERVER + "/group/api/userSeat";
		String resultStr = request(url, params, "GET", 1);
		if (resultStr == null || resultStr.equals("") || resultStr.equals("null")) {

		} else {
			return new SeatNumsResult(resultStr);
		}
		return null;
	}
	/** 获取我的站号 */
	public StationNumsResult getStationNums(String groupid)
			throws UniversityException {
		// Reads back the value that setStationNums sends, from userStand.
		Parameters params = new Parameters();
		params.add("groupid", groupid);
		String url = SERVER + "/group/api/userStand";
		String resultStr = request(url, params, "GET", 1);
		if (resultStr == null || resultStr.equals("") || resultStr.equals("null")) {

		} else {
			return new StationNumsResult(resultStr);
		}
		return null;
	}

	/** 我的话题列表  */
	public TopicList getTopicList(String groupid)
			throws UniversityException {
		// Reads TopicList from myvoteList. getChatTopicList parses the same type from
		// group_bulletin_list.
		Parameters params = new Parameters();
		params.add("groupid", groupid);
		String url = SERVER + "/group/api/myvoteList";
		String resultStr = request(url, params, "GET", 1);
		if (resultStr == null || resultStr.equals("") || resultStr.equals("null")) {

		} else {
			return new TopicList(resultStr);
		}
		return null;
	}

	/** 我的v聊话题列表   */
	public TopicList getChatTopicList(String groupid)
			throws UniversityException {
		// Same parsing as getTopicList but from a different endpoint.
		Parameters params = new Parameters();
		params.add("groupid", groupid);
		String url = SERVER + "/group/api/group_bulletin_list";
		String resultStr = request(url, params, "GET", 1);
		if (resultStr == null || resultStr.equals("") || resultStr.equals("null")) {

		} else {
			return new TopicList(resultStr);
		}
		return null;
	}

	/** 获取投票数据 */
	public MyVoteDataList getMyVoteDataList(String groupid, String topicId,
			int filterType) throws UniversityException {
		// topicId goes out as "voteid" and filterType as "type" in decimal text.
		Parameters params = new Parameters();
		params.add("groupid", groupid);
		params.add("voteid", topicId);
		params.add("type", filterType + "");

		String url = SERVER + "/group/api/userVoteList";
		String resultStr = request(url, params, "GET", 1);
		if (resultStr == null || resultStr.equals("") || resultStr.equals("null")) {

		} else {
			return new MyVoteDataList(resultStr);
		}
		return null;
	}

	/** 获取后台动态审核列表 */

	public PictureList getGalleryReviewList(String groupid, String lastid)
			throws UniversityException {
		// Lists gallery items awaiting review for groupid, after the item lastid when one is given.
		Parameters params = new Parameters();
		params.add("groupid", groupid);
		params.add("lastid", lastid);

		String url = SERVER + "/group/api/valAuditList";
		String resultStr = request(url, params, "GET", 1);
		if (resultStr == null || resultStr.equals("") || resultStr.equals("null")) {

		} else {
			// PictureList gets false here, against true in getGalleryList.
			return new PictureList(resultStr, false);
		}
		return null;

	}

	/** 动态审核 */

	public AppState passGallery(String groupid, String galleryid)
			throws UniversityException {

		// Approves one gallery item by groupid and galleryid, then reads "state".
		Parameters params = new Parameters();
		params.add("groupid", groupid);
		params.add("galleryid", galleryid);
		String url = SERVER + "/group/api/audit";
		String resultStr = request(url, params, "GET", 1);
		if (resultStr == null || resultStr.equals("") || resultStr.equals("null")) {
			return null;
		} else {
			try {
				JSONObject json = new JSONObject(resultStr);
				if (!json.isNull("state")) {
					return new AppState(json.getJSONObject("state"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/** 删除动态 */
	public AppState deleteGallery(String groupid, String galleryid)
			throws UniversityException {

		// Same fields as passGallery, sent to deleteGallery.
		Parameters params = new Parameters();
		params.add("groupid", groupid);
		params.add("galleryid", galleryid);
		String url = SERVER + "/group/api/deleteGallery";
		String resultStr = request(url, params, "GET", 1);
		if (resultStr == null || resultStr.equals("") || resultStr.equals("null")) {
			return null;
		} else {
			try {
				JSONObject json = new JSONObject(resultStr);
				if (!json.isNull("state")) {
					return new AppState(json.getJSONObject("state"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/** 投票人设置 */

	public AppState settingVotedPerson(String groupid, String fuid,
			int sextype) throws UniversityException {

		// setVoter with action "1" and sextype as "type". cancelVotedPerson uses the same endpoint
		// with action "0" and no type.
		Parameters params = new Parameters();
		params.add("groupid", groupid);
		params.add("fuid", fuid);
		params.add("type", sextype + "");
		params.add("action", "1");

		String url = SERVER + "/group/api/setVoter";
		String resultStr = request(url, params, "GET", 1);
		if (resultStr == null || resultStr.equals("") || resultStr.equals("null")) {
			return null;
		} else {
			try {
				JSONObject json = new JSONObject(resultStr);
				if (!json.isNull("state")) {
					return new AppState(json.getJSONObject("state"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/** 取消投票人设置 */

	public AppState cancelVotedPerson(String groupid, String fuid)
			throws UniversityException {

		// The "0" action on the shared setVoter endpoint.
		Parameters params = new Parameters();
		params.add("groupid", groupid);
		params.add("fuid", fuid);
		params.add("action", "0");

		String url = SERVER + "/group/api/setVoter";
		String resultStr = request(url, params, "GET", 1);
		if (resultStr == null || resultStr.equals("") || resultStr.equals("null")) {
			return null;
		} else {
			try {
				JSONObject json = new JSONObject(resultStr);
				if (!json.isNull("state")) {
					return new AppState(json.getJSONObject("state"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/** 踢人 */

	public AppState kickMenber(String groupid, String fuid)
			throws UniversityException {

		// Removes fuid from groupid through the remove endpoint.
		Parameters params = new Parameters();
		params.add("groupid", groupid);
		params.add("fuid", fuid);

		String url = SERVER + "/group/api/remove";
		String resultStr = request(url, params, "GET", 1);
		if (resultStr == null || resultStr.equals("") || resultStr.equals("null")) {
			return null;
		} else {
			try {
				JSONObject json = new JSONObject(resultStr);
				if (!json.isNull("state")) {
					return new AppState(json.getJSONObject("state"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/** 申请入群列表  */

	public ApplyDataList getApplyGroupList(String groupid)
			throws UniversityException {

		// Only groupid is sent; any non-blank body becomes ApplyDataList.
		Parameters params = new Parameters();
		params.add("groupid", groupid);
		String url = SERVER + "/group/api/applyList";
		String resultStr = request(url, params, "GET", 1);
		if (resultStr == null || resultStr.equals("") || resultStr.equals("null")) {

		} else {
			return new ApplyDataList(resultStr);
		}
		return null;
	}

	/** 点赞列表 */

	public RankingResult userPraiseList(String groupid, int page)
			throws UniversityException {

		// userPraiseList, messageCountLis, praiseMesageList, shareMesageList and voteList all
		// parse into RankingResult.
		Parameters params = new Parameters();
		params.add("groupid", groupid);
		params.add("page", String.valueOf(page));
		String url = SERVER + "/group/api/userPraiseList";
		String resultStr = request(url, params, "GET", 1);
		if (resultStr == null || resultStr.equals("") || resultStr.equals("null")) {

		} else {
			return new RankingResult(resultStr);
		}
		return null;
	}

	/** 临时入群  */

	public AppState tmpGroupUser(String groupid) throws UniversityException {

		// The whole body goes to AppState without a "{" check or "state" extraction.
		Parameters params = new Parameters();
		params.add("groupid", groupid);

		String url = SERVER + "/group/api/tmpGroupUser";
		String resultStr = request(url, params, "GET", 1);
		if (resultStr == null || resultStr.equals("") || resultStr.equals("null")) {

		} else {
			// AppState's string constructor handles the raw body.
			return new AppState(resultStr);
		}
		return null;
	}

	/** 发言排行  */

	public RankingResult messageCountLis(String groupid, int page)
			throws UniversityException {

		// Same request and parsing as userPraiseList, sent to messageCountList.
		Parameters params = new Parameters();
		params.add("groupid", groupid);
		params.add("page", String.valueOf(page));
		String url = SERVER + "/group/api/messageCountList";
		String resultStr = request(url, params, "GET", 1);
		if (resultStr == null || resultStr.equals("") || resultStr.equals("null")) {

		} else {
			return new RankingResult(resultStr);
		}
		return null;
	}

	/** 点赞排行  */

	public RankingResult praiseMesageList(String groupid, int page)
			throws UniversityException {

		// Same request and parsing as userPraiseList, sent to praiseMesageList.
		Parameters params = new Parameters();
		params.add("groupid", groupid);
		params.add("page", String.valueOf(page));
		String url = SERVER + "/group/api/praiseMesageList";
		String resultStr = request(url, params, "GET", 1);
		if (resultStr == null || resultStr.equals("") || resultStr.equals("null")) {

		} else {
			return new RankingResult(resultStr);
		}
		return null;
	}

	/** 分享排行  */

	public RankingResult shareMesageList(String groupid, int page)
			throws UniversityException {

		Parameters params = new Parameters();
		params.add("groupid", groupid);
		params.add("page", String.valueOf(page));
		// This path uses "/Group/Api/" with capitals, as voteList does, unlike the lowercase
		// "/group/api/" elsewhere.
		String url = SERVER + "/Group/Api/singleshare";
		String resultStr = request(url, params, "GET", 1);

		// Logs the URL with groupid and the current uid from Common appended, after the request
		// has already returned.
		Log.e("测试", url + "&groupid=" + groupid + "uid="
				+ Common.getUid(UniversityApp.getInstance()));
		if (resultStr == null || resultStr.equals("") || resultStr.equals("null")) {

		} else {
			return new RankingResult(resultStr);
		}
		return null;
	}

	/** 获取投票列表 */
	public RankingResult voteList(String groupid,String command, int page)
			throws UniversityException {

		Parameters params = new Parameters();
		params.add("groupid", groupid);
		params.add("page", String.valueOf(page));

		// command becomes the last path segment, so the caller chooses which ranking endpoint
		// under "/Group/Api/" is read.
		String url = SERVER + "/Group/Api/" + command;
		String resultStr = request(url, params, "GET", 1);

		Log.e("测试", url + "&groupid=" + groupid + "uid="
				+ Common.getUid(UniversityApp.getInstance()));
		if (resultStr == null || resultStr.equals("") || resultStr.equals("null")) {

		} else {
			return new RankingResult(resultStr);
		}
			return null;
		}

	/** 申请为vip列表 */

	public ApplyDataList getApplyVotePersonList(String groupid)
			throws UniversityException {

		// Same parsing as getApplyGroupList, sent to voteApplyList.
		Parameters params = new Parameters();
		params.add("groupid", groupid);
		String url = SERVER + "/group/api/voteApplyList";
		String resultStr = request(url, params, "GET", 1);
		if (resultStr == null || resultStr.equals("") || resultStr.equals("null")) {

		} else {
			return new ApplyDataList(resultStr);
		}
		return null;
	}

	/** 申请个人组列表 */

	public ApplyDataList getApplyPersonalGroupList(String groupid)
			throws UniversityException {

		// Same parsing as getApplyGroupList, sent to singleGroupList.
		Parameters params = new Parameters();
		params.add("groupid", groupid);
		String url = SERVER + "/group/api/singleGroupList";
		String resultStr = request(url, params, "GET", 1);
		if (resultStr == null || resultStr.equals("") || resultStr.equals("null")) {

		} else {
			return new ApplyDataList(resultStr);
		}
		return null;
	}

	/** 设置个人组 */

	public AppState groupSetting(String groupid, int israndomint,
			String welcome, long endTime, String isSeat, String ordercourse,
			String isStand) throws UniversityException {

		// israndomint is always sent, as "ispublic". The optional strings are added only when
		// non-empty.
		Parameters params = new Parameters();
		params.add("groupid", groupid);
		params.add("ispublic", israndomint + "");
		if (!TextUtils.isEmpty(welcome)) {
			params.add("welcome", welcome);

		}
		// An endTime of 0 leaves "endtime" out. For example, (g, 1, "", 0, "1", null, "") sends
		// only groupid, ispublic=1 and isseat=1.
		if (endTime != 0) {
			params.add("endtime", endTime + "");
		}
		if (!TextUtils.isEmpty(isSeat)) {
			params.add("isseat", isSeat);
		}
		if (!TextUtils.isEmpty(isStand)) {
			params.add("isstand", isStand);
		}
		if (!TextUtils.isEmpty(ordercourse)) {
			params.add("ordercourse", ordercourse);
		}

		String url = SERVER + "/group/api/setting";
		String resultStr = request(url, params, "GET", 1);
		if (resultStr == null || resultStr.equals("") || resultStr.equals("null")) {
			return null;
		} else {
			try {
				JSONObject json = new JSONObject(resultStr);
				if (!json.isNull("state")) {
					return new AppState(json.getJSONObject("state"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/** 搜索好友 */
	public UserList getSearchUserList(String key, int page)
			throws UniversityException {
		// page is always sent, even 0, unlike SearchGroup. type "2" is parsed into UserList.
		Parameters params = new Parameters();
		params.add("page", String.valueOf(page));
		params.add("search", key);
		params.add("type", "2");
		String Url = SERVER + "/group/api/search";
		String resultStr = request(Url, params, "POST", 1);
		if (resultStr == null || resultStr.equals("") || resultStr.equals("null")) {

		} else if (resultStr.startsWith("{")) {
			return new UserList(resultStr);
		}
		return null;
	}

	/** 搜索校友 */
	public GroupListResult getSearchGroupList(String key, int page)
			throws UniversityException {
		// Same as getSearchUserList but with type "1", parsed into GroupListResult.
		Parameters params = new Parameters();
		params.add("page", String.valueOf(page));
		params.add("search", key);
		params.add("type", "1");
		String Url = SERVER + "/group/api/search";
		String resultStr = request(Url, params, "POST", 1);
		if (resultStr == null || resultStr.equals("") || resultStr.equals("null")) {

		} else if (resultStr.startsWith("{")) {
			return new GroupListResult(resultStr);
		}
		return null;
	}

	/** 邀请成为被投票人 */

	public AppState inviteToBeVotedPerson(String groupid, String puid,
										  String content, int sexType) throws UniversityException {

		// puid goes out as "fuid". content is optional, and sexType is always sent as "type".
		Parameters params = new Parameters();
		params.add("groupid", groupid);
		params.add("fuid", puid);
		if (!TextUtils.isEmpty(content)) {
			params.add("content", content);
		}
		params.add("type", sexType + "");

		String url = SERVER + "/group/api/inviteBevoter";
		String resultStr = request(url, params, "GET", 1);
		if (resultStr == null || resultStr.equals("") || resultStr.equals("null")) {
			return null;
		} else {
			try {
				JSONObject json = new JSONObject(resultStr);
				if (!json.isNull("state")) {
					return new AppState(json.getJSONObject("state"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/** 发送消息 */
	public AppState publishGroupMessage(TCMessage message, int group_type)
			throws UniversityException {

		// Fills the form from the TCMessage: chat type, tag, group_type as "type", and the
		// optional sender and receiver names and heads.
		Parameters params = new Parameters();
		params.add("typechat", String.valueOf(message.getChatType()));
		params.add("tag", message.getMessageTag());
		params.add("type", group_type + "");
		if (!TextUtils.isEmpty(message.getFromName())) {
			params.add("fromname", message.getFromName());

		}
		if (!TextUtils.isEmpty(message.getFromHead())) {
			params.add("fromhead", message.getFromHead());

		}
		// toid is sent unconditionally; the name and head fields are added only when non-empty.
		params.add("toid", message.getToId());
		if (!TextUtils.isEmpty(message.getToName())) {
			params.add("toname", message.getToName());

		}
		if (!TextUtils.isEmpty(message.getToHead())) {
			params.add("tohead", message.getToHead());

		}
		params.add("typefile", String.valueOf(message.getMessageType()));
		// Message type 1 sends the text body as "content". Types other than 1, 2 and 6 send no
		// content or files, only the header fields.
		if (message.getMessageType() == 1) {
			params.add("content", message.getTextMessageBody().getContent());
		} else if (message.getMessageType() == 2) {
			// An image message needs a non-empty small-image URL, which is uploaded as the "image"
			// part. Without it null is returned and no request is made.
			if (message.getImageMessageBody() != null
					&& !TextUtils.isEmpty(message.getImageMessageBody()
							.getImageUrlS())) {
				List<MorePicture> picList = new ArrayList<MorePicture>();
				picList.add(new MorePicture("image", message
						.getImageMessageBody().getImageUrlS()));
				params.addPicture("fileList", picList);
			} else {
				return null;
			}

		} else if (message.getMessageType() == 6) {
			// A video message needs a file URL, sent as the "video" part. A thumbnail, if present,
			// is added as a "picture" part, so a video with a thumbnail uploads two parts.
			if (message.getVideoMessageBody() != null
					&& !TextUtils.isEmpty(message.getVideoMessageBody()
							.getFileUrl())) {
				List<MorePicture> picList = new ArrayList<MorePicture>();
				picList.add(new MorePicture("video", message
						.getVideoMessageBody().getFileUrl()));
				if (!TextUtils.isEmpty(message.getVideoMessageBody()
						.getVideoThumbUrl())) {
					picList.add(new MorePicture("picture", message
							.getVideoMessageBody().getVideoThumbUrl()));
				}

				// The video length goes out as "videotime" in decimal text.
				params.add("videotime", String.valueOf(message
						.getVideoMessageBody().getVideoLen()));
				params.addPicture("fileList", picList);
			} else {
				return null;
			}

		}
		String url = SERVER + "/group/api/sendGroupMsg";
		String resultStr = request(url, params, "POST", 1);
		if (resultStr == null || resultStr.equals("") || resultStr.equals("null")) {

		} else if (resultStr.startsWith("{")) {
			try {
				JSONObject json = new JSONObject(resultStr);
				if (!json.isNull("state")) {
					return new AppState(json.getJSONObject("state"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/** 被推票列表 */
	public UserList getFansList(String groupid, int page)
			throws UniversityException {
		// page is always sent as decimal text, including 0.
		Parameters params = new Parameters();
		params.add("groupid", groupid);
		params.add("page", page + "");

		String url = SERVER + "/group/api/fansUserList";
		String resultStr = request(url, params, "POST", 1);
		if (resultStr == null || resultStr.equals("") || resultStr.equals("null")) {

		} else if (resultStr.startsWith("{")) {
			UserList result = new UserList(resultStr);
			return result;
		}
		return null;
	}

	/** 申请个人组 */
	public AppState applyPersonalGroup(String groupid, String reason)
			throws UniversityException {
		// groupid and reason are sent unchecked; reason becomes "content".
		Parameters params = new Parameters();
		params.add("groupid", groupid);
		params.add("content", reason);

		String url = SERVER + "/group/api/applySingleGroup";
		String resultStr = request(url, params, "POST", 1);
		if (resultStr == null || resultStr.equals("") || resultStr.equals("null")) {

		} else if (resultStr.startsWith("{")) {
			try {
				JSONObject json = new JSONObject(resultStr);
				if (!json.isNull("state")) {
					return new AppState(json.getJSONObject("state"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/** 同意申请个人组 */
	public AppState agreeApplyPersonalGroup(String groupid, String fuid,
			String reason) throws UniversityException {
		// Sends groupid, reason as "content", and fuid to agreeSingle.
		Parameters params = new Parameters();
		params.add("groupid", groupid);
		params.add("content", reason);
		params.add("fuid", fuid);

		String url = SERVER + "/group/api/agreeSingle";
		String resultStr = request(url, params, "POST", 1);
		if (resultStr == null || resultStr.equals("") || resultStr.equals("null")) {

		} else if (resultStr.startsWith("{")) {
			try {
				JSONObject json = new JSONObject(resultStr);
				if (!json.isNull("state")) {
					return new AppState(json.getJSONObject("state"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/** 批量同意申请个人组 */
	public AppState agreeApplyPersonalGroups(String groupid, String fuid,
										   String reason) throws UniversityException {
		// Sends the same three fields as agreeApplyPersonalGroup to agreeApplys. fuid is one
		// string, so its format for several users is whatever the caller builds.
		Parameters params = new Parameters();
		params.add("groupid", groupid);
		params.add("content", reason);
		params.add("fuid", fuid);

		String url = SERVER + "/group/api/agreeApplys";
		String resultStr = request(url, params, "POST", 1);
		if (resultStr == null || resultStr.equals("") || resultStr.equals("null")) {

		} else if (resultStr.startsWith("{")) {
			try {
				JSONObject json = new JSONObject(resultStr);
				if (!json.isNull("state")) {
					return new AppState(json.getJSONObject("state"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/** 拒绝申请个人组 */
	public AppState refuseApplyPersonalGroup(String groupid, String fuid,
			String reason) throws UniversityException {
		// Same fields sent to disagreeSingle.
		Parameters params = new Parameters();
		params.add("groupid", groupid);
		params.add("content", reason);
		params.add("fuid", fuid);

		String url = SERVER + "/group/api/disagreeSingle";
		String resultStr = request(url, params, "POST", 1);
		if (resultStr == null || resultStr.equals("") || resultStr.equals("null")) {

		} else if (resultStr.startsWith("{")) {
			try {
				JSONObject json = new JSONObject(resultStr);
				if (!json.isNull("state")) {
					return new AppState(json.getJSONObject("state"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/** 批量拒绝申请个人组 */
	public AppState refuseApplyPersonalGroups(String groupid, String fuid,
											String reason) throws UniversityException {
		// Same fields sent to disagreeApplys, with fuid as one caller-built string.
		Parameters params = new Parameters();
		params.add("groupid", groupid);
		params.add("content", reason);
		params.add("fuid", fuid);

		String url = SERVER + "/group/api/disagreeApplys";
		String resultStr = request(url, params, "POST", 1);
		if (resultStr == null || resultStr.equals("") || resultStr.equals("null")) {

		} else if (resultStr.startsWith("{")) {
			try {
				JSONObject json = new JSONObject(resultStr);
				if (!json.isNull("state")) {
					return new AppState(json.getJSONObject("state"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/** 获取用户信息 */
	public LoginResult getUserByCode(String code) throws UniversityException {

		// Sent with useSession 0. Only a "{"-prefixed body becomes a LoginResult.
		Parameters params = new Parameters();
		params.add("code", code);
		String Url = SERVER + "/user/api/getUserFans";
		String resultStr = request(Url, params, "POST", 0);
		if (resultStr == null || resultStr.equals("") || resultStr.equals("null")) {
			return null;
		} else if (resultStr.startsWith("{")) {
			return new LoginResult(resultStr);
		}
		return null;
	}

	/** 粉丝登录 */
	public LoginResult fansLogin(String deviceId, String code, String name,
			String portraitFile) throws UniversityException {

		// Sent with useSession 0. deviceid, code and name are always sent, and the portrait only
		// when a path is given.
		Parameters params = new Parameters();
		params.add("deviceid", deviceId);
		params.add("code", code);
		params.add("name", name);
		if (!TextUtils.isEmpty(portraitFile)) {
			List<MorePicture> picList = new ArrayList<MorePicture>();
			picList.add(new MorePicture("picture", portraitFile));
			params.addPicture("fileList", picList);
		}

		String Url = SERVER + "/user/api/fansLogin";
		String resultStr = request(Url, params, "POST", 0);
		if (resultStr == null || resultStr.equals("") || resultStr.equals("null")) {
			return null;
		} else if (resultStr.startsWith("{")) {
			return new LoginResult(resultStr);
		}
		return null;
	}

	/** 游客登录 */
	public LoginResult visitorLogin(String deviceId) throws UniversityException {

		// Only the device id is sent, with useSession 0.
		Parameters params = new Parameters();
		params.add("deviceid", deviceId);

		String Url = SERVER + "/user/api/visitorLogin";
		String resultStr = request(Url, params, "POST", 0);
		if (resultStr == null || resultStr.equals("") || resultStr.equals("null")) {
			return null;
		} else if (resultStr.startsWith("{")) {
			return new LoginResult(resultStr);
		}
		return null;
	}

	/** 验证码 */
	public VerifyCode getVerifyCode(String phone, int type)
			throws UniversityException {

		// Only the phone is encrypted. type goes out in clear as decimal text.
		Parameters params = new Parameters();
		params.add("phone", AesUtils.encrypt(phone));
		params.add("encrypt", "1");
		params.add("type", type + "");

		String Url = SERVER + "/user/api/getCode";
		String resultStr = request(Url, params, "POST", 0);
		if (resultStr == null || resultStr.equals("") || resultStr.equals("null")) {
			return null;
		} else {
			return new VerifyCode(resultStr);
		}
	}

	/** 注册 */
	public LoginResult register(String phone, String verify, String name,
			String password, String gender, String job, String portraitFile)
			throws UniversityException {

		// phone and password are encrypted, while the code, name, gender and job are sent as
		// given.
		Parameters params = new Parameters();
		String phoneDes = AesUtils.encrypt(phone);
		String passwdDes = AesUtils.encrypt(password);
		params.add("encrypt", "1");
		params.add("phone", phoneDes);
		params.add("code", verify);
		params.add("name", name);
		params.add("password", passwdDes);
		params.add("gender", gender);
		params.add("job", job);
		if (!TextUtils.isEmpty(portraitFile)) {
			List<MorePicture> picList = new ArrayList<MorePicture>();
			picList.add(new MorePicture("picture", portraitFile));
			params.addPicture("fileList", picList);
		}
		// This overload uses myregist with useSession 0.
		String Url = SERVER + "/user/api/myregist";
		String resultStr = request(Url, params, "POST", 0);
		if (resultStr == null || resultStr.equals("") || resultStr.equals("null")) {
			return null;
		} else {
			return new LoginResult(resultStr);
		}
	}

	/** 注册 */
	public LoginResult register(String phone, String verify, String name,
			String password, String gender, String job, String portraitFile,
			String groupid) throws UniversityException {

		// Same fields as the first register, plus groupid.
		Parameters params = new Parameters();
		String phoneDes = AesUtils.encrypt(phone);
		String passwdDes = AesUtils.encrypt(password);
		params.add("encrypt", "1");
		params.add("phone", phoneDes);
		params.add("code", verify);
		params.add("name", name);
		params.add("password", passwdDes);
		params.add("gender", gender);
		params.add("job", job);
		params.add("groupid", groupid);
		if (!TextUtils.isEmpty(portraitFile)) {
			List<MorePicture> picList = new ArrayList<MorePicture>();
			picList.add(new MorePicture("picture", portraitFile));
			params.addPicture("fileList", picList);
		}
		// This overload posts to fansRegist with useSession 1.
		String Url = SERVER + "/user/api/fansRegist";
		String resultStr = request(Url, params, "POST", 1);
		if (resultStr == null || resultStr.equals("") || resultStr.equals("null")) {
			return null;
		} else {
			return new LoginResult(resultStr);
		}
	}

	/** 重置密码 */
	public AppState resetPwd(String phone, String verify, String password)
			throws UniversityException {

		// Encrypts phone and password as in register. The reply's "state" object becomes the
		// AppState.
		Parameters params = new Parameters();
		String phoneDes = AesUtils.encrypt(phone);
		String passwdDes = AesUtils.encrypt(password);
		params.add("encrypt", "1");
		params.add("phone", phoneDes);
		params.add("code", verify);
		params.add("password", passwdDes);

		String Url = SERVER + "/user/api/resetPassword";
		String resultStr = request(Url, params, "POST", 0);
		if (resultStr == null || resultStr.equals("") || resultStr.equals("null")) {
			return null;
		} else {
			try {
				JSONObject json = new JSONObject(resultStr);
				if (!json.isNull("state")) {
					return new AppState(json.getJSONObject("state"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}


	/** 邀请好友入群 */
	public AppState inviteIntoGroup(String groupid, String fuid,
			String content, int type) throws UniversityException {
		// Reaches the same invite path as invite(), but by GET, with an optional content and an
		// "action" taken from type, and it reads "state" instead of the whole body.
		Parameters params = new Parameters();
		params.add("groupid", groupid);
		params.add("fuid", fuid);
		if (!TextUtils.isEmpty(content)) {
			params.add("content", content);
		}
		params.add("action", type + "");

		String url = SERVER + "/group/api/invite";
		String resultStr = request(url, params, "GET", 1);
		if (resultStr == null || resultStr.equals("") || resultStr.equals("null")) {
			return null;
		} else {
			try {
				JSONObject json = new JSONObject(resultStr);
				if (!json.isNull("state")) {
					return new AppState(json.getJSONObject("state"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/** 成员设置列表 */
	public UserList getMenberSettingList(String groupid, int page)
			throws UniversityException {

		// page is always sent. Any non-blank body becomes a UserList without a "{" check.
		Parameters params = new Parameters();
		params.add("groupid", groupid);
		params.add("page", page + "");

		String url = SERVER + "/group/api/groupUserSettingList";
		String resultStr = request(url, params, "GET", 1);
		if (resultStr == null || resultStr.equals("") || resultStr.equals("null")) {
			return null;
		} else {
			return new UserList(resultStr);
		}
	}

	/** 同意邀请好友为被投票人 */
	public AppState agreeInviteToBeVotePerson(String groupid, String voteid,
			String sex) throws UniversityException {
		// The sex argument goes out as "type".
		Parameters params = new Parameters();
		params.add("groupid", groupid);
		params.add("voteid", voteid);
		params.add("type", sex + "");

		String url = SERVER + "/group/api/voteAgreeInvite";
		String resultStr = request(url, params, "GET", 1);
		if (resultStr == null || resultStr.equals("") || resultStr.equals("null")) {
			return null;
		} else {
			try {
				JSONObject json = new JSONObject(resultStr);
				if (!json.isNull("state")) {
					return new AppState(json.getJSONObject("state"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/** 拒绝邀请好友为被投票人 */
	public AppState refuseInviteToBeVotePerson(String groupid, String voteid)
			throws UniversityException {
		// Sends groupid and voteid only, to voteDisagreeInvite.
		Parameters params = new Parameters();
		params.add("groupid", groupid);
		params.add("voteid", voteid);

		String url = SERVER + "/group/api/voteDisagreeInvite";
		String resultStr = request(url, params, "GET", 1);
		if (resultStr == null || resultStr.equals("") || resultStr.equals("null")) {
			return null;
		} else {
			try {
				JSONObject json = new JSONObject(resultStr);
				if (!json.isNull("state")) {
					return new AppState(json.getJSONObject("state"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/** 支持好友 */
	public AppState supportFriend(String voteid, String fuid)
			throws UniversityException {
		// Sends voteid and fuid to support and reads "state".
		Parameters params = new Parameters();
		params.add("voteid", voteid);
		params.add("fuid", fuid);

		String url = SERVER + "/group/api/support";
		String resultStr = request(url, params, "GET", 1);
		if (resultStr == null || resultStr.equals("") || resultStr.equals("null")) {
			return null;
		} else {
			try {
				JSONObject json = new JSONObject(resultStr);
				if (!json.isNull("state")) {
					return new AppState(json.getJSONObject("state"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/** 不支持好友 */
	public AppState disSupportFriend(String voteid, String fuid)
			throws UniversityException {
		// Same fields as supportFriend, sent to disSupport.
		Parameters params = new Parameters();
		params.add("voteid", voteid);
		params.add("fuid", fuid);

		String url = SERVER + "/group/api/disSupport";
		String resultStr = request(url, params, "GET", 1);
		if (resultStr == null || resultStr.equals("") || resultStr.equals("null")) {
			return null;
		} else {
			try {
				JSONObject json = new JSONObject(resultStr);
				if (!json.isNull("state")) {
					return new AppState(json.getJSONObject("state"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/** 拉票详情 */
	public MyVoteDataList getMyCanvassList(String voteid, int type)
			throws UniversityException {
		// Reads lapiaoDetail for voteid, with type sent as decimal text.
		Parameters params = new Parameters();
		params.add("voteid", voteid);
		params.add("type", type + "");
		String url = SERVER + "/group/api/lapiaoDetail";
		String resultStr = request(url, params, "GET", 1);
		if (resultStr == null || resultStr.equals("") || resultStr.equals("null")) {

		} else {
			return new MyVoteDataList(resultStr);
		}
		return null;
	}

	/** 被邀请人列表 */
	public UserList getInvitedUserList(String groupid, int page)
			throws UniversityException {

		// page is always sent. Any non-blank body becomes a UserList.
		Parameters params = new Parameters();
		params.add("groupid", groupid);
		params.add("page", page + "");

		String url = SERVER + "/group/api/inviteUserList";
		String resultStr = request(url, params, "GET", 1);
		if (resultStr == null || resultStr.equals("") || resultStr.equals("null")) {

		} else {
			return new UserList(resultStr);
		}
		return null;
	}

	/** 获取更多标签 */
	public UserList getMoreInterestLabel(String groupid, int type)
			throws UniversityException {

		// The label list is parsed into UserList rather than InterestList.
		Parameters params = new Parameters();
		params.add("groupid", groupid);
		params.add("type", type + "");

		String url = SERVER + "/group/api/interestAndmore";
		String resultStr = request(url, params, "GET", 1);
		if (resultStr == null || resultStr.equals("") || resultStr.equals("null")) {

		} else {
			return new UserList(resultStr);
		}
		return null;
	}

	/** 获取组详情 */
	public GroupOneResult getGroupDetail(String groupid)
			throws UniversityException {

		// Only groupid is sent.
		Parameters params = new Parameters();
		params.add("groupid", groupid);

		String url = SERVER + "/group/api/groupone";
		String resultStr = request(url, params, "GET", 1);
		GroupOneResult result = null;
		if (resultStr == null || resultStr.equals("") || resultStr.equals("null")) {
			return null;
		} else {
			// GsonUtils maps the body by field name onto GroupOneResult, with no "{" check.
			result = GsonUtils.fromJson(resultStr, GroupOneResult.class);
		}
		return result;

	}

	/** 获取组详情2 */
	public GroupResult getGroupDetail2(String groupid)
			throws UniversityException {
		// Adds "autojoin"="1" to the groupid. The body goes to GroupResult's constructor, not to
		// Gson.
		Parameters params = new Parameters();
		params.add("groupid", groupid);
		params.add("autojoin", "1");

		String url = SERVER + "/group/api/detail";
		String resultStr = request(url, params, "GET", 1);
		GroupResult result = null;
		if (resultStr == null || resultStr.equals("") || resultStr.equals("null")) {
			return null;
		} else {
			result = new GroupResult(resultStr);
		}
		return result;

	}

	/** 完善资料 */
	public LoginResult completeProfile(String uid, String name, String gender,
			String job, String portraitFile) throws UniversityException {

		// Sent with useSession 0, with an explicit uid. The portrait is optional.
		Parameters params = new Parameters();
		params.add("name", name);
		params.add("gender", gender);
		params.add("job", job);
		params.add("uid", uid);
		if (!TextUtils.isEmpty(portraitFile)) {
			List<MorePicture> picList = new ArrayList<MorePicture>();
			picList.add(new MorePicture("picture", portraitFile));
			params.addPicture("fileList", picList);
		}
		String Url = SERVER + "/user/api/completeInfo";
		String resultStr = request(Url, params, "POST", 0);
		if (resultStr == null || resultStr.equals("") || resultStr.equals("null")) {
			return null;
		} else {
			return new LoginResult(resultStr);
		}
	}

	/** 统计进入组的次数 */
	public AppState statisticEnterGroup(String groupid)
			throws UniversityException {
		// Posts groupid to enterGroup and reads "state".
		Parameters params = new Parameters();
		params.add("groupid", groupid);

		String url = SERVER + "/group/api/enterGroup";
		String resultStr = request(url, params, "POST", 1);
		if (resultStr == null || resultStr.equals("") || resultStr.equals("null")) {
			return null;
		} else {
			try {
				JSONObject json = new JSONObject(resultStr);
				if (!json.isNull("state")) {
					return new AppState(json.getJSONObject("state"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/** 获取tab数量 */
	public ManageCountResult getManageCount(String groupid)
			throws UniversityException {
		// Any non-blank body goes to ManageCountResult.
		Parameters params = new Parameters();
		params.add("groupid", groupid);

		String url = SERVER + "/group/api/handleNumber";
		String resultStr = request(url, params, "POST", 1);
		ManageCountResult result = null;
		if (resultStr == null || resultStr.equals("") || resultStr.equals("null")) {
			return null;
		} else {
			result = new ManageCountResult(resultStr);
		}
		return result;

	}

	/** 举报 */
	public AppState jubao(String id, String content, String type)
			throws UniversityException {
		// id goes out as "linkid" together with content and type, on the jubao endpoint that
		// reportUser uses with "fuid".
		Parameters params = new Parameters();
		params.add("linkid", id);
		params.add("content", content);
		params.add("type", type);
		String url = SERVER + "/user/api/jubao";
		String resultStr = request(url, params, "POST", 1);
		if (resultStr == null || resultStr.equals("") || resultStr.equals("null")) {

		} else {
			try {
				JSONObject json = new JSONObject(resultStr);
				if (!json.isNull("state")) {
					return new AppState(json.getJSONObject("state"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/** 屏蔽 */
	public AppState block(String id, String type) throws UniversityException {
		// id goes out as "fid" and type as given.
		Parameters params = new Parameters();
		params.add("fid", id);
		params.add("type", type);

		String url = SERVER + "/user/api/block";
		String resultStr = request(url, params, "POST", 1);
		if (resultStr == null || resultStr.equals("") || resultStr.equals("null")) {

		} else {
			try {
				JSONObject json = new JSONObject(resultStr);
				if (!json.isNull("state")) {
					return new AppState(json.getJSONObject("state"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/** 获取屏蔽列表 */
	public UserList getBlockList(int page) throws UniversityException {
		// page is always sent. Only a "{"-prefixed body becomes a UserList.
		Parameters params = new Parameters();
		params.add("page", page + "");

		String url = SERVER + "/user/api/block_list";
		String resultStr = request(url, params, "POST", 1);
		if (resultStr == null || resultStr.equals("") || resultStr.equals("null")) {

		} else if (resultStr.startsWith("{")) {
			return new UserList(resultStr);
		}
		return null;
	}

	/** 提交gps 位置  */
	public AppState sumbitGps(double la, double lo) throws UniversityException {
		// Sends latitude and longitude as concatenated text by GET, then reads the whole body as
		// AppState.
		AppState r = null;
		Parameters params = new Parameters();
		params.add("lat", la + "");
		params.add("lng", lo + "");
		String url = SERVER + "/user/api/updateLocation";
		String resultStr = request(url, params, "GET", 1);
		if (resultStr == null || resultStr.equals("") || resultStr.equals("null")) {

		} else if (resultStr.startsWith("{")) {
			r = new AppState(resultStr);
		}
		return r;
	}

	/** 提交位置  */
	public LocationResult submitLoc(double la, double lo, String groupid) throws UniversityException {
		// Same updateLocation call as sumbitGps plus groupid, parsed into LocationResult instead.
		LocationResult r = null;
		Parameters params = new Parameters();
		params.add("lat", la + "");
		params.add("lng", lo + "");
		params.add("groupid", groupid);
		String url = SERVER + "/user/api/updateLocation";
		String resultStr = request(url, params, "GET", 1);
		if (resultStr == null || resultStr.equals("") || resultStr.equals("null")) {

		} else if (resultStr.startsWith("{")) {
			r = new LocationResult(resultStr);
		}
		return r;
	}

	/** 获取当前组内在线用户  */
	public UserList getOnLineList(String groupid) throws UniversityException {
		// groupid is passed through concatenation, so a null id is sent as the text "null".
		UserList r = null;
		Parameters params = new Parameters();
		params.add("groupid", groupid + "");
		String url = SERVER + "/group/api/groupOnlineUserList";
		String resultStr = request(url, params, "GET", 1);
		if (resultStr == null || resultStr.equals("") || resultStr.equals("null")) {

		} else if (resultStr.startsWith("{")) {
			r = new UserList(resultStr);

		}
		return r;
	}

	/** 获取组内券列表  */
	public UserList getVolumeList(String groupid) throws UniversityException {
		// Asks for up to 100 entries in one page via "pageSize".
		UserList result = null;
		Parameters params = new Parameters();
		params.add("groupid", groupid + "");
		params.add("pageSize", "100");
		String url = SERVER + "/group/api/couponlist";
		String resultStr = request(url, params, "GET", 1);
		if (resultStr == null || resultStr.equals("") || resultStr.equals("null")) {

		} else if (resultStr.startsWith("{")) {
			result = new UserList(resultStr);
		}
		return result;
	}

	/** 用户提现  */
	public AppState withdraw(int type, String name, String account,
			String price) throws UniversityException {
		// type goes out as decimal text, and price as "money".
		AppState result = null;
		Parameters params = new Parameters();
		params.add("type", type + "");
		params.add("name", name);
		params.add("account", account);
		params.add("money", price);
		String url = SERVER + "/user/api/tixian";
		String resultStr = request(url, params, "GET", 1);
		if (resultStr == null || resultStr.equals("") || resultStr.equals("null")) {

		} else if (resultStr.startsWith("{")) {
			result = new AppState(resultStr);
		}
		return result;
	}

	/** 获取自己的小券列表  */
	public UserList getMyVolumeList(String groupid, int page)
			throws UniversityException {
		// page is added only when non-zero.
		UserList result = null;
		Parameters params = new Parameters();
		params.add("groupid", groupid + "");
		if (page != 0) {
			params.add("page", String.valueOf(page));
		}
		String url = SERVER + "/group/api/my_couponlist";
		String resultStr = request(url, params, "GET", 1);
		if (resultStr == null || resultStr.equals("") || resultStr.equals("null")) {

		} else if (resultStr.startsWith("{")) {
			result = new UserList(resultStr);
		}
		return result;
	}

	/** 商家扫码领取微信券   */
	public AppState shopScanVolume(String code) throws UniversityException {
		// An empty code leaves "id" out, but the request is still sent.
		AppState result = null;
		Parameters params = new Parameters();
		if (!TextUtils.isEmpty(code)) {
			params.add("id", code);
		}
		String url = SERVER + "/group/api/usecoupon";
		String resultStr = request(url, params, "GET", 1);
		if (resultStr == null || resultStr.equals("") || resultStr.equals("null")) {

		} else if (resultStr.startsWith("{")) {
			result = new AppState(resultStr);
		}
		return result;
	}

	/** 获取支付信息   */
	public AppState getPayInfo(String price, int paytype)
			throws UniversityException {
		// paytype goes out as "payment" and price as "payprice".
		AppState result = null;
		Parameters params = new Parameters();
		params.add("payment", paytype + "");
		params.add("payprice", price + "");
		String url = SERVER + "/user/api/pay";
		String resultStr = request(url, params, "GET", 1);
		if (resultStr == null || resultStr.equals("") || resultStr.equals("null")) {

		} else if (resultStr.startsWith("{")) {
			result = new AppState(resultStr);
		}
		return result;
	}

	/** 交易记录，返回原始响应   */
	public String getBalanceDetails() throws UniversityException {
		// Returns the body with no screening, so callers must themselves handle null, empty or
		// "null".
		Parameters params = new Parameters();
		String url = SERVER + "/user/api/tradelist";
		String resultStr = request(url, params, "GET", 1);
		return resultStr;
	}
}
