/*
 * Runs one chat conversation: it loads the session's stored messages twenty at a time, shows them
 * through ChatAdapter, and builds text, emoji, voice, image, video and location messages from an
 * input bar with switchable panels. Each outgoing message gets a random tag, is appended to
 * messageInfos at once and is handed to TCChatManager. SDK callbacks and chatReceiver broadcasts
 * go through mHandler, which finds the entry by tag and updates it. Worker threads fetch the group
 * bulletin, the volume list and nearby users, and post their results to the same handler. The
 * bulletin decides whether the header shows a picture, a looping video or a live room.
 */
package com.talritro.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import cn.jzvd.JZDataSource;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.PathUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.UriUtils;
import com.google.android.material.appbar.AppBarLayout;
import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.ilike.voicerecorder.widget.VoiceRecorderView;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import com.luck.picture.lib.tools.DateUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.util.SmartGlideImageLoader;
import com.talritro.AnnoucementActivity;
import com.talritro.ApplyGroupActivity;
import com.talritro.GroupActivity;
import com.talritro.LocationActivity;
import com.talritro.MovingDetailActivity;
import com.talritro.R;
import com.talritro.RotateImageActivity;
import com.talritro.ShowImageActivity;
import com.talritro.action.AudioPlayListener;
import com.talritro.action.AudioRecorderAction;
import com.talritro.action.ReaderImpl;
import com.talritro.adapter.ChatAdapter;
import com.talritro.adapter.EmojiAdapter;
import com.talritro.adapter.UniversityViewPagerAdapter;
import com.talritro.entity.ChildBulletin;
import com.talritro.entity.Group;
import com.talritro.entity.LocationChatData;
import com.talritro.entity.LocationResult;
import com.talritro.entity.MapInfo;
import com.talritro.entity.User;
import com.talritro.entity.UserList;
import com.talritro.global.AjaxCallBack;
import com.talritro.global.Common;
import com.talritro.global.FeatureFunction;
import com.talritro.global.ImageLoader;
import com.talritro.global.Strings;
import com.talritro.global.VoiceTask;
import com.talritro.listener.ItemButtonClickListener;
import com.talritro.net.UniversityException;
import com.talritro.net.Utility;
import com.talritro.newfaceshow.entity.LocationUserData;
import com.talritro.newfaceshow.utils.LocationUserId;
import com.talritro.room.EnterRoomRepository;
import com.talritro.room.RecordingCameraActivity;
import com.talritro.utils.CameraUtils;
import com.talritro.utils.PermissionsHelper;
import com.talritro.utils.ProxyVideoCacheManager;
import com.talritro.utils.StringUtils;
import com.talritro.view.ConfirmPicturePopup;
import com.talritro.view.StandardVideoController2;
import com.talritro.widget.ResizeLayout;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.cynora.thinkchatsdk.Interface.TCMessageListener;
import com.cynora.thinkchatsdk.TCChatManager;
import com.cynora.thinkchatsdk.entity.FileMessageBody;
import com.cynora.thinkchatsdk.entity.ImageMessageBody;
import com.cynora.thinkchatsdk.entity.LocationMessageBody;
import com.cynora.thinkchatsdk.entity.TCError;
import com.cynora.thinkchatsdk.entity.TCMessage;
import com.cynora.thinkchatsdk.entity.TCSession;
import com.cynora.thinkchatsdk.entity.TextMessageBody;
import com.cynora.thinkchatsdk.entity.VideoMessageBody;
import com.cynora.thinkchatsdk.entity.VoiceMessageBody;
import com.yalantis.ucrop.UCrop;
import com.zhaoss.weixinrecorded.activity.EditVideoActivity;
import com.zhaoss.weixinrecorded.activity.RecordedActivity;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.Unit;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.SyncBasicHttpContext;

import xyz.doikki.videocontroller.component.CompleteView;
import xyz.doikki.videocontroller.component.ErrorView;
import xyz.doikki.videocontroller.component.GestureView;
import xyz.doikki.videocontroller.component.PrepareView;
import xyz.doikki.videoplayer.player.VideoView;

/**
 * Acts as its own click, touch, page-change and long-click listener, so onClick and onTouch
 * dispatch on view id instead of on separate listener objects.
 */
public class ChatFragment extends BaseFragment implements View.OnTouchListener, View.OnClickListener,
		ViewPager.OnPageChangeListener, AdapterView.OnItemLongClickListener {
	private View mView;
	private ListView mListView;
	private EditText mContentEdit;
	private ToggleButton mToggleBtn;
	private VoiceRecorderView voiceRecorderView;
	private Button mVoiceSendBtn;
	private ResizeLayout mRootLayout;
	private ResizeLayout mListLayout;
	private Button mAddBtn;
	private View mChatExpraLayout;
	private Button mCameraBtn;
	private Button liveBtn;
	private LinearLayout mLiveLayout;
	private Button mGalleryBtn;
	private Button mEmotionBtn;
	private Button mEmotionSendBtn;
	private Button mVedioBtn;
	private Button mLocationBtn;
	private TextView mCameraHintTextView;
	private TextView mGalleryHintTextView;
	private TextView mLocationHintTextView;
	private TextView mVideoHintTextView;
	private ViewPager mViewPager;
	private LinearLayout mLayoutCircle;
	/**
	 * Path of the most recent image chosen for sending; each picker or rotate result overwrites it
	 * before sendFile is called with it.
	 */
	private String mFilePath = "";
	/**
	 * Emoji names split into pages of up to twenty, each followed by a delete entry. getEmojiList
	 * builds it once in setupViews, and each page's item-click handler reads it.
	 */
	private List<List<String>> mTotalEmotionList = new ArrayList<>();
	/**
	 * One inflated grid per emoji page, in page order. Its size is also the number of indicator
	 * dots.
	 */
	private LinkedList<View> mViewList = new LinkedList<View>();
	/**
	 * Index of the emoji page now shown. onPageSelected updates it, and showCircle highlights the
	 * dot at this index.
	 */
	public int mPageIndxe = 0;
	private UniversityViewPagerAdapter mEmotionAdapter;
	private RelativeLayout mEmotionLayout;
	/**
	 * Backing list for ChatAdapter, oldest message first. Older pages are inserted at index 0 and
	 * new messages are appended. Every state update finds its entry here by message tag, and each
	 * change is followed by a notify call on the adapter.
	 */
	private List<TCMessage> messageInfos;
	private ChatAdapter mAdapter;
	/**
	 * Conversation identity read from the arguments. Its from-id and chat type key every SDK
	 * query, the notification cancel and the broadcast filters here.
	 */
	private TCSession mSession;
	private RelativeLayout mChatBoxLayout;
	/**
	 * Broadcast actions accepted by chatReceiver; registerReceiver adds each of them to one
	 * filter.
	 */
	public static final String ACTION_NOTIFY_CHAT_MESSAGE = "com.talritro.fragment.intent.action.ACTION_NOTIFY_CHAT_MESSAGE";
	public static final String ACTION_NOTIFY_CHAT_MESSAGE_LIST = "com.talritro.fragment.intent.action.ACTION_NOTIFY_CHAT_MESSAGE_LIST";
	public static final String ACTION_NOTIFY_ZAN_MESSAGE = "com.talritro.fragment.intent.action.ACTION_NOTIFY_ZAN_MESSAGE";
	public static final String EXTRAS_MESSAGE = "tcmessage";
	public static final String DESTORY_ACTION = "com.talritro.fragment.intent.action.DESTORY_ACTION";
	public static final String ACTION_DESTORY_GROUP_CHAT = "com.talritro.fragment.intent.action.ACTION_DESTORY_GROUP_CHAT";
	public static final String ACTION_DESTORY_TEMP_CHAT = "com.talritro.fragment.intent.action.ACTION_DESTORY_TEMP_CHAT";
	public static final String ACTION_READ_VOICE_STATE = "com.talritro.fragment.intent.action.ACTION_READ_VOICE_STATE";
	public static final String ACTION_RECORD_AUTH = "com.talritro.fragment.intent.action.ACTION_RECORD_AUTH";
	public static final String ACTION_CLEAR_RECORD = "com.talritro.fragment.intent.action.ACTION_CLEAR_RECORD";
	public static final String ACTION_UPDATE_TEMP_CHAT_NAME = "com.talritro.fragment.intent.action.ACTION_UPDATE_TEMP_CHAT_NAME";
	public static final String ACTION_SEND_FILE_COMPLETE = "com.talritro.fragment.intent.action.ACTION_SEND_FILE_COMPLETE";
	public static final String ACTION_SEND_FILE_FAILED = "com.talritro.fragment.intent.action.ACTION_SEND_FILE_FAILED";
	public static final String ACTION_UPDATE_FILE_PROGRESS = "com.talritro.fragment.intent.action.ACTION_UPDATE_FILE_PROGRESS";
	public static final String ACTION_REFRESH_LAYOUT = "com.talritro.fragment.intent.action.ACTION_REFRESH_LAYOUT";
	public static final String ACTION_REFRESH_NEWS = "com.talritro.fragment.intent.action.refresh.news";
	public static final String ACTION_REFRESH_REPLACE = "com.talritro.fragment.intent.action.replace.news";
	public static final String ACTION_JOINED_GROUP_SUCCESS = "com.talritro.fragment.intent.action.joined.group.success";
	private ReaderImpl mReaderImpl;
	private AudioRecorderAction audioRecorder;
	private boolean mIsRegisterReceiver = false;
	private Group mGroup;
	/**
	 * Message codes for mHandler. Each value must stay distinct from the other codes switched on
	 * in handleMessage, including the literal bulletin code 11120.
	 */
	public static final int INIT_COMPONENT = 15455;
	private static final int SHOW_KICK_OUT_DIALOG = 15454;
	private static final int MSG_RESIZE = 1234;
	private static final int BIGGER = 1;
	private static final int SMALLER = 2;
	/**
	 * Stays true while the SDK may still hold older stored messages. It is set false once a page
	 * returns fewer than twenty, and from then on scrolling to the top runs no query.
	 */
	private boolean mHasLocalData = true;
	private static final int SEND_SUCCESS = 13454;
	private static final int SEND_FAILED = 13455;
	public static final int UPDATE_PROGRESS = 15456;
	public static final int TAKE_VIDEO = 125;
	private static final int GET_VOLUME_SUCCESS = 1000001;
	private static final int LOCATION_SUCCESS = 1000003;
	private static final int IMAGE_HEIGT = 274;
	private static final int IMAGE_WIDTH = 750;
	/**
	 * Shared by both resize listeners, so only the very first resize of either layout is forced to
	 * count as SMALLER.
	 */
	private boolean mIsFirst = true;
	/**
	 * Voice URLs whose download is in progress. downVoice skips a URL that is already here, and
	 * both download callbacks remove it again.
	 */
	private List<String> downVoiceList = new ArrayList<>();
	private AudioPlayListener mPlayListener;
	/**
	 * Kept in a field so the OK handler can dismiss the dialog and clear the reference.
	 */
	private Dialog mPhoneDialog;
	private TextView mFloatAdsBtn;
	private TextView mMoreAdsBtn;
	private TextView mWelcomeTextView;
	private TextView mFloatWelcomeTextView;
	private ChildBulletin mBulletin;
	private ImageView mFloatVideoIcon;
	private ImageView mVideoIcon;
	private ImageView mFloatBg;
	/**
	 * Header player for the bulletin video. It is paused, resumed and released with the fragment
	 * lifecycle.
	 */
	private VideoView videoPlayer;
	private View mHeaderView;
	private String mGroupId;
	/**
	 * Membership flag, where 1 means joined. checkJoinGroup reads it; the join broadcast, the
	 * layout-refresh broadcast and a successful join request change it.
	 */
	private int mIsJoinGroup;
	private RelativeLayout mTopBgLayout;
	private int mHeight;
	private ImageLoader mImageLoader;
	private AppCompatImageView liveNoDataIv;
	private String mUniversity;
	/**
	 * File name under the external University folder that doChoose reads when a camera result
	 * arrives without an Intent.
	 */
	private String TEMP_FILE_NAME = "header.jpg";

	/**
	 * Bytes in one mebibyte. The recorded-video check compares the file length against forty of
	 * these, which is 41,943,040 bytes.
	 */
	public static final long Mb = 1048576;
	/**
	 * Request codes routed by onActivityResult. The recorder and the video editor use the literal
	 * code 2, and cropping uses the crop library's own code.
	 */
	private static final int REQUEST_GET_IMAGE_BY_CAMERA = 2102;
	private static final int REQUEST_GET_URI = 2101;
	private static final int REQUEST_GET_BITMAP = 2124;
	private static final int RESQUEST_CODE = 100;
	private float mMoveX = 0f;
	private float mMoveY = 0f;
	private float mLastX = 0f;
	private float mLastY = 0f;
	/**
	 * Gates the bulletin click in onClick. While it is false, taps on the welcome text and the
	 * floating background do nothing.
	 */
	private boolean mIsClick = true;
	/**
	 * Current live room, or null when none has been entered. A different room is created only
	 * after the old room's exit callback reports 0.
	 */
	private EnterRoomRepository mRoomRepository;
	private String mAdminId;
	/**
	 * Set when a panel switch (emoji grid or voice toggle) causes a resize. It stops the list
	 * layout's grow handler from swapping the emoji send button back to the add button, and that
	 * handler clears it after one use.
	 */
	private boolean mIsEmojiClick = false;
	private UserList userList;
	private TXCloudVideoView mStartLiveLayout;
	/**
	 * Online users from the arguments or from the UPDATE_ON_LINE event. The list is cleared and
	 * refilled in place, never reassigned, so the object given to ChatAdapter is the one that
	 * later refills change.
	 */
	private List<User> mUserList = new ArrayList<User>();
	private UserList mVolumes;

	public ChatFragment() {
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// All session data arrives through the arguments Bundle. getArguments is dereferenced
		// directly, so the fragment must be created with arguments set.
		mSession = (TCSession) getArguments().getSerializable("session");
		mGroup = (Group) getArguments().getSerializable("group");
		mGroupId = getArguments().getString("group_id");
		mAdminId = getArguments().getString("admin_id");
		mIsJoinGroup = getArguments().getInt("is_join");
		mUniversity = getArguments().getString("university");
		userList = (UserList) getArguments().getSerializable("userList");
		// Copies into the existing mUserList instead of replacing the reference.
		if (userList != null && userList.mUserList != null) {
			mUserList.clear();
			mUserList.addAll(userList.mUserList);
		}
		mImageLoader = new ImageLoader();
		// Subscribes to main-thread events: location data, online-user bundles and the
		// price-update string. onDestroy unregisters.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Registration normally happens in onCreate. This check adds a subscription only when one
		// is missing, so a second registration is never attempted.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}

	}

	/**
	 * EventBus delivers LocationChatData here on the main thread. sumbitGps then posts the
	 * coordinates to the server off that thread.
	 */
	public void onEventMainThread(LocationChatData data) {
		sumbitGps(data.getLatitude(), data.getLongitude());
	}

	/**
	 * Runs the network call on a new thread and forwards the LocationResult to mHandler as
	 * LOCATION_SUCCESS, where matching senders are marked nearby. A UniversityException is only
	 * printed, so nothing reaches the handler on failure.
	 */
	private void sumbitGps(final double mLat, final double mLng) {
		new Thread() {
			@Override
			public void run() {
				try {
					LocationResult mResult = Common.getUniversityInfo().submitLoc(mLat, mLng, mGroupId);
					Common.sendMsg(mHandler, LOCATION_SUCCESS, mResult);
				} catch (UniversityException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Reacts only to bundles whose key is the online-user update. The user list inside replaces
	 * the contents of mUserList, and the chat list is redrawn.
	 */
	public void onEventMainThread(Bundle bundle) {
		if (bundle.getString("key").equals("com.talritro.fragment.intent.action.UPDATE_ON_LINE")) {
			userList = (UserList) bundle.getSerializable("userList");
			if (userList != null && userList.mUserList != null) {
				mUserList.clear();
				mUserList.addAll(userList.mUserList);
			}
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Refreshes the balance label that the adapter exposes when a price-update event arrives. The
	 * label is rebuilt from the balance prefix, the login result's price and the currency suffix.
	 */
	public void onEventMainThread(String key) {
		if (key.equals("com.talritro.MainActivity.UPDATA_PRICE")) {
			if (mAdapter == null) {
				return;
			}
			TextView textView = mAdapter.getbalanceTextView();
			if (textView != null) {
				textView.setText(Strings.getString(R.string.balance)
						+ Common.getLoginResult(mContext).price + Strings.getString(R.string.yuan));
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept across view recreations. Before it is returned again it is
		// detached from its previous parent, because a view that still has a parent cannot be
		// added to a new container.
		if (mView != null) {
			ViewGroup parent = (ViewGroup) mView.getParent();
			if (parent != null) {
				parent.removeView(mView);
			}
		} else {
			mView = LayoutInflater.from(getActivity()).inflate(R.layout.chat_room_fragment_layout, null);
		}
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Registers chatReceiver once. The mIsRegisterReceiver flag stops repeated
		// activity-created calls from registering again, and onDestroy unregisters.
		registerReceiver();
	}

	public void finishPage() {
		getFragmentManager().popBackStack();
	}

	@Override
	void setupViews(View v) {
		mListView = v.findViewById(R.id.list);
		mHeaderView = LayoutInflater.from(mContext).inflate(R.layout.chat_room_list_header, null);
		mTopBgLayout = (RelativeLayout) mHeaderView.findViewById(R.id.top_bg);
		mHeight = (int) getResources().getDimension(R.dimen.notice_height);

		AppBarLayout mAppBarLayout = (AppBarLayout) v.findViewById(R.id.appbar);
		mAppBarLayout.setExpanded(false);
		mFloatAdsBtn = v.findViewById(R.id.float_more_arrow);
		mFloatWelcomeTextView = v.findViewById(R.id.float_welcome_textView);
		mFloatBg = v.findViewById(R.id.float_bg);
		mFloatBg.setOnClickListener(this);
		mMoreAdsBtn = mHeaderView.findViewById(R.id.more_arrow);
		mWelcomeTextView = mHeaderView.findViewById(R.id.welcome_textView);
		mVideoIcon = mHeaderView.findViewById(R.id.video_icon);
		mFloatVideoIcon = v.findViewById(R.id.float_video_icon);
		videoPlayer = v.findViewById(R.id.detail_player);
		mStartLiveLayout = v.findViewById(R.id.live_layout);
		liveNoDataIv = v.findViewById(R.id.liveNoDataIv);

		mWelcomeTextView.setOnClickListener(this);
		mMoreAdsBtn.setOnClickListener(this);

		mFloatAdsBtn.setOnClickListener(this);
		mFloatWelcomeTextView.setOnClickListener(this);
		audioRecorder = new AudioRecorderAction(mContext);
		// Recorder stop callback. A non-empty path is sent as a voice message only when the
		// recorded time is from 2 to 60 inclusive and the file exists. For example, 61 shows the
		// too-long toast and 1 shows the too-short toast, and neither is sent.
		mReaderImpl = new ReaderImpl(mContext, mHandler, audioRecorder) {
			@Override
			public void stop(String path) {
				if (!TextUtils.isEmpty(path)) {
					if (ChatFragment.this.audioRecorder.getRecordTime() > 60) {
						showToast(Strings.getString(R.string.record_time_too_long));
						return;
					}
					if (ChatFragment.this.audioRecorder.getRecordTime() < 2) {
						showToast(Strings.getString(R.string.record_time_too_short));
						return;
					}
					File file = new File(path);
					if (file.exists()) {
						sendFile(3, path);
					} else {
						Toast.makeText(ChatFragment.this.mContext, Strings.getString(R.string.file_not_exist), Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					showToast(Strings.getString(R.string.record_time_too_short));
				}

			}
		};
		// Scroll listener with two jobs: paging in older messages when the top is reached, and
		// releasing image bitmaps for rows far off screen.
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 第一条item可见时加载更多数据
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getFirstVisiblePosition() == 0) {
					// Paging uses the oldest loaded message's auto id as the cursor, so the SDK
					// returns up to twenty messages older than it. They go to the front, and the
					// selection moves by the number inserted so the row the user was viewing stays
					// in place. For example, 20 inserted rows select position 20.
					if (mHasLocalData) {
						if (messageInfos != null && messageInfos.size() != 0) {
							List<TCMessage> temps = TCChatManager.getInstance().getMessageList(
									messageInfos.get(0).getAutoId(), mSession.getFromId(), mSession.getChatType(),
									20);
							// A null or short page means the store is exhausted, so later
							// idle-at-top events run no query.
							if (temps == null || temps.size() < 20) {
								mHasLocalData = false;
							}
							if (temps != null && temps.size() != 0) {
								messageInfos.addAll(0, temps);
								mAdapter.notifyDataSetChanged();
								mListView.setSelection(temps.size());
							}
						} else {
							mHasLocalData = false;
						}
					}
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Keeps a margin of four rows around the visible window and recycles image bitmaps
				// outside it. Example: firstVisibleItem 10, 5 visible and 40 in total give start
				// 6, which recycles rows 0 to 5, and end 19, which recycles rows 19 to 39.
				int start = firstVisibleItem - 4;
				if (start > 0) {
					recycleBitmapCaches(0, start);
				}
				int end = firstVisibleItem + visibleItemCount + 4;
				if (end < totalItemCount) {
					recycleBitmapCaches(end, totalItemCount);
				}
			}
		});
		mListView.setOnItemLongClickListener(this);
		mChatBoxLayout = v.findViewById(R.id.RelativeLayout1);
		mContentEdit = mView.findViewById(R.id.chat_box_edit_keyword);
		mContentEdit.setOnClickListener(ChatFragment.this);
		// The keyboard's send action goes through mEditActionLister, which also stops role 2
		// accounts.
		mContentEdit.setOnEditorActionListener(mEditActionLister);
		mToggleBtn = mView.findViewById(R.id.chat_box_btn_info);
		mToggleBtn.setOnClickListener(this);
		mVoiceSendBtn = mView.findViewById(R.id.chat_box_btn_voice);
		// Press-and-hold recording is handled by OnVoice, which hands touch events to
		// voiceRecorderView.
		mVoiceSendBtn.setOnTouchListener(new OnVoice());
		mVoiceSendBtn.setText(Strings.getString(R.string.pressed_to_record));
		mAddBtn = mView.findViewById(R.id.chat_box_btn_add);
		mAddBtn.setOnClickListener(this);
		mChatExpraLayout = mView.findViewById(R.id.chat_box_layout_expra);
		mCameraBtn = mView.findViewById(R.id.chat_box_expra_btn_camera);
		mCameraBtn.setOnClickListener(this);
		liveBtn = mView.findViewById(R.id.chat_box_expra_btn_live);
		mLiveLayout = mView.findViewById(R.id.live_text_Layout);
		liveBtn.setOnClickListener(this);
		mGalleryBtn = mView.findViewById(R.id.chat_box_expra_btn_picture);
		mGalleryBtn.setOnClickListener(this);
		mEmotionBtn = mView.findViewById(R.id.emotion_btn);
		mEmotionBtn.setOnClickListener(this);
		mEmotionSendBtn = mView.findViewById(R.id.emotion_send_btn);
		mEmotionSendBtn.setOnClickListener(this);
		mVedioBtn = mView.findViewById(R.id.chat_vedio_btn);
		mVedioBtn.setOnClickListener(this);
		mLocationBtn = mView.findViewById(R.id.chat_box_expra_btn_location);
		mLocationBtn.setOnClickListener(this);
		mCameraHintTextView = mView.findViewById(R.id.cameraHint);
		mGalleryHintTextView = mView.findViewById(R.id.galleryHint);
		mLocationHintTextView = mView.findViewById(R.id.locationHint);
		mVideoHintTextView = mView.findViewById(R.id.vedioHint);
		mCameraHintTextView.setText(Strings.getString(R.string.camera));
		mGalleryHintTextView.setText(Strings.getString(R.string.gallery));
		mLocationHintTextView.setText(Strings.getString(R.string.location));
		mVideoHintTextView.setText(Strings.getString(R.string.vedio));
		mViewPager = mView.findViewById((R.id.imagepager));
		mViewPager.setOnPageChangeListener(this);
		mLayoutCircle = mView.findViewById((R.id.circlelayout));
		mEmotionLayout = mView.findViewById(R.id.emotionlayout);
		mEmotionLayout.setVisibility(View.GONE);
		voiceRecorderView = (VoiceRecorderView) mView.findViewById(R.id.voice_recorder);

		// Builds one grid page per emoji sublist. The pager adapter and the dot indicator both use
		// the resulting mViewList.
		mTotalEmotionList = getEmojiList();
		for (int i = 0; i < mTotalEmotionList.size(); i++) {
			addView(i);
		}
		mEmotionAdapter = new UniversityViewPagerAdapter(mViewList);
		mViewPager.setAdapter(mEmotionAdapter);
		mViewPager.setCurrentItem(0);
		showCircle(mViewList.size());

		mRootLayout = (ResizeLayout) mView.findViewById(R.id.rootlayout);
		// Root layout resize listener. A drop in height counts as SMALLER and puts the add button
		// back in place of the emoji send button, and the first resize is always SMALLER. The
		// scroll request is posted only when the last message is already visible, so a user
		// reading older messages is not jumped to the bottom.
		mRootLayout.setOnResizeListener(new ResizeLayout.OnResizeListener() {
			@Override
			public void OnResize(int w, int h, int oldW, int oldH) {
				int change = BIGGER;
				if (mIsFirst) {
					mIsFirst = false;
					change = SMALLER;
				}
				if (h < oldH) {
					change = SMALLER;
					mEmotionSendBtn.setVisibility(View.GONE);
					mAddBtn.setVisibility(View.VISIBLE);
				}
				// Example: with 30 messages, the message is posted only if row 29 is the last
				// visible row, and MSG_RESIZE then reselects row 29 unless the change was BIGGER.
				if (mListView.getLastVisiblePosition() == (messageInfos.size() - 1)) {
					Message msg = new Message();
					msg.what = MSG_RESIZE;
					msg.arg1 = change;
					mHandler.sendMessage(msg);
				}
			}
		});
		mListLayout = mView.findViewById(R.id.listlayout);
		// List layout resize listener. When the layout grows, the add button is restored unless
		// the growth came from opening the emoji grid or the voice toggle (mIsEmojiClick). The
		// flag is cleared either way, so it affects only one resize.
		mListLayout.setOnResizeListener(new ResizeLayout.OnResizeListener() {
			@Override
			public void OnResize(int w, int h, int oldW, int oldH) {
				int change = BIGGER;
				if (mIsFirst) {
					mIsFirst = false;
					change = SMALLER;
				}
				if (h < oldH) {
					change = SMALLER;
				} else {
					if (!mIsEmojiClick) {
						mEmotionSendBtn.setVisibility(View.GONE);
						mAddBtn.setVisibility(View.VISIBLE);
					}
					mIsEmojiClick = false;
				}
				if (mListView.getLastVisiblePosition() == (messageInfos.size() - 1)) {
					Message msg = new Message();
					msg.what = MSG_RESIZE;
					msg.arg1 = change;
					mHandler.sendMessage(msg);
				}
			}
		});
		// Records the current chat type in shared state through Common and removes this
		// conversation's pending notification.
		Common.setChatType(mContext, mSession.getChatType());
		clearNotification();
		audioRecorder = new AudioRecorderAction(mContext);
		mReaderImpl = new ReaderImpl(mContext, mHandler, audioRecorder) {
			@Override
			public void stop(String path) {
				if (!TextUtils.isEmpty(path)) {
					if (ChatFragment.this.audioRecorder.getRecordTime() > 60) {
						showToast(Strings.getString(R.string.record_time_too_long));
						return;
					}
					if (ChatFragment.this.audioRecorder.getRecordTime() < 2) {
						showToast(Strings.getString(R.string.record_time_too_short));
						return;
					}
					File file = new File(path);
					if (file.exists()) {
						sendFile(3, path);
					} else {
						Toast.makeText(ChatFragment.this.mContext, Strings.getString(R.string.file_not_exist), Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					showToast(Strings.getString(R.string.record_time_too_short));
				}

			}
		};
		// Voice playback listener. When it reports through down that it needs the audio, the voice
		// is fetched with flag 1, so playback starts as soon as the download completes.
		mPlayListener = new AudioPlayListener(mContext) {
			@Override
			public void down(TCMessage message) {
				super.down(message);
				downVoice(message, 1);
			}
		};

		// Must run before the adapter is constructed: it resets the unread count and loads the
		// newest twenty messages into messageInfos.
		initTCMessages();
		mListView.setOnTouchListener(this);
		mListView.setOnItemLongClickListener(this);
		mContentEdit.setOnFocusChangeListener(sendTextFocusChangeListener);

		mContentEdit.setOnClickListener(sendTextClickListener);
		mContentEdit.setHint(Strings.getString(R.string.input_message_hint));
		// The adapter is given messageInfos. Later additions and state changes mutate that list
		// and then notify the adapter; ACTION_CLEAR_RECORD passes its replacement list through
		// setData.
		mAdapter = new ChatAdapter(messageInfos, mContext, mPlayListener,mUniversity, mIsJoinGroup, mAdminId, mUserList);
		mAdapter.setGroupId(mGroupId);
		mAdapter.setGroup(mGroup);
		// Tapping a row's send-state icon offers to resend that row's message.
		mAdapter.setItemBtnListener(new ItemButtonClickListener() {

			@Override
			public void onItemBtnClick(View v, int position) {
				if (v.getId() == R.id.chat_talk_msg_sendsate) {
					showResendDialog(messageInfos.get(position));
				}

			}
		});
		mTopBgLayout.setVisibility(View.GONE);
		mListView.setAdapter(mAdapter);
		mListView.setSelection(messageInfos.size() - 1);
		// A first page with fewer than twenty messages means there is nothing older to page in.
		if (messageInfos == null || messageInfos.size() < 20) {
			mHasLocalData = false;
		}
		getNews();
		getVolumeList();
	}

	/**
	 * Fetches the group's newest bulletin on a background thread and posts it to mHandler with
	 * code 11120, where it drives the header and live-room views. Returns at once when there is no
	 * group id or no network, and failures are only logged.
	 */
	public void getNews() {
		if (mGroupId == null || mGroupId.equals("")) {
			return;
		}
		if (!Common.getNetWorkState()) {
			return;
		}
		new Thread() {
			@Override
			public void run() {
				ChildBulletin result;
				try {
					result = Common.getUniversityInfo().newest(mGroupId);
					Log.d("获取群公告", GsonUtils.toJson(result));
					Common.sendMsg(mHandler, 11120, result);
				} catch (UniversityException e) {
					e.printStackTrace();
					Log.e("ChatFragment-getNewN", e.getMessage());
				}

			}
		}.start();
	}

	/**
	 * Follows the getNews pattern for the group's volume list. The result arrives as
	 * GET_VOLUME_SUCCESS and is passed to the adapter.
	 */
	public void getVolumeList() {
		if (mGroupId == null || mGroupId.equals("")) {
			return;
		}
		if (!Common.getNetWorkState()) {
			return;
		}
		new Thread() {
			@Override
			public void run() {
				UserList userList;
				try {
					userList = Common.getUniversityInfo().getVolumeList(mGroupId);
					Common.sendMsg(mHandler, GET_VOLUME_SUCCESS, userList);
				} catch (UniversityException e) {
					e.printStackTrace();
					Log.e("ChatFragment-getNewN", e.getMessage());
				}

			}
		}.start();
	}

	private void recycleBitmapCaches(int fstart, int fend) {
		if (mAdapter != null) {
			HashMap<String, Bitmap> tempMap = mAdapter.getImageLoader().getImageBuffer();
			Bitmap delBitmap;
			for (int i = fstart; i < fend && i < messageInfos.size(); i++) {
				if (messageInfos.get(i).getMessageType() == 2) {
					String url = messageInfos.get(i).getImageMessageBody().getImageUrlS();
					// The view is found by its small-image URL tag; null means no attached row
					// carries that tag.
					ImageView delImageView = (ImageView) mListView.findViewWithTag(url);
					if (delImageView != null) {
						delImageView.setImageBitmap(null);
						delImageView.setImageResource(R.drawable.normal);
					}
					if (url.startsWith("http://")
							&& 1 == messageInfos.get(i).getSendState()) {
						delBitmap = tempMap.get(url);
						if (delBitmap != null && !delBitmap.isRecycled()) {
							delBitmap.recycle();
							tempMap.remove(url);
							delBitmap = null;
						}
					} else {
						if (mAdapter.getBitmapCache() != null && mAdapter.getBitmapCache().get(url) != null) {
							delBitmap = mAdapter.getBitmapCache().get(url).get();
							if (delBitmap != null && !delBitmap.isRecycled()) {
								delBitmap.recycle();
								mAdapter.getBitmapCache().remove(url);
								delBitmap = null;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Shows a blocking notice about leaving the group and finishes the host activity on OK. flag 0
	 * picks the deleted-group wording and any other flag the kicked-out or exited wording;
	 * fromMySelf chooses between the other-party text and the own-action text. Back and outside
	 * touches cannot dismiss it.
	 */
	private void showDestoryDialog(int flag, boolean fromMySelf) {
		Dialog dialog = new Dialog(mContext, R.style.Destory_Dialog_Style);
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.destory_dialog, null);
		layout.setMinimumWidth(mWidth);
		TextView promptTextView = (TextView) layout.findViewById(R.id.prompt);
		Button okBtn = (Button) layout.findViewById(R.id.okbtn);
		if (flag == 0) {
			if (!fromMySelf) {
				promptTextView.setText(mSession.getSessionName() + Strings.getString(R.string.group_has_been_delete));
			} else {
				promptTextView.setText(Strings.getString(R.string.you_have_deleted) + mSession.getSessionName());
			}
		} else {
			if (!fromMySelf) {
				promptTextView.setText(Strings.getString(R.string.you_have_been_kick_out_group) + mSession.getSessionName());
			} else {
				promptTextView.setText(Strings.getString(R.string.you_have_exited) + mSession.getSessionName());
			}
		}
		okBtn.setText(Strings.getString(R.string.ok));
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				getActivity().finish();
			}
		});
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.gravity = Gravity.CENTER;
		dialog.onWindowAttributesChanged(lp);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.setContentView(layout);
		dialog.show();
	}

	/**
	 * Dialog shown to role 2 accounts in place of chat actions. Its OK button clears mPhoneDialog
	 * and broadcasts the register action for another component to handle.
	 */
	private void showConfirmDialog(Context context) {
		mPhoneDialog = new Dialog(context, R.style.dialog);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogView = inflater.inflate(R.layout.confirm_dialog, null);
		mPhoneDialog.setContentView(dialogView);
		mPhoneDialog.show();
		mPhoneDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		Button okBtn = (Button) dialogView.findViewById(R.id.ok_btn);
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mPhoneDialog != null) {
					mPhoneDialog.dismiss();
					mPhoneDialog = null;
				}
				mContext.sendBroadcast(new Intent("com.talritro.intent.action.ACTION_REGISTER"));
			}
		});
	}

	/**
	 * Non-cancelable prompt telling the user to apply for membership. OK opens ApplyGroupActivity
	 * with the current group.
	 */
	private void showJoinGroupDialog() {
		Dialog dialog = new Dialog(mContext, R.style.Destory_Dialog_Style);
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.destory_dialog, null);
		layout.setMinimumWidth(mWidth);
		TextView promptTextView = (TextView) layout.findViewById(R.id.prompt);
		promptTextView.setGravity(Gravity.CENTER);
		Button okBtn = (Button) layout.findViewById(R.id.okbtn);
		promptTextView.setText(Strings.getString(R.string.need_apply_group));
		okBtn.setText(Strings.getString(R.string.ok));
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(mContext, ApplyGroupActivity.class);
				intent.putExtra("group", mGroup);
				startActivity(intent);
			}
		});
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.gravity = Gravity.CENTER;
		dialog.onWindowAttributesChanged(lp);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.setContentView(layout);
		dialog.show();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v.getId() == mListView.getId() && event.getAction() == MotionEvent.ACTION_DOWN) {
			if (mChatExpraLayout.getVisibility() == View.VISIBLE || mEmotionLayout.getVisibility() == View.VISIBLE) {
				mIsEmojiClick = false;
				hideEmojiGridView();
			}
			if (getActivity().getCurrentFocus() != null && getActivity().getCurrentFocus().getWindowToken() != null) {
				InputMethodManager imm = (InputMethodManager) mContext
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return getActivity().onTouchEvent(event);
	}

	/**
	 * Leaves the live room if one was entered. It is called when a plain bulletin replaces a live
	 * one, and from onDestroy.
	 */
	private void exitRoom() {
		if (mRoomRepository != null) {
			mRoomRepository.destroy();
		}
	}

	/**
	 * Enters the live room named by the current bulletin. If the user's uid equals the bulletin's
	 * room_uid, the placeholder is shown and no room is entered. Otherwise a room is created when
	 * none exists. When the existing room's id differs from the bulletin id, the old room is
	 * destroyed and a new one is created only after its exit callback reports 0. A room whose id
	 * already matches is left running.
	 */
	private void joinRoom() {
		String uid = Common.getUid(requireContext());
		int uid2 = Integer.parseInt(uid);
		if (mBulletin.room_uid == uid2) {
			mStartLiveLayout.setVisibility(View.GONE);
			liveNoDataIv.setVisibility(View.VISIBLE);
		} else {
			if (mRoomRepository == null) {
				createRoom();
			} else if (mRoomRepository.roomId() != mBulletin.id) {
				mRoomRepository.destroy();
				mRoomRepository.exitCall((integer) -> {
					if (integer == 0) {
						mRoomRepository = null;
						createRoom();
					}
					return Unit.INSTANCE;
				});
			}
		}
	}

	/**
	 * Starts with the placeholder visible and enters the room for the bulletin owner's uid. The
	 * video callback then switches between the video view (1) and the placeholder (0), and other
	 * values leave both views unchanged.
	 */
	private void createRoom() {
		mStartLiveLayout.setVisibility(View.GONE);
		liveNoDataIv.setVisibility(View.VISIBLE);
		mRoomRepository = new EnterRoomRepository(requireActivity().getApplication(), mBulletin.id, mStartLiveLayout);
		mRoomRepository.enterRoom(mBulletin.room_uid);
		mRoomRepository.videoCall((integer) -> {
			if (integer == 1) {
				mStartLiveLayout.setVisibility(View.VISIBLE);
				liveNoDataIv.setVisibility(View.GONE);
			} else if (integer == 0) {
				mStartLiveLayout.setVisibility(View.GONE);
				liveNoDataIv.setVisibility(View.VISIBLE);
			}
			return Unit.INSTANCE;
		});
	}

	/**
	 * Plays the bulletin video muted and looping in videoPlayer, through a caching proxy URL. The
	 * controller switches scale type with full screen: default scaling in full screen, center crop
	 * inline. A player that is already playing is released first, so start begins the new URL.
	 */
	private void playVideo(ChildBulletin bulletin) {
		JZDataSource jzDataSource = new JZDataSource(bulletin.video);
		jzDataSource.looping = true;
		String proxyUrl = ProxyVideoCacheManager.getProxy(getActivity()).getProxyUrl(bulletin.video);
		videoPlayer.setUrl(proxyUrl);
		StandardVideoController2 controller = new StandardVideoController2(getActivity());
		controller.addControlComponent(new CompleteView(getActivity()));
		controller.addControlComponent(new ErrorView(getActivity()));
		controller.addControlComponent(new PrepareView(getActivity()));
		controller.addControlComponent(new GestureView(getActivity()));
		videoPlayer.setVideoController(controller);
		controller.setToggleFullScreenListener(isFullScreen -> {
			if (isFullScreen) {
				videoPlayer.setScreenScaleType(VideoView.SCREEN_SCALE_DEFAULT);
			} else {
				videoPlayer.setScreenScaleType(VideoView.SCREEN_SCALE_CENTER_CROP);
			}
		});
		videoPlayer.setLooping(true);
		videoPlayer.setTag("chat");
		videoPlayer.setMute(true);
		if (videoPlayer.isPlaying()) {
			videoPlayer.release();
		}
		videoPlayer.start();
		Log.d("播放视频", bulletin.video);
	}

	/**
	 * Gate used before every send action. For a non-public group (isPublic 0) the result is
	 * whether mIsJoinGroup is 1. For a public group it always returns true, and if the user has
	 * not joined yet it fires a background join request whose success later sets mIsJoinGroup to
	 * 1.
	 */
	public boolean checkJoinGroup() {
		//非公群则根据是否加入判断
		if (mGroup.isPublic == 0) {
			return mIsJoinGroup == 1;
		} else {
			if (mIsJoinGroup == 0) {
				applyJoinGroup("");
			}
			return true;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.chat_box_btn_add:
				if (Common.getLoginResult(mContext).role == 2) {
					showConfirmDialog(mContext);
				} else if (!checkJoinGroup()) {
					showJoinGroupDialog();
				} else {
					btnAddAction();
				}
				break;
			case R.id.chat_box_btn_info:
				// The voice toggle acts only after the record-audio permission is fully granted.
				// For a role 2 account the toggle is also forced back off.
				PermissionsHelper.showPermissionDialog(getActivity(), new String[] { Permission.RECORD_AUDIO,}, "为了发送语音消息，需要获取录音权限", new OnPermissionCallback() {
					@Override
					public void onGranted(List<String> permissions, boolean all) {
						if (!all) {
							return;
						}
						if (Common.getLoginResult(mContext).role == 2) {
							mToggleBtn.setChecked(false);
							showConfirmDialog(mContext);
						} else if (!checkJoinGroup()) {
							showJoinGroupDialog();
						} else {
							// mIsEmojiClick follows the toggle, so the layout growth caused by
							// switching into voice mode does not bring the add button back.
							if (mToggleBtn.isChecked()) {
								mIsEmojiClick = true;
							} else {
								mIsEmojiClick = false;
							}
							hideEmojiGridView();
							togInfoSelect();
						}
					}
				});
				break;
			case R.id.chat_box_expra_btn_camera:
				// The camera button asks for camera permission, then opens the in-app recorder.
				// Its result comes back under request code 2.
				PermissionsHelper.showPermissionDialog(getActivity(), new String[] { Permission.CAMERA }, "打开相机或者读取相册需要请求相机权限", new OnPermissionCallback() {
					@Override
					public void onGranted(List<String> permissions, boolean all) {
						if (!all) {
							return;
						}
						hideExpra();
						getVideo();
					}
				});
				break;
			case R.id.chat_box_expra_btn_live:
				// The live button requires a bulletin with state code 0. A room that was entered
				// is exited first, and recording starts only after the exit callback reports 0;
				// with no room, recording starts at once.
				if (mBulletin == null || mBulletin.state == null || mBulletin.state.code != 0) {
					return;
				}
				Log.i("++++++++++", "群 ID ：" + mGroupId);
				Log.i("++++++++++", "公告ID ：" + mBulletin.id);
				if (mRoomRepository != null) {
					mRoomRepository.destroy();
					mRoomRepository.exitCall((integer) -> {
						if (integer == 0) {
							mRoomRepository = null;
							RecordingCameraActivity.Companion.toRecording(requireContext(), mBulletin.id);
						}
						return Unit.INSTANCE;
					});
				} else {
					RecordingCameraActivity.Companion.toRecording(requireContext(), mBulletin.id);
				}
				hideExpra();
				break;
			case R.id.chat_box_expra_btn_location:
				btnLocationAction();
				break;
			case R.id.chat_box_expra_btn_picture:
				Log.d("进入相册","");
				PermissionsHelper.showPermissionDialog(getActivity(), new String[] { Permission.CAMERA }, "打开相机或者读取相册需要请求相机权限", new OnPermissionCallback() {
					@Override
					public void onGranted(List<String> permissions, boolean all) {
						if (!all) {
							return;
						}
						btnPhotoAction();
					}
				});
				break;
			case R.id.emotion_btn:
				if (Common.getLoginResult(mContext).role == 2) {
					showConfirmDialog(mContext);
				} else if (!checkJoinGroup()) {
					showJoinGroupDialog();
				} else {
					btnEmojiAction();
				}
				break;
			case R.id.chat_vedio_btn:
				// Picks one video and passes its path to EditVideoActivity under request code 2.
				// From Android 10 the picker path may be a content URI, which is converted to a
				// file path first; older versions use the real path directly. An empty path
				// returns without opening the editor.
				CameraUtils.showVideoDialog(getActivity(), 2, new OnResultCallbackListener<LocalMedia>() {
					@Override
					public void onCancel() {

					}
					@Override
					public void onResult(List<LocalMedia> result) {
						if (result != null && result.size() > 0) {
							LocalMedia localMedia = result.get(0);
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
								if (TextUtils.isEmpty(localMedia.getPath())) {
									return;
								}
								String path = localMedia.getPath();
								if (path.startsWith("content:")) {
									path = UriUtils.uri2File(Uri.parse(path)).getPath();
								}
								Intent intent = new Intent(getActivity(), EditVideoActivity.class);
								intent.putExtra("intent_path", path);
								startActivityForResult(intent, 2);
							} else {
								if (TextUtils.isEmpty(localMedia.getRealPath())) {
									return;
								}
								Intent intent = new Intent(getActivity(), EditVideoActivity.class);
								intent.putExtra("intent_path", localMedia.getRealPath());
								startActivityForResult(intent, 2);
							}
						}
					}
				});
				break;
			case R.id.emotion_send_btn:
				if (!checkJoinGroup()) {
					showJoinGroupDialog();
				} else {
					btnEmojiSendAction();
				}
				break;
			case R.id.welcome_textView:
			case R.id.float_bg:
				// Bulletin tap. It needs clicks enabled, a bulletin with state code 0 and a page
				// url. A bulletin without video opens its detail page, and one with video opens
				// the video in an external player instead.
				if (!mIsClick){
					break;
				}
				if (mBulletin == null || mBulletin.state == null || mBulletin.state.code != 0) {
					return;
				}
				String url = mBulletin.url;
				if (url == null || url.equals("")) {
					return;
				}
				if (mBulletin.video == null || mBulletin.video.equalsIgnoreCase("")) {
					Intent intent = new Intent(mContext, MovingDetailActivity.class);
					intent.putExtra("bulletinid", mBulletin.id);
					intent.putExtra("pageUrl", url);
					intent.putExtra("group_id", mGroupId);
					intent.putExtra("type", 1);
					intent.putExtra("title", mBulletin.title);
					intent.putExtra("picurl", mBulletin.picture);
					intent.putExtra("videourl", mBulletin.video);
					intent.putExtra("commentCount", mBulletin.comment);
					startActivity(intent);
				} else {
					openVideo(mBulletin.video);
				}
				break;
			case R.id.more_arrow:
			// Opens the group's announcement list, titled with the session name, when a valid
			// bulletin exists.
			case R.id.float_more_arrow: {
				if (mBulletin == null || mBulletin.state == null || mBulletin.state.code != 0) {
					return;
				}
				Intent intent = new Intent(mContext, AnnoucementActivity.class);
				intent.putExtra("type", 1);
				intent.putExtra("group_id", mGroupId);
				intent.putExtra("title", mSession.getSessionName());
				mContext.startActivity(intent);
				break;
			}
			case R.id.float_video_icon:
			case R.id.video_icon:
					// Only a non-empty video URL opens an external viewer for MIME type video/mp4.
					if (mBulletin.video != null && !mBulletin.video.equals("")) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
		                intent.setDataAndType(Uri.parse(mBulletin.video), "video/mp4");
		                startActivity(intent);
					}
				break;
			case R.id.float_welcome_textView:
				// Unlike the welcome text, this always opens the detail page, even when the
				// bulletin has a video.
				if (mBulletin == null || mBulletin.state == null || mBulletin.state.code != 0) {
					return;
				}
				String pageUrl = mBulletin.url;
				if (pageUrl == null || pageUrl.equals("")) {
					return;
				}
				Intent intent = new Intent(mContext, MovingDetailActivity.class);
				intent.putExtra("bulletinid", mBulletin.id);
				intent.putExtra("pageUrl", pageUrl);
				intent.putExtra("group_id", mGroupId);
				intent.putExtra("type", 1);
				intent.putExtra("title", mBulletin.title);
				intent.putExtra("picurl", mBulletin.picture);
				intent.putExtra("videourl", mBulletin.video);
				intent.putExtra("commentCount", mBulletin.comment);
				startActivity(intent);
				break;
			default:
				break;
		}

	}

	public void openVideo(String url){
		Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(url), "video/mp4");
        startActivity(intent);
	}

	/**
	 * Emoji send button: closes both panels and the keyboard, restores the add button, then sends
	 * the box text through sendText, which runs the membership check again.
	 */
	private void btnEmojiSendAction() {
		hideExpra();
		hideEmojiGridView();
		mAddBtn.setVisibility(View.VISIBLE);
		mEmotionSendBtn.setVisibility(View.GONE);
		hideSoftKeyboard();
		sendText();
	}

	/**
	 * Opens the in-app recorder. Its result arrives in onActivityResult under request code 2,
	 * where result_data_type chooses between the video path and the photo path.
	 */
	private void getVideo() {
		Log.d("进入相机", "");
		startActivityForResult(new Intent(getActivity(), RecordedActivity.class), 2);
	}

	private void getImageFromCamera() {
		CameraUtils.openVideo(getActivity(), onResultCallbackListener);
	}

	private void getImageFromGallery() {
		CameraUtils.openGallery(getActivity(), onResultCallbackListener);
	}

	/**
	 * Picker result handler used by the camera and gallery helpers. The first item's compressed
	 * path is sent as an image message, and an empty or missing compressed path sends nothing.
	 */
	private OnResultCallbackListener<LocalMedia> onResultCallbackListener = new OnResultCallbackListener<LocalMedia>() {
		@Override
		public void onResult(List<LocalMedia> result) {
			if (result != null && result.size() > 0) {
				mFilePath = result.get(0).getCompressPath();
				if (mFilePath != null && !mFilePath.equals("")) {
					sendFile(2, mFilePath);
				}
			}
		}

		@Override
		public void onCancel() {

		}
	};

	/**
	 * Routes a chosen picture to the rotate screen. Album results always carry an Intent with a
	 * URI. A camera result with an Intent is read the same way; without one, the photo is expected
	 * at the fixed University/header.jpg path on external storage.
	 */
	private void doChoose(boolean fromAlbum, Intent data) {
		if (fromAlbum) {
			originalImage(data);
		} else {
			if (data != null && data.getData() != null) {
				originalImage(data);
			} else {
				String cropImgPath = Environment.getExternalStorageDirectory() + "/University/" + TEMP_FILE_NAME;
				// The extension is cut at the last dot in the whole path, so it is ".jpg" whatever
				// the directory names before the file hold.
				String ext = cropImgPath.substring(cropImgPath.lastIndexOf("."), cropImgPath.length());
				if (FeatureFunction.isPic(ext)) {
					Intent i = new Intent(mContext, RotateImageActivity.class);
					i.putExtra("path", cropImgPath);
					startActivityForResult(i, REQUEST_GET_BITMAP);
				}
			}
		}
	}

	/**
	 * Resolves a picked image URI to a file path. When the extension is a picture type it opens
	 * RotateImageActivity, whose result arrives later as REQUEST_GET_BITMAP and is sent as an
	 * image.
	 */
	private void originalImage(Intent data) {
		Uri uri = null;
		String path = null;
		uri = data.getData();
		// URIs with an authority are resolved through MediaStore; URIs without one use their path
		// directly.
		if (!TextUtils.isEmpty(uri.getAuthority())) {
			ContentResolver cr = getActivity().getContentResolver();
			String[] projection = { MediaStore.Images.Media.DATA };
			// On API levels above 19 the last path segment is used as an id: one with a prefix
			// such as "image:42" is cut after the colon to "42", which becomes the _id in the
			// external images table. If no row matches, path stays empty and nothing opens.
			if (Build.VERSION.SDK_INT > 19) {
				String uriString = uri.getLastPathSegment();
				if (!uriString.matches("\\d+")) {
					uriString = uriString.substring(uriString.indexOf(":") + 1);
				}
				Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, "_id=?",
						new String[] { uriString }, null);
				int columnIndex = cursor.getColumnIndex(projection[0]);
				path = "";
				if (cursor.moveToFirst()) {
					path = cursor.getString(columnIndex);
				}
				cursor.close();
			} else {
				Cursor cursor = cr.query(uri, projection, null, null, null);
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				path = cursor.getString(column_index);
				cursor.close();
			}
			if (TextUtils.isEmpty(path)) {
				return;
			}
			// Takes the extension from the last dot; for example "/sdcard/a.b/c.png" gives ".png".
			String ext = path.substring(path.lastIndexOf("."), path.length());
			if (FeatureFunction.isPic(ext)) {
				Intent i = new Intent(mContext, RotateImageActivity.class);
				i.putExtra("path", path);
				startActivityForResult(i, REQUEST_GET_BITMAP);
			}
		} else {
			Log.d("may", "path=" + uri.getPath());
			path = uri.getPath();
			String ext = path.substring(path.lastIndexOf("."), path.length());
			if (FeatureFunction.isPic(ext)) {
				Intent i = new Intent(mContext, RotateImageActivity.class);
				i.putExtra("path", path);
				startActivityForResult(i, REQUEST_GET_BITMAP);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case REQUEST_GET_URI:
				if (resultCode == Activity.RESULT_OK) {
					doChoose(true, data);
				}
				break;
			case REQUEST_GET_IMAGE_BY_CAMERA:
				if (resultCode == Activity.RESULT_OK) {
					doChoose(false, data);
				}
				break;
			case REQUEST_GET_BITMAP:
				if (resultCode == Activity.RESULT_OK) {
					mFilePath = data.getStringExtra("path");
					if (mFilePath != null && !mFilePath.equals("")) {
						sendFile(2, mFilePath);
					}
				}
				break;
			case RESQUEST_CODE:
				if (data == null) {
					break;
				}
				// -1 is Activity.RESULT_OK. A result without the mapInfo extra shows a failure
				// toast.
				if (-1 == resultCode && data.getExtras() != null) {
					MapInfo mapInfo = (MapInfo) data.getSerializableExtra("mapInfo");
					if (mapInfo == null) {
						Toast.makeText(mContext, Strings.getString(R.string.get_location_failed), Toast.LENGTH_SHORT).show();
						return;
					}
					sendMap(mapInfo);
				}
				break;
			//视频录制
			case 2:
				if (data == null) {
					break;
				} else {
					// result_data_type defaults to 1, the video path, when the extra is absent. A
					// video needs an mp4 extension and at most 40 Mb, which is 41,943,040 bytes; a
					// 50 MB file shows the too-large toast and is not sent.
					int type = data.getIntExtra("result_data_type", 1);
					if (type == 1) {
						String vedioPath = data.getStringExtra("intent_path");
						//判断文件大小是否大于40M，大于则显示toast描述信息，不发送
						String name = vedioPath.substring(vedioPath.lastIndexOf("."), vedioPath.length());
						if (FeatureFunction.isMP4Video(name)) {
							File file = new File(vedioPath);
							if (file.length() > Mb * 40) {
								showToast(Strings.getString(R.string.vedio_too_large));
								return;
							} else {
								sendFile(6, vedioPath);
							}
						} else {
							showToast(Strings.getString(R.string.please_choose_video_mp4));
						}
					} else if (type == 2) {
						String path = data.getStringExtra("intent_path");
						// Type 2 is a photo. It is cropped with free-style cropping into a
						// timestamped JPEG in the app's external cache directory, and the crop
						// result comes back to this fragment under the crop library's request
						// code.
						Uri sourceUri = PictureMimeType.isContent(path) ? Uri.parse(path) : Uri.fromFile(new File(path));
						Uri destinationUri = Uri.fromFile(new File(PathUtils.getExternalAppCachePath(), DateUtils.getCreateFileName("CROP_") + ".jpeg"));
						UCrop.Options options = new UCrop.Options();
						options.setFreeStyleCropEnabled(true);
						UCrop.of(sourceUri, destinationUri)
								.withOptions(options)
								.start(getActivity(), this);
					}
				}
				break;
			case UCrop.REQUEST_CROP:
				if (data == null) {
					break;
				}
				// The cropped file is previewed in a popup that ignores outside touches and does
				// not dismiss itself. Only its send action dismisses it and sends the file as an
				// image.
				Uri uri = UCrop.getOutput(data);
				ConfirmPicturePopup confirmPicturePopup = new ConfirmPicturePopup(getActivity());
				confirmPicturePopup.setSingleSrcView(new ImageView(getActivity()), uri.getPath());
				confirmPicturePopup.setXPopupImageLoader(new SmartGlideImageLoader());
				confirmPicturePopup.setOnSendListener(new ConfirmPicturePopup.OnSendListener() {
					@Override
					public void onSend() {
						confirmPicturePopup.dismiss();
						sendFile(2, uri.getPath());
					}
				});
				new XPopup.Builder(getActivity())
						.dismissOnTouchOutside(false)
						.autoDismiss(false)
						.asCustom(confirmPicturePopup)
						.show();
				break;
			default:
				break;
		}
	}

	/**
	 * Resets the session's unread count, broadcasting an unread update only when the SDK reports a
	 * change, and loads the newest twenty messages with -1 as the starting id. A null result
	 * becomes an empty list, so later code can index and add without null checks.
	 */
	private void initTCMessages() {
		if (TCChatManager.getInstance().resetUnreadCount(mSession.getFromId(), mSession.getChatType())) {
			mContext.sendBroadcast(new Intent("com.talritro.intent.action.ACTION_UPDATE_GROUP_UNREAD_COUNT"));
		}
		messageInfos = TCChatManager.getInstance().getMessageList(-1, mSession.getFromId(), mSession.getChatType(), 20);
		if (messageInfos == null) {
			messageInfos = new ArrayList<TCMessage>();
		}
	}

	/**
	 * Attaches sender details to an outgoing message: identity, fans, job, and isadmin, which is
	 * "1" when the login uid equals mAdminId ignoring case and "0" otherwise. Seat and stand come
	 * from static state on GroupActivity and depend on isSetStand: seat is added only when it is
	 * false, stand only when it is true.
	 */
	private void addExendMap(TCMessage message){
		HashMap fromExendMap = new HashMap<>();
		fromExendMap.put("identity",""+ Common.getLoginResult(mContext).identity);
		fromExendMap.put("fans",Common.getLoginResult(mContext).fans);
		fromExendMap.put("isadmin",Common.getLoginResult(mContext).uid.equalsIgnoreCase(mAdminId) ? "1" : "0");
		if(GroupActivity.mSeatNums != null){
			if(!TextUtils.isEmpty(GroupActivity.mSeatNums.seat) && !GroupActivity.isSetStand){
				if(GroupActivity.mSeatNums.seat.contains(",")){
					GroupActivity.mSeatNums.seat.split(",");
				}
				try {
					// StringUtils.getSeat turns the seat string into a row and column pair,
					// formatted with the row and column labels. Any exception shows a format toast
					// and leaves seatnum out.
					String[] list = StringUtils.getSeat(GroupActivity.mSeatNums.seat);
					fromExendMap.put("seatnum",list[0]+Strings.getString(R.string.row)+list[1]+Strings.getString(R.string.colomn));	
				} catch (Exception e) {
					ToastUtils.showShort("座位号格式错误");
				}
			}
		}
		if(GroupActivity.mStationNums != null){
			if(!TextUtils.isEmpty(GroupActivity.mStationNums.stand) && GroupActivity.isSetStand){
				if(GroupActivity.mStationNums.stand.contains(",")){
					GroupActivity.mStationNums.stand.split(",");
				}
				fromExendMap.put("standnum",""+GroupActivity.mStationNums.stand);
			}
		}
		fromExendMap.put("job",Common.getLoginResult(mContext).job);
		message.setFromExtendMap(fromExendMap);
	}
	
	/**
	 * Builds and sends a text message from the input box. Blank content (only spaces, tabs, line
	 * breaks or form feeds) and content over 5000 characters are dropped without clearing the box;
	 * accepted text clears the box before the message is built.
	 */
	private void sendText() {
		if (!checkJoinGroup()){
			showJoinGroupDialog();
			return;
		}
		String content = mContentEdit.getText().toString();
		if (content == null || content.trim().replaceAll("\r", "").replaceAll("\t", "").replaceAll("\n", "").replaceAll("\f", "").equals("")){
			return;
		}
		if (content.length() > 5000) {
			return;
		}
		mContentEdit.setText("");
		TCMessage message = new TCMessage();
		// The random tag ties SDK callbacks, broadcasts and list updates back to this list entry.
		message.setMessageTag(UUID.randomUUID().toString());
		message.setToId(mSession.getFromId());
		message.setToName(mSession.getSessionName());
		message.setToHead(mSession.getSessionHead());
		message.setFromId(Common.getLoginResult(mContext).uid);
		// For role 1 the sender name gets the followed nickname and a fans suffix appended.
		if (Common.getLoginResult(mContext).role == 1) {
			message.setFromName( Common.getLoginResult(mContext).nickName + " " +Common.getNickName() + Strings.getString(R.string.someones_fans));
		} else {
			message.setFromName( Common.getLoginResult(mContext).nickName);
		}
		message.setFromHead(Common.getLoginResult(mContext).mSmallHead);
		addExendMap(message);
		message.setChatType(mSession.getChatType());
		message.setMessageType(1);
		message.setSendTime(System.currentTimeMillis());
		TextMessageBody textBody = new TextMessageBody(content);
		message.addBody(textBody);
		// Adds the message to the list at once, then hands it to the SDK.
		sendBroad2Save(message);
	}

	/**
	 * Builds a location message (type 4) from the picked MapInfo, parsing its latitude and
	 * longitude strings as doubles.
	 */
	private void sendMap(MapInfo mapInfo) {
		TCMessage message = new TCMessage();
		message.setMessageTag(UUID.randomUUID().toString());
		message.setToId(mSession.getFromId());
		message.setToName(mSession.getSessionName());
		message.setToHead(mSession.getSessionHead());
		message.setFromId(Common.getLoginResult(mContext).uid);
		message.setFromName( Common.getLoginResult(mContext).nickName);
		message.setFromHead(Common.getLoginResult(mContext).mSmallHead);
		addExendMap(message);
		message.setChatType(mSession.getChatType());
		message.setMessageType(4);
		message.setSendTime(System.currentTimeMillis());
		LocationMessageBody body = new LocationMessageBody(Double.parseDouble(mapInfo.getLat()),
				Double.parseDouble(mapInfo.getLon()), mapInfo.getAddr());
		message.addBody(body);
		sendBroad2Save(message);
	}

	/**
	 * Builds a message whose body depends on messageType: 3 voice, 2 image, 9 generic file, 6
	 * video. Content URIs are converted to file paths first. The message shows in the list at
	 * once, and every type except 9 is sent once the storage permission group is granted.
	 */
	private void sendFile(int messageType, String filepath) {
		if (filepath.startsWith("content:")) {
			filepath = UriUtils.uri2File(Uri.parse(filepath)).getPath();
		}
		Log.d("发送文件", filepath + "||文件是否存在" + FileUtils.isFileExists(filepath));
		TCMessage message = new TCMessage();
		message.setMessageTag(UUID.randomUUID().toString());
		message.setToId(mSession.getFromId());
		message.setToName(mSession.getSessionName());
		message.setToHead(mSession.getSessionHead());
		message.setFromId(Common.getLoginResult(mContext).uid);
		message.setFromName( Common.getLoginResult(mContext).nickName);
		message.setFromHead(Common.getLoginResult(mContext).mSmallHead);
		addExendMap(message);
		message.setChatType(mSession.getChatType());
		message.setMessageType(messageType);
		message.setSendTime(System.currentTimeMillis());
		if (messageType == 3) {
			// Voice duration here comes from the ReaderImpl recorder, cast to int.
			VoiceMessageBody voiceBody = new VoiceMessageBody(filepath,(int) mReaderImpl.getReaderTime());
			message.addBody(voiceBody);
		} else if (messageType == 2) {
			ImageMessageBody imageMessageBody = new ImageMessageBody(filepath);
			message.addBody(imageMessageBody);
		} else if (messageType == 9) {
			FileMessageBody fileMessageBody = new FileMessageBody(filepath);
			message.addBody(fileMessageBody);
		} else if (messageType == 6) {
			// For video, the first available frame becomes the thumbnail, saved under the file
			// name up to its first dot plus .jpg; for example "clip.v2.mp4" gives "clip.jpg".
			// Duration metadata is in milliseconds and is truncated to seconds, so 12500 becomes
			// 12.
			File file = new File(filepath);
			//创建MediaMetadataRetriever对象
			MediaMetadataRetriever mmr = new MediaMetadataRetriever();
			//datasource可用于本地文件路径、URL、data URI等
			mmr.setDataSource(filepath);
			Bitmap bitmap = mmr.getFrameAtTime();
			String fileName = file.getName();
			int end = fileName.indexOf(".");
			String newFileName = fileName.substring(0, end) + ".jpg";
			String videoThumbUrl = FeatureFunction.saveTempBitmap(bitmap,newFileName);
			String time = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			try {
				mmr.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
			int duration = time == null ? 0 : Integer.valueOf(time) / 1000;
			VideoMessageBody videoMessageBody = new VideoMessageBody(filepath, duration, videoThumbUrl);
			message.addBody(videoMessageBody);
		}
		addTCMessage(message);
		if (messageType != 9) {
			XXPermissions.with(getActivity())
					.permission(Permission.Group.STORAGE)
					.request(new OnPermissionCallback() {
						@Override
						public void onGranted(List<String> permissions, boolean all) {
							sendFilePath(message, 0);
						}
					});
		}
	}

	/**
	 * Built like sendFile, but the duration comes from the caller (the press-to-talk recorder) and
	 * sending needs no permission request. For type 6 the duration argument is replaced by the
	 * video's own length.
	 */
	private void sendVoice(int messageType, String filepath, int duration) {
		TCMessage message = new TCMessage();
		message.setMessageTag(UUID.randomUUID().toString());
		message.setToId(mSession.getFromId());
		message.setToName(mSession.getSessionName());
		message.setToHead(mSession.getSessionHead());
		message.setFromId(Common.getLoginResult(mContext).uid);
		message.setFromName( Common.getLoginResult(mContext).nickName);
		message.setFromHead(Common.getLoginResult(mContext).mSmallHead);
		addExendMap(message);
		message.setChatType(mSession.getChatType());
		message.setMessageType(messageType);
		message.setSendTime(System.currentTimeMillis());
		if (messageType == 3) {
			VoiceMessageBody voiceBody = new VoiceMessageBody(filepath, duration);
			message.addBody(voiceBody);
		} else if (messageType == 2) {
			ImageMessageBody imageMessageBody = new ImageMessageBody(filepath);
			message.addBody(imageMessageBody);
		} else if (messageType == 9) {
			FileMessageBody fileMessageBody = new FileMessageBody(filepath);
			message.addBody(fileMessageBody);
		} else if (messageType == 6) {
			File file = new File(filepath);
			//创建MediaMetadataRetriever对象
			MediaMetadataRetriever mmr = new MediaMetadataRetriever();
			//datasource可用于本地文件路径、URL、data URI等
			mmr.setDataSource(filepath);
			Bitmap bitmap = mmr.getFrameAtTime();
			String fileName = file.getName();
			int end = fileName.indexOf(".");
			String newFileName = fileName.substring(0, end) + ".jpg";
			String videoThumbUrl = FeatureFunction.saveTempBitmap(bitmap,newFileName);
			String time = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			try {
				mmr.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
			duration = time == null ? 0 : Integer.valueOf(time) / 1000;
			VideoMessageBody videoMessageBody = new VideoMessageBody(filepath, duration, videoThumbUrl);
			message.addBody(videoMessageBody);
		}
		addTCMessage(message);
		if (messageType != 9) {
			sendFilePath(message, 0);
		}
	}

	/**
	 * Single path for sending file messages. isResendMessage travels through to the handler
	 * messages as arg1.
	 */
	private void sendFilePath(TCMessage message, int isResendMessage) {
		sendMessage(message, isResendMessage);
	}

	/**
	 * Resends a file message. An exception thrown while starting the send shows the resend-failed
	 * toast.
	 */
	private void resendFile(TCMessage message) {
		try {
			sendFilePath(message, 1);
		} catch (Exception e) {
			showToast(Strings.getString(R.string.resend_failed));
		}
	}

	/**
	 * Downloads a voice message's audio into the app's audio folder under a name generated from
	 * its URL. It skips when no SD card is available or the same URL is already downloading. The
	 * URL stays in downVoiceList until either callback fires, so a failed download can be tried
	 * again, and flag 1 starts playback on success. The method is synchronized, so one thread at a
	 * time does the check-and-add on downVoiceList.
	 */
	private synchronized void downVoice(final TCMessage msg, final int flag) {

		if (!FeatureFunction.checkSDCard()) {
			return;
		}
		if (downVoiceList.contains(msg.getVoiceMessageBody().getVoiceUrl())) {
			return;
		}
		downVoiceList.add(msg.getVoiceMessageBody().getVoiceUrl());
		File file = ReaderImpl.getAudioPath(mContext);
		String fileName = FeatureFunction.generator(msg.getVoiceMessageBody().getVoiceUrl());
		File mFile = new File(file, fileName);
		String filePath = mFile.getAbsolutePath();
		HttpGet httpGet = new HttpGet(msg.getVoiceMessageBody().getVoiceUrl());
		DefaultHttpClient httpClient = (DefaultHttpClient) Utility.getNewHttpClient(30000L);
		HttpContext httpContext = new SyncBasicHttpContext(new BasicHttpContext());
		VoiceTask<File> downloadTask = new VoiceTask<File>(httpClient, httpContext, new AjaxCallBack<File>() {
			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				showToast(Strings.getString(R.string.download_voice_error) + strMsg);
				if (downVoiceList.contains(msg.getVoiceMessageBody().getVoiceUrl())) {
					downVoiceList.remove(msg.getVoiceMessageBody().getVoiceUrl());
				}

			}

			@Override
			public void onSuccess(File t) {
				super.onSuccess(t);
				downVoiceSuccess(msg, flag);
				if (downVoiceList.contains(msg.getVoiceMessageBody().getVoiceUrl())) {
					downVoiceList.remove(msg.getVoiceMessageBody().getVoiceUrl());
				}
			}
		});
		// A pool of up to five threads named "FinalHttp #1", "#2" and so on, one priority step
		// below normal. A new pool is built on each call and shut down once its task is queued.
		ExecutorService FINAL_HTTP_EXECUTOR = Executors
				.newFixedThreadPool(5, new ThreadFactory() {
					private final AtomicInteger mCount = new AtomicInteger(1);

					@Override
					public Thread newThread(Runnable r) {
						Thread t = new Thread(r, "FinalHttp #" + mCount.getAndIncrement());
						t.setPriority(Thread.NORM_PRIORITY - 1);
						return t;
					}
				});
		downloadTask.executeOnExecutor(FINAL_HTTP_EXECUTOR, httpGet, filePath);
		FINAL_HTTP_EXECUTOR.shutdown();
	}

	/**
	 * Plays the downloaded voice only if the player's current tag still matches. A download that
	 * finishes after the user has tapped another voice therefore does not interrupt it.
	 */
	private void downVoiceSuccess(TCMessage msg, int flag) {
		if (flag == 1 && mPlayListener.getMessageTag().equals(msg.getMessageTag())) {
			mPlayListener.play(msg);
		}
	}

	/**
	 * Deletes the file if present. It is used for local video thumbnails and for cache keys
	 * treated as paths in onDestroy.
	 */
	private void deleteImgFile(String path) {
		File file = new File(path);
		if(file.exists()){
			file.delete();
		}
	}
	
	/**
	 * 切换语音与文字编辑
	 * 
	 */
	private void togInfoSelect() {
		// A checked toggle shows the hold-to-talk button and hides the text box and the add, emoji
		// and emoji-send buttons. An unchecked toggle restores the text box and the add and emoji
		// buttons. The extras panel is closed first and the keyboard is hidden either way.
		hideExpra();
		if (mToggleBtn.isChecked()) {
			mContentEdit.setVisibility(View.GONE);
			mVoiceSendBtn.setVisibility(View.VISIBLE);
			mAddBtn.setVisibility(View.GONE);
			mEmotionBtn.setVisibility(View.GONE);
			mEmotionSendBtn.setVisibility(View.GONE);
			hideSoftKeyboard(mToggleBtn);
		} else {
			mContentEdit.setVisibility(View.VISIBLE);
			mVoiceSendBtn.setVisibility(View.GONE);
			hideSoftKeyboard(mToggleBtn);
			mAddBtn.setVisibility(View.VISIBLE);
			mEmotionBtn.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Resends a failed message. Text is sent again directly. File types have their upload progress
	 * reset to 0 before resending, so the row does not keep showing the old progress. Other types,
	 * location included, are ignored.
	 */
	private void btnResendAction(TCMessage msg) {
		if (msg != null) {
			switch (msg.getMessageType()) {
				case 1:
					sendMessage(msg, 1);
					break;
				case 3:
				case 2:
				case 9:
				case 6:
					if (msg.getFileMessageBody() != null) {
						msg.getFileMessageBody().setUploadProgress(0);
						mAdapter.notifyDataSetChanged();
					}
					resendFile(msg);
					break;
				default:
					break;
			}
		}
	}

	private void btnEmojiAction() {
		showEmojiGridView();
	}

	private void btnCameraAction() {
		getImageFromCamera();
		hideExpra();
	}

	private void btnPhotoAction() {
		getImageFromGallery();
		hideExpra();
	}

	/**
	 * The location picker's result comes back under RESQUEST_CODE as a MapInfo.
	 */
	private void btnLocationAction() {
		hideExpra();
		Intent intent = new Intent(mContext, LocationActivity.class);
		startActivityForResult(intent, RESQUEST_CODE);
	}
	
	/**
	 * Toggles the extras panel. Opening it closes the emoji grid first, so only one panel is
	 * visible.
	 */
	private void btnAddAction() {
		if (mChatExpraLayout.getVisibility() == View.VISIBLE){
			hideExpra();
		}
		else{
			if (mEmotionLayout.getVisibility() == View.VISIBLE){
				hideEmojiGridView();
			}
			showExpra();
		}
	}

	/**
	 * Shows the extras panel. The live entry is visible only when a bulletin is loaded and the
	 * current uid equals its room_uid, and it keeps its earlier visibility if no bulletin has
	 * arrived yet.
	 */
	private void showExpra() {
		hideSoftKeyboard();
		mChatExpraLayout.setVisibility(View.VISIBLE);
		if (mBulletin == null) {
			return;
		}
		String uid = Common.getUid(requireContext());
		int uid2 = Integer.parseInt(uid);
		if (mBulletin.room_uid == uid2) {
			mLiveLayout.setVisibility(View.VISIBLE);
		} else {
			mLiveLayout.setVisibility(View.GONE);
		}

	}

	private void hideExpra() {
		mChatExpraLayout.setVisibility(View.GONE);
	}

	/**
	 * Shared last step of sendText and sendMap: the message goes into the list first, then is sent
	 * with isResendMessage 0.
	 */
	private void sendBroad2Save(TCMessage message) {
		addTCMessage(message);
		sendMessage(message, 0);

	}

	/**
	 * Sends through the chat SDK and relays the results to mHandler. Error code 3 is handled as
	 * removal from the group: the group and session are deleted locally, an unread update is
	 * broadcast and the kicked-out dialog is shown. Other errors become SEND_FAILED and success
	 * becomes SEND_SUCCESS; both carry the SDK's message object, so modifyMessageState can copy
	 * its state by tag.
	 */
	private void sendMessage(final TCMessage msg, final int isResendMessage){
		TCChatManager.getInstance().sendMessage(msg, new TCMessageListener() {

			@Override
			public void doComplete() {

			}

			@Override
			public void onError(TCError e) {
			}

			@Override
			public void onError(TCMessage obj, TCError e) {
				if (e.errorCode == 3) {
					TCChatManager.getInstance().deleteGroupFromTable(mSession.getFromId(), mSession.getChatType());
					TCChatManager.getInstance().deleteSession(mSession.getFromId(), mSession.getChatType());
					mContext.sendBroadcast(new Intent("com.talritro.intent.action.ACTION_UPDATE_GROUP_UNREAD_COUNT"));
					mHandler.sendEmptyMessage(SHOW_KICK_OUT_DIALOG);
				} else {
					Message message = new Message();
					message.what = SEND_FAILED;
					message.arg1 = isResendMessage;
					message.obj = obj;
					mHandler.sendMessage(message);
				}
			}

			@Override
			public void onProgress(int progress) {
				// Upload progress is stored only for generic file messages (type 9), and each
				// update triggers a redraw.
				if (msg.getMessageType() == 9) {
					msg.getFileMessageBody().setUploadProgress(progress);
					mHandler.sendEmptyMessage(UPDATE_PROGRESS);
				}

			}

			@Override
			public void doComplete(TCMessage obj) {
				mContext.sendBroadcast(new Intent("com.talritro.intent.action.ACTION_UPDATE_GROUP_UNREAD_COUNT"));
				Message message = new Message();
				message.what = SEND_SUCCESS;
				message.arg1 = isResendMessage;
				message.obj = obj;
				mHandler.sendMessage(message);

			}

		});
	}

	/**
	 * Sets send state 2 and appends the message unless an entry with the same tag is already
	 * listed. It then redraws, scrolls to the newest row and registers the session with the SDK.
	 * The tag check keeps a message that is already in the list from appearing twice.
	 */
	private void addTCMessage(TCMessage message) {
		message.setSendState(2);
		if (messageInfos.size() != 0) {
			boolean sameMsg = false;
			for (int i = 0; i < messageInfos.size(); i++) {
				if (messageInfos.get(i).getMessageTag().equals(message.getMessageTag())) {
					sameMsg = true;
					break;
				}
			}
			if (!sameMsg) {
				messageInfos.add(message);
			}
		} else {
			messageInfos.add(message);
		}
		mAdapter.notifyDataSetInvalidated();
		if (messageInfos != null && messageInfos.size() != 0) {
			mListView.setSelection(messageInfos.size() - 1);
		}
		TCChatManager.getInstance().addSession(message);
	}

	/**
	 * Forwards touches on the hold-to-talk button to voiceRecorderView, which records while the
	 * button is pressed. On completion, an existing file is sent as a voice message with the
	 * length the recorder reports.
	 */
	class OnVoice implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return voiceRecorderView.onPressToSpeakBtnTouch(v, event, new VoiceRecorderView.EaseVoiceRecorderCallback() {

				@Override
				public void onVoiceRecordComplete(String voiceFilePath, int voiceTimeLength) {
					Log.e("voiceFilePath=", voiceFilePath + "  time = " + voiceTimeLength);
					File file = new File(voiceFilePath);
					if (file != null && file.exists()) {
						sendVoice(3, voiceFilePath, voiceTimeLength);
					} else {
						Toast.makeText(mContext, Strings.getString(R.string.file_not_exist), Toast.LENGTH_SHORT).show();
					}
				}
			});
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		mVoiceSendBtn.setBackgroundResource(R.drawable.send_voice_btn_n);
		if (!mReaderImpl.mIsStop) {
			mReaderImpl.cancelDg();
		}
		else{
			mReaderImpl.mIsStop = false;
		}
		videoPlayer.pause();
	}

	@Override
	public void onResume() {
		super.onResume();
		videoPlayer.resume();
	}

	@Override
	public void onDestroyView() {
		Log.e("ChatFragment", "onDestroyView");
		super.onDestroyView();
		videoPlayer.release();
		if (mReaderImpl != null) {
			mReaderImpl.unregisterRecordReceiver();
		}
	}

	@Override
	public void onDestroy() {
		if (mIsRegisterReceiver) {
			unregisterReceiver();
		}
		EventBus.getDefault().unregister(this);
		exitRoom();
		mContext.sendBroadcast(new Intent("com.talritro.intent.action.ACTION_UPDATE_GROUP_UNREAD_COUNT"));
		if (mPlayListener != null) {
			mPlayListener.stop();
		}
		if (messageInfos != null) {
			for (int i = 0; i < messageInfos.size(); i++) {
				if (!TextUtils.isEmpty(messageInfos.get(i).getFromHead())) {
					ImageView delImageView = (ImageView) mListView.findViewWithTag(messageInfos.get(i).getFromHead());
					if (delImageView != null) {
						delImageView.setImageBitmap(null);
						delImageView.setImageResource(R.drawable.chat_default_header);
					}
				}
				if (messageInfos.get(i).getMessageType() == 2) {
					ImageView delImageView = (ImageView) mListView.findViewWithTag(messageInfos.get(i)
							.getImageMessageBody().getImageUrlS());
					if (delImageView != null) {
						delImageView.setImageBitmap(null);
						delImageView.setVisibility(View.GONE);
					}
					if (!messageInfos.get(i).getImageMessageBody().getImageUrlS().startsWith("http://")
							&& messageInfos.get(i).getSendState() != 1) {
						if (mAdapter != null) {
							mAdapter.getBitmapCache().remove(messageInfos.get(i).getImageMessageBody().getImageUrlS());
						}
					}
				}
			}
		}
		Set<String> keys = mAdapter.getBitmapCache().keySet();
		if (keys != null && !keys.isEmpty()) {
			for (String key : keys) {
				deleteImgFile(key);
			}
		}
		if (mAdapter != null) {
			FeatureFunction.freeBitmap(mAdapter.getImageLoader().getImageBuffer());
			freeBitmap(mAdapter.getBitmapCache());
		}
		System.gc();
		super.onDestroy();
	}

	/**
	 * Recycles each live bitmap behind the soft references and empties the map. Entries the
	 * garbage collector has already cleared are skipped.
	 */
	private void freeBitmap(HashMap<String, SoftReference<Bitmap>> map) {
		if (map != null && !map.isEmpty()) {
			for (SoftReference<Bitmap> r : map.values()) {
				if (r.get() != null && !r.get().isRecycled()) {
					r.get().recycle();
				}
			}
			map.clear();
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case SEND_SUCCESS:
					// Success and failure are merged the same way, so the state the SDK set on the
					// returned object decides how the row looks.
					TCMessage message = (TCMessage) msg.obj;
					int isResend = msg.arg1;
					modifyMessageState(message);
					break;
				case SEND_FAILED:
					message = (TCMessage) msg.obj;
					modifyMessageState(message);
					break;
				case UPDATE_PROGRESS:
					mAdapter.notifyDataSetChanged();
					break;
				case GET_VOLUME_SUCCESS:
					mVolumes = (UserList) msg.obj;
					mAdapter.setVolumeData(mVolumes);
					break;
				// Nearby user ids are posted on EventBus and stored in LocationUserId, and every
				// adapter message from one of those senders is flagged as nearby.
				case LOCATION_SUCCESS:
					LocationResult result = (LocationResult) msg.obj;
					if (result != null){
						List<String> mUid = result.mUid;
						if (mUid != null && mUid.size() > 0){
							EventBus.getDefault().post(new LocationUserData(mUid));

							LocationUserId.setList(mUid);
							if (mAdapter != null && mAdapter.mData != null && mAdapter.mData.size() > 0){
								for (TCMessage mData : mAdapter.mData) {
									if (mUid.contains(mData.getFromId())){
										mData.setNearby(true);
									}
								}
								mAdapter.notifyDataSetChanged();
							}
						}
					}
					break;
				// SMALLER, or any value other than BIGGER, scrolls to the newest message so it
				// stays above the keyboard or panel.
				case MSG_RESIZE:
					if (msg.arg1 != BIGGER) {
						if (messageInfos == null || messageInfos.size() == 0) {
							break;
						}
						mListView.setSelection(messageInfos.size() - 1);
					}
					break;
				case SHOW_KICK_OUT_DIALOG:
					showDestoryDialog(1, false);
					break;
				// Bulletin result. Only a bulletin with state code 0 and a non-zero id changes the
				// header, and only while the fragment is still attached. room_uid 0 means a plain
				// bulletin: any live room is left, and the header shows the picture, or the default
				// background with a looping video when there is one. Any other room_uid hides the
				// bulletin header and enters the live room through joinRoom.
				case 11120:
					mBulletin = (ChildBulletin) msg.obj;
					if (mBulletin == null || mBulletin.state == null || mBulletin.state.code != 0 || !isAdded()) {
						return;
					}
					if (mBulletin.id != 0) {
						Log.i("+++++++++++","讨论的拍摄用户 ："+mBulletin.room_uid);
						Log.i("+++++++++++","后台获取房间号 ："+mBulletin.id);
						Log.i("+++++++++++","本地用户 ："+Common.getUid(requireContext()));
						if (mBulletin.room_uid == 0){
							// A header tap opens this large picture URL when the bulletin has no
							// video.
							String url = mBulletin.picturelarge;
							mStartLiveLayout.setVisibility(View.GONE);
							liveNoDataIv.setVisibility(View.GONE);
							exitRoom();

							if (mBulletin.picture != null && !mBulletin.picture.equals("")) {
								if(mBulletin.video != null && !mBulletin.video.equals("")){
									mFloatBg.setBackgroundResource(R.drawable.default_announcement_picture);
									mTopBgLayout.setBackgroundResource(R.drawable.default_announcement_picture);
								} else {
									// A picture without video is loaded into the floating
									// background; with a video, the default background stays
									// behind the player.
									mImageLoader.getBitmap(mContext, mFloatBg, null, mBulletin.picture, 0, false, false);
								}
								if (mAdapter != null) {
									mAdapter.setPicUrl(mBulletin.picture);
								}

							} else {
								mFloatBg.setBackgroundResource(R.drawable.default_announcement_picture);
								mTopBgLayout.setBackgroundResource(R.drawable.default_announcement_picture);
							}
							if(mBulletin.video != null && !mBulletin.video.equals("")){
								mVideoIcon.setVisibility(View.GONE);
								mFloatVideoIcon.setVisibility(View.GONE);
								videoPlayer.setVisibility(View.VISIBLE);
								playVideo(mBulletin);
							} else {
								mVideoIcon.setVisibility(View.GONE);
								mFloatVideoIcon.setVisibility(View.GONE);
								videoPlayer.setVisibility(View.GONE);
							}

							mTopBgLayout.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if (mBulletin.video != null && !mBulletin.video.equals("")) {
										Intent intent = new Intent(Intent.ACTION_VIEW);
										intent.setDataAndType(Uri.parse(mBulletin.video), "video/mp4");
										startActivity(intent);
									} else if (url != null && !url.equals("")) {
										Intent intent = new Intent(mContext, ShowImageActivity.class);
										intent.putExtra("imageurl", url);
										mContext.startActivity(intent);
									}
								}
							});
							mMoreAdsBtn.setText(Strings.getString(R.string.more_arrow));
							mWelcomeTextView.setText(mBulletin.title);
							mFloatAdsBtn.setText(Strings.getString(R.string.more_arrow));
							mFloatWelcomeTextView.setText(mBulletin.title);
							mTopBgLayout.setVisibility(View.VISIBLE);
							mFloatBg.setVisibility(View.VISIBLE);
						} else {
							// In live mode the header text is set only when group data was passed
							// in.
							if (mGroup == null) {
								return;
							}
							mFloatAdsBtn.setText(Strings.getString(R.string.more_arrow));
							mFloatWelcomeTextView.setText(mBulletin.title);

							mVideoIcon.setVisibility(View.GONE);
							mFloatVideoIcon.setVisibility(View.GONE);
							mFloatBg.setVisibility(View.GONE);
							mTopBgLayout.setVisibility(View.GONE);
							videoPlayer.setVisibility(View.GONE);

							joinRoom();
						}

					}
					break;
				case INIT_COMPONENT:
					baseHideProgressDialog();
					break;
				default:
					break;
			}

		}
	};

	private void registerReceiver() {
		// Registers chatReceiver for every chat action plus the comment and seat updates. It is
		// not exported, so only broadcasts from this app reach it.
		if (!mIsRegisterReceiver) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(ACTION_NOTIFY_CHAT_MESSAGE);
			filter.addAction(ACTION_NOTIFY_CHAT_MESSAGE_LIST);
			filter.addAction(ACTION_NOTIFY_ZAN_MESSAGE);
			filter.addAction(DESTORY_ACTION);
			filter.addAction(ACTION_DESTORY_GROUP_CHAT);
			filter.addAction(ACTION_DESTORY_TEMP_CHAT);
			filter.addAction(ACTION_READ_VOICE_STATE);
			filter.addAction(ACTION_RECORD_AUTH);
			filter.addAction(ACTION_CLEAR_RECORD);
			filter.addAction(ACTION_UPDATE_TEMP_CHAT_NAME);
			filter.addAction(ACTION_SEND_FILE_COMPLETE);
			filter.addAction(ACTION_SEND_FILE_FAILED);
			filter.addAction(ACTION_UPDATE_FILE_PROGRESS);
			filter.addAction(ACTION_REFRESH_LAYOUT);
			filter.addAction(ACTION_REFRESH_NEWS);
			filter.addAction(ACTION_REFRESH_REPLACE);
			filter.addAction(ACTION_JOINED_GROUP_SUCCESS);
			filter.addAction("com.talritro.intent.action.ACTION_UPDAT_LIST_COMMENT");
			filter.addAction("com.talritro.fragment.intent.action.ACTION_UPDATE_SEAT");
			mContext.registerReceiver(chatReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
			mIsRegisterReceiver = true;

		}
	}

	/**
	 * Paired with registerReceiver and called from onDestroy only when registration happened. It
	 * also unregisters the recorder's receiver.
	 */
	private void unregisterReceiver() {
		mContext.unregisterReceiver(chatReceiver);
		mReaderImpl.unregisterRecordReceiver();
	}

	/**
	 * Cancels the notification whose id is the hash code of the session's from-id, so it matches
	 * only notifications posted under that same id.
	 */
	void clearNotification() {
		NotificationManager notificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		if (notificationManager != null && mSession != null) {
			notificationManager.cancel(mSession.getFromId().hashCode());
		}
	}

	/**
	 * Receives chat and group broadcasts while the fragment exists and routes them by action.
	 * Updates for sent messages are forwarded to mHandler as SEND_SUCCESS or SEND_FAILED.
	 */
	private BroadcastReceiver chatReceiver = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String extraKey = "id";
			if (ACTION_NOTIFY_CHAT_MESSAGE.equals(action)) {
				TCMessage message = (TCMessage) intent.getSerializableExtra(EXTRAS_MESSAGE);
				// && binds tighter than ||, so a message matches when it is chat type 100 from
				// this session's id, or addressed to this session's id with the same chat type.
				// Matched messages are marked read in the SDK before they are shown.
				if (message.getChatType() == 100
						&& message.getFromId().equals(mSession.getFromId())
						|| (message.getToId().equals(mSession.getFromId()) && message.getChatType() == mSession
						.getChatType())) {
					// 修改读取状态
					message.setReadState(1);
					TCChatManager.getInstance().updateMessageReadState(message);
					notifyMessage(message);
				}
			} else if (ACTION_NOTIFY_CHAT_MESSAGE_LIST.equals(action)) {
				// Batch form: only matching messages are marked read and appended. An empty batch
				// is still passed on and adds nothing.
				ArrayList<TCMessage> messages = (ArrayList<TCMessage>) intent.getSerializableExtra(EXTRAS_MESSAGE);
				ArrayList<TCMessage> temps = new ArrayList<TCMessage>();
				for (TCMessage message : messages) {
					if (message.getChatType() == 100
							&& message.getFromId().equals(mSession.getFromId())
							|| (message.getToId().equals(mSession.getFromId()) && message.getChatType() == mSession
							.getChatType())) {
						// 修改读取状态
						message.setReadState(1);
						TCChatManager.getInstance().updateMessageReadState(message);
						temps.add(message);
					}
				}
				notifyMessage(temps);
			} else if (ACTION_NOTIFY_ZAN_MESSAGE.equals(action)) {
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
			} else if (action.equals(DESTORY_ACTION)) {
				// Any of the three destroy actions closes the host activity.
				getActivity().finish();
			} else if (action.equals(ACTION_DESTORY_GROUP_CHAT)) {
				getActivity().finish();
			} else if (action.equals(ACTION_DESTORY_TEMP_CHAT)) {
				getActivity().finish();
			} else if (ACTION_READ_VOICE_STATE.equals(action)) {
				TCMessage message = (TCMessage) intent.getSerializableExtra(EXTRAS_MESSAGE);
				TCChatManager.getInstance().updateMessageVoiceReadState(message);
				changeVoiceState(message);
			} else if (action.equals(ACTION_RECORD_AUTH)) {
				showToast(Strings.getString(R.string.record_auth_control));
			} else if (action.equals(ACTION_CLEAR_RECORD)) {
				// Clear-record applies only when both the id and the chat type match this session.
				// messageInfos is then replaced by a fresh first page and given to the adapter
				// with setData, because the field now refers to a new list.
				String id = intent.getStringExtra(extraKey);
				int chatType = intent.getIntExtra("chatType", 0);
				if (TextUtils.isEmpty(id) || !id.equals(mSession.getFromId()) || chatType != mSession.getChatType()) {
					return;
				}
				messageInfos = TCChatManager.getInstance().getMessageList(-1, mSession.getFromId(),
						mSession.getChatType(), 20);
				if (messageInfos == null) {
					messageInfos = new ArrayList<TCMessage>();
				}
				if (mAdapter != null) {
					mAdapter.setData(messageInfos);
					mAdapter.notifyDataSetChanged();
				}
			} else if (action.equals(ACTION_UPDATE_TEMP_CHAT_NAME)) {
				String id = intent.getStringExtra(extraKey);
				int chatType = intent.getIntExtra("chatType", 0);
				String name = intent.getStringExtra("name");
				String headUrl = intent.getStringExtra("head");
				if (TextUtils.isEmpty(id) || !id.equals(mSession.getFromId()) || chatType != mSession.getChatType()) {
					return;
				}
				// Renames the session in memory. The head URL is replaced only when a non-empty
				// one arrives.
				mSession.setSessionName(name);
				if (!TextUtils.isEmpty(headUrl)) {
					mSession.setSessionHead(headUrl);
				}
			} else if (action.equals(ACTION_SEND_FILE_COMPLETE)) {
				// Upload results from elsewhere become the same handler messages as direct SDK
				// callbacks, with arg1 left at 0.
				TCMessage message = (TCMessage) intent.getSerializableExtra("message");
				mContext.sendBroadcast(new Intent("com.talritro.intent.action.ACTION_UPDATE_GROUP_UNREAD_COUNT"));
				Message msg = new Message();
				msg.what = SEND_SUCCESS;
				msg.obj = message;
				mHandler.sendMessage(msg);
			} else if (action.equals(ACTION_SEND_FILE_FAILED)) {
				TCMessage message = (TCMessage) intent.getSerializableExtra("message");
				TCError error = (TCError) intent.getSerializableExtra("error");
				// Error code 3 is handled as in sendMessage's error path, except that no
				// unread-count broadcast is sent.
				if (error.errorCode == 3) {
					TCChatManager.getInstance().deleteGroupFromTable(mSession.getFromId(), mSession.getChatType());
					TCChatManager.getInstance().deleteSession(mSession.getFromId(), mSession.getChatType());
					mHandler.sendEmptyMessage(SHOW_KICK_OUT_DIALOG);
				} else {
					Message msg = new Message();
					msg.what = SEND_FAILED;
					msg.obj = message;
					mHandler.sendMessage(msg);
				}
			} else if (action.equals(ACTION_UPDATE_FILE_PROGRESS)) {
				TCMessage message = (TCMessage) intent.getSerializableExtra("message");
				// Copies the upload progress onto the list entry with the same tag and redraws.
				// Messages that are not in the list are ignored.
				for (int i = 0; i < messageInfos.size(); i++) {
					if (message.getMessageTag().equals(messageInfos.get(i).getMessageTag())) {
						messageInfos.get(i).getFileMessageBody()
								.setUploadProgress(message.getFileMessageBody().getUploadProgress());
						mAdapter.notifyDataSetChanged();
						break;
					}
				}
			} else if (action.equals(ACTION_REFRESH_LAYOUT)) {
				// Join state decides whether the input bar is shown: it is visible only when
				// is_join is 1, and the extra defaults to 0.
				mIsJoinGroup = intent.getIntExtra("is_join", 0);
				mAdapter.setIsJoInGroup(mIsJoinGroup);
				mAdapter.notifyDataSetChanged();
				if (mIsJoinGroup != 1) {
					mChatBoxLayout.setVisibility(View.GONE);
				} else {
					mChatBoxLayout.setVisibility(View.VISIBLE);
				}
			} else if (action.equals(ACTION_REFRESH_NEWS)) {
				// Refreshing news fetches the bulletin again and empties the message list in
				// place.
				getNews();
				if (messageInfos != null){
					messageInfos.clear();
					mAdapter.notifyDataSetChanged();
				}
			} else if (action.equals(ACTION_REFRESH_REPLACE)) {
				getNews();
			}else if (action.equals(ACTION_JOINED_GROUP_SUCCESS)) {
				mIsJoinGroup = 1;
				mAdapter.setIsJoInGroup(1);
				mGroup.setGroupIsJoin(1);
			}else if(action.equals("com.talritro.intent.action.ACTION_UPDAT_LIST_COMMENT")){//更新群里面的讨论的评论加1
				int momentID = intent.getIntExtra("moving_id",0);
				if(momentID != 0 && mBulletin != null && momentID == mBulletin.id){//群公告的
					mBulletin.comment++;
				}
			}else if(action.equals("com.talritro.fragment.intent.action.ACTION_UPDATE_SEAT")){
				intent.getBooleanExtra("roomSeat", false);
			}
		}

	};

	/**
	 * Opening the emoji grid forces text mode by unchecking the voice toggle and reapplying it. It
	 * then sets mIsEmojiClick, so the coming layout growth does not hide the emoji send button.
	 */
	private void showEmojiGridView() {
		hideExpra();
		mToggleBtn.setChecked(false);
		togInfoSelect();
		mIsEmojiClick = true;
		mEmotionLayout.setVisibility(View.VISIBLE);
		mEmotionSendBtn.setVisibility(View.VISIBLE);
	}

	/**
	 * Closing the emoji grid also closes the extras panel. The send and add buttons are left to
	 * the caller or the resize listeners.
	 */
	private void hideEmojiGridView() {
		hideExpra();
		mEmotionLayout.setVisibility(View.GONE);
	}

    /**
     * Appends incoming messages on the handler's thread. The list scrolls to the end only when it
     * holds a single message, or when the last visible row is the second-to-last index of the new
     * size. Any exception is swallowed, so a bad batch does not crash the receiver.
     */
    private void notifyMessage(final ArrayList<TCMessage> msg) {
        if (msg == null) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    messageInfos.addAll(msg);
                    mAdapter.notifyDataSetChanged();
                    if (messageInfos.size() == 1) {
                        mListView.setSelection(messageInfos.size() - 1);
                    } else {
                        if (mListView.getLastVisiblePosition() == (messageInfos.size() - 2)) {
                            mListView.setSelection(messageInfos.size() - 1);
                        }
                    }
                }catch (Exception e){

                }

            }
        });
    }

    /**
     * Single-message form. With 10 messages and row 9 visible, adding one gives size 11, and 9
     * equals 11 - 2, so the view scrolls to row 10; a user scrolled higher stays where they are.
     */
    private void notifyMessage(final TCMessage msg) {
        if (msg == null) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    messageInfos.add(msg);
                    mAdapter.notifyDataSetChanged();
                    if (messageInfos.size() == 1) {
                        mListView.setSelection(messageInfos.size() - 1);
                    } else {
                        if (mListView.getLastVisiblePosition() == (messageInfos.size() - 2)) {
                            mListView.setSelection(messageInfos.size() - 1);
                        }
                    }
                }catch (Exception e) {
                    
                }
            }
        });
    }

	/**
	 * The voice read state is applied on the handler's thread by modifyMessageVoiceState.
	 */
	private void changeVoiceState(final TCMessage messageInfo) {
		if (messageInfo == null) {
			return;
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				modifyMessageVoiceState(messageInfo);
			}

		});

	}

	/**
	 * 根据回传消息对象更新消息状态
	 *
	 * @param message
	 */
	private void modifyMessageState(TCMessage message) {
		// Finds the first entry with the same tag and copies send state, server id, read state and
		// send time from the returned message, plus the body for image, voice and video. For
		// video, the local thumbnail file is deleted before the body is swapped. Messages with no
		// matching tag are ignored.
		for (int i = 0; i < messageInfos.size(); i++) {
			if (message.getMessageTag().equals(messageInfos.get(i).getMessageTag())) {
				TCMessage mMesaging = messageInfos.get(i);
				mMesaging.setSendState(message.getSendState());
				mMesaging.setMessageID(message.getMessageID());
				if (message.getMessageType() == 2) {
                    mMesaging.setImageMessageBody(message.getImageMessageBody());
                } else if (message.getMessageType() == 3) {
                    mMesaging.setVoiceMessageBody(message.getVoiceMessageBody());
                } else if (message.getMessageType() == 6) {
                    deleteImgFile(mMesaging.getVideoMessageBody().getVideoThumbUrl());
                    mMesaging.setVideoMessageBody(message.getVideoMessageBody());
                }
				mMesaging.setReadState(message.getReadState());
				mMesaging.setSendTime(message.getSendTime());
				mAdapter.notifyDataSetInvalidated();
				break;
			}
		}
	}

	/**
	 * Copies only the voice read state onto the entry with the same tag.
	 */
	private void modifyMessageVoiceState(TCMessage message) {
		for (int i = 0; i < messageInfos.size(); i++) {
			if (message.getMessageTag().equals(messageInfos.get(i).getMessageTag())) {
				TCMessage mMesaging = messageInfos.get(i);
				mMesaging.setVoiceReadState(message.getVoiceReadState());
				break;
			}
		}
	}

	/**
	 * Focusing or tapping the text box closes the emoji grid and the extras panel, so the keyboard
	 * has room.
	 */
	private View.OnFocusChangeListener sendTextFocusChangeListener = new View.OnFocusChangeListener() {
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				hideEmojiGridView();
			}
		}
	};

	private View.OnClickListener sendTextClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			hideEmojiGridView();
		}
	};

	/**
	 * Inflates one emoji page and adds it to mViewList. Every cell but the last inserts "[name]"
	 * at the cursor with an ImageSpan of the tapped emoji, sized to the pl_emoji dimension. The
	 * last cell is the delete key.
	 */
	private void addView(int pageIndex) {
		View convertView = LayoutInflater.from(mContext).inflate(R.layout.emotion_gridview, null);
		GridView emotion_gridview = (GridView) convertView.findViewById(R.id.emoji_grid);
		emotion_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position < mTotalEmotionList.get(pageIndex).size() - 1) {
					ImageView imgView = (ImageView) view.findViewById(R.id.emotion);
					if (imgView != null) {
						Drawable drawable = imgView.getDrawable();
						if (drawable instanceof BitmapDrawable) {
							Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
							String emojiName = mTotalEmotionList.get(pageIndex).get(position);
							Drawable mDrawable = new BitmapDrawable(getResources(), bitmap);
							int n = (int) getResources().getDimensionPixelSize(R.dimen.pl_emoji);
							mDrawable.setBounds(0, 0, (n > 0) ? n : 0, (n > 0) ? n : 0);
							ImageSpan span = new ImageSpan(mDrawable);
							SpannableString ss = new SpannableString("[" + emojiName + "]");
							ss.setSpan(span, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							mContentEdit.getEditableText().insert(mContentEdit.getSelectionStart(), ss);
						}
					}
				} else {
					// Delete key: when the text from the character before the cursor to the end is
					// exactly "]" and a "[" comes before it, the whole tag from the last "[" is
					// removed; otherwise one character goes. For example, "hi[emoji_3]" with the cursor at 11 removes
					// indices 2 to 11, leaving "hi". A cursor at 0 deletes nothing.
					int selection = mContentEdit.getSelectionStart();
					String text = mContentEdit.getText().toString();
					if (selection > 0) {
						String text2 = text.substring(selection - 1);
						if ("]".equals(text2) && text.lastIndexOf("[") >= 0) {
							int start = text.lastIndexOf("[");
							mContentEdit.getText().delete(start, selection);
						} else {
							mContentEdit.getText().delete(selection - 1, selection);
						}
					}
				}
			}

		});
		// Each page's adapter gets this page's names and mWidth from the base fragment.
		emotion_gridview.setAdapter(new EmojiAdapter(mContext, mTotalEmotionList.get(pageIndex), mWidth));
		mViewList.add(convertView);
	}

	/**
	 * Rebuilds the page indicator: one 5 dp dot per page with 5 dp side margins. The dot at
	 * mPageIndxe uses circle_d and the others use circle_n.
	 */
	private void showCircle(int size) {
		mLayoutCircle.removeAllViews();
		for (int i = 0; i < size; i++) {
			ImageView iv = new ImageView(mContext);
			LinearLayout.LayoutParams layoutpM = new LinearLayout.LayoutParams(FeatureFunction.dip2px(mContext,
					5), FeatureFunction.dip2px(mContext, 5));
			iv.setLayoutParams(layoutpM);
			LinearLayout.LayoutParams layoutp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			layoutp.setMargins(FeatureFunction.dip2px(mContext, 5),
					0, FeatureFunction.dip2px(mContext, 5),
					0);
			LinearLayout layout = new LinearLayout(mContext);
			layout.setLayoutParams(layoutp);
			layout.addView(iv);
			if (mPageIndxe == i) {
				iv.setImageResource(R.drawable.circle_d);
			} else {
				iv.setImageResource(R.drawable.circle_n);
			}
			mLayoutCircle.addView(layout);
		}
	}

	/**
	 * Collects emoji resource names in a fixed display order and splits them into pages of twenty,
	 * each ending with the delete entry. The loops add 374 names, and 374 / 20 rounds up to 19
	 * pages. Pages 0 to 17 take 20 names each, and the last page takes the indices from 360 to the
	 * end of the list.
	 */
	private List<List<String>> getEmojiList() {
		List<String> list = new ArrayList<String>();
		List<List<String>> spList = new ArrayList<List<String>>();
		for (int i = 85; i <= 88; i++) {
			list.add("emoji_" + i);
		}
		for (int i = 340; i <= 363; i++) {
			list.add("emoji_" + i);
		}
		for (int i = 94; i <= 101; i++) {
			list.add("emoji_" + i);
		}
		for (int i = 115; i <= 117; i++) {
			list.add("emoji_" + i);
		}
		for (int i = 364; i <= 373; i++) {
			list.add("emoji_" + i);
		}
		for (int i = 12; i <= 17; i++) {
			list.add("emoji_" + i);
		}
		for (int i = 0; i <= 11; i++) {
			list.add("emoji_" + i);
		}
		for (int i = 18; i <= 84; i++) {
			list.add("emoji_" + i);
		}
		for (int i = 89; i <= 93; i++) {
			list.add("emoji_" + i);
		}
		for (int i = 102; i <= 114; i++) {
			list.add("emoji_" + i);
		}
		for (int i = 118; i <= 339; i++) {
			list.add("emoji_" + i);
		}
		int spsize = 0;
		if (list.size() % 20 == 0) {
			spsize = list.size() / 20;
		} else {
			spsize = list.size() / 20 + 1;
		}
		for (int i = 0; i < spsize; i++) {
			int start = i * 20;
			int end = 0;
			List<String> lt = new ArrayList<String>();
			lt.clear();
			if (i < spsize - 1) {
				end = start + 20;
				lt.addAll(list.subList(start, end));
			} else if (i == spsize - 1) {
				end = list.size();
				lt.addAll(list.subList(start, end));
			}
			lt.add("delete_emotion_btn");
			spList.add(lt);
		}
		return spList;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	/**
	 * Keeps the dot indicator in step with the pager.
	 */
	@Override
	public void onPageSelected(int pos) {
		mPageIndxe = pos;
		showCircle(mViewList.size());
	}

	/**
	 * The keyboard's send key sends only in text mode, and role 2 accounts get the confirm dialog
	 * instead. Returning true consumes the action, so the keyboard does not handle it further.
	 */
	private TextView.OnEditorActionListener mEditActionLister = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_SEND && mContentEdit.getVisibility() == View.VISIBLE) {
				if (Common.getLoginResult(mContext).role == 2) {
					showConfirmDialog(mContext);
				} else {
					hideSoftKeyboard();
					sendText();
				}
				return true;
			}
			return false;
		}
	};

	/**
	 * Reuses the picture-chooser sheet as a resend prompt: the first button is disabled and shows
	 * the question, the second resends through btnResendAction, and the third cancels. The 10000
	 * minimum width lets the sheet span the window, and bottom gravity anchors it at the bottom.
	 */
	private void showResendDialog(final TCMessage messageInfo) {
		final Dialog dialog = new Dialog(mContext, R.style.MMThem_DataSheet);
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.choose_picture_dialog, null);
		layout.setMinimumWidth(10000);
		Button getImgFromCamera = (Button) layout.findViewById(R.id.camera);
		getImgFromCamera.setText(Strings.getString(R.string.sure_to_resend_message));
		getImgFromCamera.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		getImgFromCamera.setTextColor(mContext.getResources().getColor(R.color.content_gray_color));
		getImgFromCamera.setEnabled(false);
		Button getImgFromGallery = (Button) layout.findViewById(R.id.gallery);
		getImgFromGallery.setText(Strings.getString(R.string.send));
		Button cancleBtn = (Button) layout.findViewById(R.id.cancelbtn);
		cancleBtn.setText(Strings.getString(R.string.cancel));
		getImgFromGallery.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				btnResendAction(messageInfo);
			}
		});
		cancleBtn.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.x = 0;
		lp.y = -1000;
		lp.gravity = Gravity.BOTTOM;
		dialog.onWindowAttributesChanged(lp);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		dialog.setContentView(layout);
		dialog.show();
	}

	/**
	 * The same sheet, used to delete the message at pos: the SDK record is deleted by tag, the
	 * list entry is removed and an unread update is broadcast. pos is read when the button is
	 * pressed, so it must still point at the same message then.
	 */
	private void showDeleteDialog(final int pos) {
		final Dialog dialog = new Dialog(mContext, R.style.MMThem_DataSheet);
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.choose_picture_dialog, null);
		layout.setMinimumWidth(10000);
		Button getImgFromCamera = (Button) layout.findViewById(R.id.camera);
		Button getImgFromGallery = (Button) layout.findViewById(R.id.gallery);
		Button cancleBtn = (Button) layout.findViewById(R.id.cancelbtn);
		getImgFromCamera.setEnabled(false);
		getImgFromCamera.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		getImgFromCamera.setTextColor(mContext.getResources().getColor(R.color.content_gray_color));
		getImgFromGallery.setText(Strings.getString(R.string.delete));
		getImgFromGallery.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				TCChatManager.getInstance().deleteMessage(messageInfos.get(pos).getMessageTag());
				messageInfos.remove(pos);
				mAdapter.notifyDataSetChanged();
				mContext.sendBroadcast(new Intent("com.talritro.intent.action.ACTION_UPDATE_GROUP_UNREAD_COUNT"));
			}
		});
		cancleBtn.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.x = 0;
		lp.y = -1000;
		lp.gravity = Gravity.BOTTOM;
		dialog.onWindowAttributesChanged(lp);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setCancelable(true);
		dialog.setContentView(layout);
		dialog.show();
	}

	/**
	 * Asks the server on a background thread to join the current group. On code 0, the member flag
	 * and the Group object are updated directly from that thread, with no UI refresh. With no
	 * network, the base handler receives code 11306 instead.
	 */
	private void applyJoinGroup(final String remark) {
		if (!Common.getNetWorkState()) {
			mBaseHandler.sendEmptyMessage(11306);
			return;
		}
		new Thread() {
			@Override
			public void run() {
				try {
					if (Common.getUniversityInfo().applyJoinGroup(mGroup.getGroupID(),
							remark, "").code == 0) {
						mIsJoinGroup = 1;
						mAdapter.setIsJoInGroup(1);
						mGroup.setGroupIsJoin(1);
					}
				} catch (UniversityException e) {
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}.start();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		showDeleteDialog(position);
		return true;
	}

}
