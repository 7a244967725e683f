/*
 * Runs the chat screen for one TCSession that arrives in the launching intent. It shows stored
 * history, loads older pages when the user scrolls to the top, and builds text, emoji, voice,
 * image, file, location and video messages that it sends through TCChatManager. onCreate only
 * shows a progress dialog and posts INIT_COMPONENT, so views, receivers, recorder and adapter are
 * created later in initComponent on the main handler. Each outgoing message is added to
 * messageInfos by addTCMessage and then sent; SDK callbacks post SEND_SUCCESS or SEND_FAILED to
 * mHandler, which finds the row by message tag. Incoming messages arrive as broadcasts handled by
 * chatReceiver, and messageInfos is the list shared with UserChatAdapter.
 */
package com.talritro;

import android.annotation.SuppressLint;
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

import androidx.viewpager.widget.ViewPager;

import com.hjq.permissions.OnPermissionCallback;
import com.ilike.voicerecorder.widget.VoiceRecorderView;
import com.luck.picture.lib.tools.PictureFileUtils;
import com.talritro.action.AudioPlayListener;
import com.talritro.action.AudioRecorderAction;
import com.talritro.action.ReaderImpl;
import com.talritro.adapter.EmojiAdapter;
import com.talritro.adapter.UniversityViewPagerAdapter;
import com.talritro.adapter.UserChatAdapter;
import com.talritro.entity.MapInfo;
import com.talritro.global.AjaxCallBack;
import com.talritro.global.Common;
import com.talritro.global.FeatureFunction;
import com.talritro.global.Strings;
import com.talritro.global.VoiceTask;
import com.talritro.listener.ItemButtonClickListener;
import com.talritro.net.Utility;
import com.talritro.utils.PermissionsHelper;
import com.talritro.widget.ResizeLayout;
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

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.SyncBasicHttpContext;

/**
 * 聊天界面
 */
@SuppressLint({ "HandlerLeak", "InflateParams" })
public class ChatUserActivity extends BaseActivity implements AdapterView.OnItemLongClickListener, View.OnClickListener, View.OnTouchListener, ViewPager.OnPageChangeListener{
	private static final String TAG = "ChatUser";
	// 相机
	private static final int REQUEST_GET_IMAGE_BY_CAMERA = 1002;// 相机

	// 与基础地图相关的变量
	private static final int RESQUEST_CODE = 100; // 位置请求码

	// 获取本地图片返回码
	private static final int REQUEST_GET_URI = 101;
	// 处理图片返回码
	public static final int REQUEST_GET_BITMAP = 124;
	// Broadcast that makes chatReceiver finish this activity; destoryNewMsgTag also sends it, but
	// only when mSession is already set and its chat type is 100.
	public static final String DESTORY_ACTION = "com.talritro.singlechat.intent.action.DESTORY_ACTION";
	// Carries an incoming TCMessage under EXTRAS_MESSAGE; chatReceiver shows it only when it
	// matches this session.
	public static final String ACTION_NOTIFY_CHAT_MESSAGE = "com.talritro.intent.action.ACTION_NOTIFY_CHAT_MESSAGE";
	public static final String EXTRAS_MESSAGE = "tcmessage";
	// Handler what codes: SDK callbacks run off the main thread, so results are posted to mHandler
	// under these codes and the list is changed there.
	private static final int SEND_SUCCESS = 13454;
	private static final int SEND_FAILED = 13455;
	// Sent by both resize listeners with BIGGER or SMALLER in arg1.
	private static final int MSG_RESIZE = 1234;
	private static final int SHOW_KICK_OUT_DIALOG = 15454;
	// Posted from onCreate so initComponent runs in a later turn of the main looper, after the
	// progress dialog is shown.
	public static final int INIT_COMPONENT = 15455;
	// Posted from onProgress so the adapter redraws upload progress on the main thread.
	public static final int UPDATE_PROGRESS = 15456;
	// Rows shown by mAdapter, oldest first; the adapter holds this same list, so adds and changes
	// here show after a notify call. ACTION_CLEAR_RECORD replaces the object and passes the new
	// one in through setData.
	private List<TCMessage> messageInfos;
	// Voice URLs whose download is in flight; downVoice returns early for a URL already here, so
	// the same clip is not fetched twice at once.
	private List<String> downVoiceList = new ArrayList<String>();
	// Request code whose result getPath turns into a type 9 file message.
	public static final int REQUEST_FILE_SELECT = 11111;// 选择文件
	public static final String ACTION_UPDATE_FILE_PROGRESS = "com.talritro.singlechat.intent.action.ACTION_UPDATE_FILE_PROGRESS";
	public static final String ACTION_SEND_FILE_COMPLETE = "com.talritro.singlechat.intent.action.ACTION_SEND_FILE_COMPLETE";
	public static final String ACTION_SEND_FILE_FAILED = "com.talritro.singlechat.action.ACTION_SEND_FILE_FAILED";
	// chatReceiver reloads the first page of history when this arrives with this session's id and
	// chat type.
	public static final String ACTION_CLEAR_RECORD = "com.talritro.intent.singlechat.action.ACTION_CLEAR_RECORD";
	// Carries id, chatType, name and head extras; chatReceiver renames the title when id and chat
	// type match this session.
	public static final String ACTION_UPDATE_TEMP_CHAT_NAME = "com.talritro.singlechat.intent.action.ACTION_UPDATE_TEMP_CHAT_NAME";
	private UserChatAdapter mAdapter;
	private ToggleButton mToggleBtn;
	private EditText mContentEdit;
	private Button mVoiceSendBtn;
	private Button mAddBtn;
	private View mChatExpraLayout;
	private VoiceRecorderView voiceRecorderView;
	private Button mCameraBtn;
	private Button mGalleryBtn;
	private Button mLocationBtn;
	private Button mEmotionSendBtn;
	private Button mEmotionBtn;
	private TextView mCameraHintTextView;
	private TextView mGalleryHintTextView;
	private TextView mLocationHintTextView;
	private TextView mVideoHintTextView;
	// File name for the camera photo in the University folder; doChoose reads it when the camera
	// returns no intent data.
	private String TEMP_FILE_NAME = "header.jpg";
	private Button mVedioBtn; // 视频
	private ViewPager mViewPager;
	// Shared by both resize listeners: whichever sees the first resize treats it as SMALLER, so
	// the list scrolls to the newest message on first layout.
	private boolean mIsFirst = true; // 是否第一次
	private LinearLayout mLayoutCircle;
	private ListView mListView;
	private ResizeLayout mRootLayout;
	private ResizeLayout mListLayout;
	private RelativeLayout mEmotionLayout;

	private ReaderImpl mReaderImpl;

	// Filled from the session intent extra in initComponent; its fromId and chatType identify this
	// conversation in every SDK query and broadcast match.
	private TCSession mSession; // 当前会话实体信息
	private AudioRecorderAction audioRecorder; // 录音系统
	private AudioPlayListener mPlayListener;
	private String mFilePath = "";
	// Set once chatReceiver is registered, so onDestroy only unregisters it if initComponent got
	// that far.
	private boolean mIsRegisterReceiver = false;
	// Cleared when a history page comes back with fewer than 20 messages; after that, scrolling to
	// the top loads nothing more.
	private boolean mHasLocalData = true;
	// Pages of emoji keys, one grid per page; each page ends with the delete key.
	private List<List<String>> mTotalEmotionList = new ArrayList<List<String>>();
	private UniversityViewPagerAdapter mEmotionAdapter;
	// Emoji grid views in page order, handed to the pager adapter and counted for the page dots.
	private LinkedList<View> mViewList = new LinkedList<View>();
	// Index of the emoji page on screen; showCircle draws its dot as selected.
	public int mPageIndxe = 0;
	// Set when the emoji panel or the voice toggle changes the layout, so the next growth of the
	// list layout keeps the emoji send button; the list-layout listener clears it after one use.
	private boolean mIsEmojiClick = false;

	// Does not build the UI here: it shows a loading dialog and posts INIT_COMPONENT, and the
	// handler runs initComponent and then hides the dialog.
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.chat_user_layout);
		registerFinishReceiver();
		baseShowProgressDialog(Strings.getString(R.string.add_more_loading), true);
		mHandler.sendEmptyMessage(INIT_COMPONENT);
	}
	// Closes the emoji and extra panels when the text field gains focus, so they do not sit under
	// the soft keyboard.
	private View.OnFocusChangeListener sendTextFocusChangeListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				hideEmojiGridView();
			}
		}
	};

	// Set on the text field later in initComponent, replacing the activity as its click listener;
	// a tap closes both panels.
	private View.OnClickListener sendTextClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			hideEmojiGridView();
		}
	};

	// 触屏
	class OnVoice implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// VoiceRecorderView handles press, move and release; when a recording completes, the
			// callback sends it as a type 3 message with the length the recorder reports.
			return voiceRecorderView.onPressToSpeakBtnTouch(v, event, new VoiceRecorderView.EaseVoiceRecorderCallback() {
						@Override
						public void onVoiceRecordComplete(String voiceFilePath, int voiceTimeLength) {
							// 录音后的时间和地址
							Log.e("voiceFilePath=", voiceFilePath + "  time = " + voiceTimeLength);

							sendVoice(3, voiceFilePath, voiceTimeLength);
						}
					});
		}
	}

	// Runs once from INIT_COMPONENT. Listeners are attached first, but they only read
	// messageInfos, mSession and mAdapter once events arrive, after those fields are set further
	// down. destoryNewMsgTag runs before mSession is read from the intent.
	@SuppressLint("InflateParams")
	@Override
	public void initComponent() {
		// ---- 新消息处理 start --- //
		destoryNewMsgTag();
		// ---- 新消息处理 end --- //

		// 获取titler 并设置监听
		setTitleContent(R.drawable.back_btn, 0, "");
		findViewById(R.id.left_btn).setOnClickListener(this);
		mRightBtn.setOnClickListener(this);
		// 第一步 注册广播
		registerReceiver();
		// 第二步 获取组件信息
		mListView = (ListView) findViewById(R.id.list);
		// Handles two jobs: paging in older history when the top row settles, and freeing image
		// bitmaps for rows far outside the visible range.
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				// Loads more history only when scrolling stops with row 0 visible. The query uses
				// the autoId of the oldest loaded message as its anchor and returns at most 20
				// rows.
				case SCROLL_STATE_IDLE:
					// 手指离开屏幕
					if (view.getFirstVisiblePosition() == 0 && mHasLocalData) {
						// 获取本地数据
						List<TCMessage> tmpList = TCChatManager.getInstance().getMessageList(messageInfos.get(0).getAutoId(), mSession.getFromId(), mSession.getChatType(), 20);
						// A short page means no more stored history. Example: 12 rows are shown,
						// and then further loading stops.
						if (tmpList == null || tmpList.size() < 20) {
							mHasLocalData = false;
						}

						if (tmpList == null || tmpList.size() == 0) {
							return;
						}

						// 添加进集合
						messageInfos.addAll(0, tmpList);
						mAdapter.notifyDataSetChanged();
						// Keeps the old first row in place: after 20 rows are put in front,
						// selecting index 20 shows the row that was at index 0.
						mListView.setSelection(tmpList.size());
					}

					break;
				default:
					break;
				}
			}

			@SuppressLint("NewApi")
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Frees bitmaps for rows more than four positions outside the visible range.
				// Example: first visible 10, 6 visible, 50 total gives topItem 6, so rows 0 to 5
				// are freed, and bottomItem 20, so rows 20 to 49 are freed.
				int topItem = (firstVisibleItem - 4);

				if (topItem > 0) {
					// 回收顶部的bitmap
					recycleBitmapCaches(0, topItem);
				}

				int bottomItem = firstVisibleItem + visibleItemCount + 4;
				// 回收底部的bitmap
				if (bottomItem < totalItemCount) {
					recycleBitmapCaches(bottomItem, totalItemCount);
				}
			}
		});

		mListView.setOnItemLongClickListener(this);

		// 输入框
		mContentEdit = (EditText) findViewById(R.id.chat_box_edit_keyword);
		mContentEdit.setOnClickListener(this);
		// mEditActionLister sends the text when the keyboard's send action is pressed.
		mContentEdit.setOnEditorActionListener(mEditActionLister);

		// 切换语音输入
		mToggleBtn = (ToggleButton) findViewById(R.id.chat_box_btn_info);
		mToggleBtn.setOnClickListener(this);

		// 录音按键
		mVoiceSendBtn = (Button) findViewById(R.id.chat_box_btn_voice);
		mVoiceSendBtn.setOnTouchListener(new OnVoice());
		// The record button goes through OnVoice and VoiceRecorderView; the same listener is set
		// again further down in initComponent.
		mVoiceSendBtn.setText(Strings.getString(R.string.pressed_to_record));
		voiceRecorderView = (VoiceRecorderView) findViewById(R.id.voice_recorder);

		// 加号按键
		mAddBtn = (Button) findViewById(R.id.chat_box_btn_add);
		mAddBtn.setOnClickListener(this);

		// 加号区域布局
		mChatExpraLayout = findViewById(R.id.chat_box_layout_expra);

		// 相机按钮
		mCameraBtn = (Button) findViewById(R.id.chat_box_expra_btn_camera);
		mCameraBtn.setOnClickListener(this);

		// 相册按钮
		mGalleryBtn = (Button) findViewById(R.id.chat_box_expra_btn_picture);
		mGalleryBtn.setOnClickListener(this);

		// 表情按钮
		mEmotionBtn = (Button) findViewById(R.id.emotion_btn);
		mEmotionBtn.setOnClickListener(this);

		// 底部隐藏的表情发送按钮
		mEmotionSendBtn = (Button) findViewById(R.id.emotion_send_btn);
		mEmotionSendBtn.setOnClickListener(this);

		// 选择视频按钮
		mVedioBtn = (Button) findViewById(R.id.chat_vedio_btn);
		mVedioBtn.setOnClickListener(this);

		// 获取相关视图布局
		mLocationBtn = (Button) findViewById(R.id.chat_box_expra_btn_location);
		mLocationBtn.setOnClickListener(this);
		mCameraHintTextView = (TextView) findViewById(R.id.cameraHint);
		mGalleryHintTextView = (TextView) findViewById(R.id.galleryHint);
		mLocationHintTextView = (TextView) findViewById(R.id.locationHint);
		mVideoHintTextView = (TextView) findViewById(R.id.vedioHint);

		mCameraHintTextView.setText(Strings.getString(R.string.camera));
		mGalleryHintTextView.setText(Strings.getString(R.string.gallery));
		mLocationHintTextView.setText(Strings.getString(R.string.location));
		mVideoHintTextView.setText(Strings.getString(R.string.vedio));

		mViewPager = (ViewPager) findViewById(R.id.imagepager);
		mViewPager.setOnPageChangeListener(this);
		mLayoutCircle = (LinearLayout) findViewById(R.id.circlelayout);
		mEmotionLayout = (RelativeLayout) findViewById(R.id.emotionlayout);
		// The emoji panel starts hidden and is shown only by showEmojiGridView.
		mEmotionLayout.setVisibility(View.GONE);

		// addView appends one grid per page to mViewList, so pager pages follow the order of
		// mTotalEmotionList.
		mTotalEmotionList = getEmojiList();
		for (int i = 0; i < mTotalEmotionList.size(); i++) {
			addView(i);
		}

		mEmotionAdapter = new UniversityViewPagerAdapter(mViewList);
		mViewPager.setAdapter(mEmotionAdapter);
		mViewPager.setCurrentItem(0);
		// The dots are built after all pages exist, so there is one dot per page.
		showCircle(mViewList.size());

		// 根布局大小变化监听
		mRootLayout = (ResizeLayout) findViewById(R.id.rootlayout);
		// The root layout shrinks when the soft keyboard opens; then the emoji send button is
		// swapped back for the add button.
		mRootLayout.setOnResizeListener(new ResizeLayout.OnResizeListener() {
			@Override
			public void OnResize(int w, int h, int oldw, int oldh) {
				int change = BIGGER;

				if (mIsFirst) {
					mIsFirst = false;
					change = SMALLER;
				}

				if (h < oldh) {
					mEmotionSendBtn.setVisibility(View.GONE);
					mAddBtn.setVisibility(View.VISIBLE);
					change = SMALLER;
				}

				// Re-scrolls only when the newest message was already on screen, so someone
				// reading older rows stays put. The scroll goes through MSG_RESIZE and runs in a
				// later handler turn, not inside the resize callback.
				if (mListView.getLastVisiblePosition() == messageInfos.size() - 1) {
					Message msg = new Message();
					msg.what = MSG_RESIZE;
					msg.arg1 = change;
					mHandler.sendMessage(msg);
				}
			}
		});

		// 聊天列表布局大小变化监听
		mListLayout = (ResizeLayout) findViewById(R.id.listlayout);
		// Same as the root listener, but for the list area. When it grows and mIsEmojiClick is not
		// set, the add button comes back in place of the emoji send button.
		mListLayout.setOnResizeListener(new ResizeLayout.OnResizeListener() {
			@Override
			public void OnResize(int w, int h, int oldw, int oldh) {
				int change = BIGGER;

				if (mIsFirst) {
					mIsFirst = false;
					change = SMALLER;
				}

				if (h < oldh) {
					change = SMALLER;
				} else {
					if (!mIsEmojiClick) {
						mEmotionSendBtn.setVisibility(View.GONE);
						mAddBtn.setVisibility(View.VISIBLE);
					}
					// The flag covers only one resize and is cleared on every growth.
					mIsEmojiClick = false;
				}

				if (mListView.getLastVisiblePosition() == messageInfos.size() - 1) {
					Message msg = new Message();
					msg.what = MSG_RESIZE;
					msg.arg1 = change;
					mHandler.sendMessage(msg);
				}
			}
		});

		// 获取Intent传递的会话信息
		mSession = (TCSession) getIntent().getSerializableExtra("session");
		// The launching intent must carry a TCSession under "session"; everything below reads it.
		Common.setChatType(ChatUserActivity.this, mSession.getChatType());

		titileTextView.setText(mSession.getSessionName());

		// 第三步 清除通知栏Notify
		clearNotification();

		// 录音初始化
		audioRecorder = new AudioRecorderAction(getBaseContext());
		// Checks a finished recording from ReaderImpl. An empty path, or a getRecordTime value
		// below 2 or above 60, shows a toast and sends nothing. Otherwise an existing file is sent
		// as type 3, with its length read back from mReaderImpl in sendFile.
		mReaderImpl = new ReaderImpl(mContext, mHandler, audioRecorder) {
			@Override
			public void stop(String filePath) {
				if (TextUtils.isEmpty(filePath)) {
					showToast(Strings.getString(R.string.record_time_too_short));

					return;
				}

				if (audioRecorder.getRecordTime() > 60) {
					showToast(Strings.getString(R.string.record_time_too_long));

					return;
				}

				if (audioRecorder.getRecordTime() < 2) {
					showToast(Strings.getString(R.string.record_time_too_short));

					return;
				}

				File f = new File(filePath);
				if (f.exists()) {
					// The file must still exist on disk; a missing file gives a toast instead.
					sendFile(3, filePath);
				} else {
					Toast.makeText(mContext, Strings.getString(R.string.file_not_exist), Toast.LENGTH_SHORT).show();
				}

			}
		};

		// 第四步 录音播放初始化
		mPlayListener = new AudioPlayListener(this) {
			@Override
			public void down(TCMessage msg) {
				super.down(msg);

				// Type 1 makes downVoiceSuccess play the clip once it is downloaded, but only if
				// it is still the clip the listener has selected.
				downVoice(msg, 1);
			}
		};

		// 第五步 获取消息列表
		initTCMessages();

		// 第六步 设置监听
		mListView.setOnTouchListener(this);
		mListView.setOnItemLongClickListener(this);

		// 录音触控
		mVoiceSendBtn.setOnTouchListener(new OnVoice());
		// 焦点问题
		mContentEdit.setOnFocusChangeListener(sendTextFocusChangeListener);
		mContentEdit.setOnClickListener(sendTextClickListener);
		mContentEdit.setHint(Strings.getString(R.string.input_message_hint));

		// 第七步 初始化适配器
		mAdapter = new UserChatAdapter(messageInfos, mContext, mPlayListener);
		mAdapter.setItemBtnListener(new ItemButtonClickListener() {
			@Override
			public void onItemBtnClick(View view, int position) {
				// Only the send-state icon in a row opens the resend prompt; other row buttons are
				// ignored here.
				if (view.getId() == R.id.chat_talk_msg_sendsate) {

					// 文字、图片、语音重发
					showResendDialog(messageInfos.get(position));
				}
			}
		});

		mListView.setAdapter(mAdapter);
		mListView.setSelection(messageInfos.size() - 1);

		// 设置是否有本地数据
		if (messageInfos == null || messageInfos.size() < 20) {
			// Fewer than 20 rows in the first page means there is no older history to load on
			// scroll.
			mHasLocalData = false;
		}

	}

	private void destoryNewMsgTag() {
		// Chat type 100 is the only type for which this broadcast is sent.
		if (mSession != null && mSession.getChatType() == 100) {
			Intent intent = new Intent(DESTORY_ACTION);
			sendBroadcast(intent);
		}
	}

	/**
	 * 回收bitmap资源
	 * 
	 * @param start
	 * @param end
	 */
	@SuppressLint("NewApi") 
	private void recycleBitmapCaches(int start, int end) {
		// Returns early because the scroll listener is set before mAdapter, and its callbacks can
		// come first. Rows run from start, inclusive, to end, exclusive, and only type 2 image
		// rows are touched. Sent rows (state 1) with an http(s) URL use the image loader buffer; all
		// others use the adapter's soft-reference cache.
		if (mAdapter == null) {
			return;
		}

		HashMap<String, Bitmap> imageCaches = mAdapter.getImageLoader().getImageBuffer();

		for (; start < end; start++) {
			int type = messageInfos.get(start).getMessageType();
			if (type != 2) {
				continue;
			}

			String imgUrl = messageInfos.get(start).getImageMessageBody().getImageUrlS();
			// Rows tag their ImageView with the small image URL; an attached view gets the
			// placeholder before its bitmap is recycled, because drawing a recycled bitmap throws.
			ImageView iv = (ImageView) mListView.findViewWithTag(imgUrl);

			if (iv != null) {
				iv.setImageBitmap(null);
				iv.setImageResource(R.drawable.normal);
			}

			// http下载的url
			if ((imgUrl.startsWith("http://") || imgUrl.startsWith("https://")) && 1 == messageInfos.get(start).getSendState()) {
				Bitmap b = imageCaches.get(imgUrl);

				if (b != null && !b.isRecycled()) {
					b.recycle();
					// The key is removed so the loader decodes the image again when the row comes
					// back.
					imageCaches.remove(imgUrl);
				}
			} else {
				// 本地图片路径
				if (mAdapter.getBitmapCache() == null || mAdapter.getBitmapCache().get(imgUrl) == null) {
					// Rows with no cached bitmap are skipped.
					continue;
				}

				Bitmap b = null;
				SoftReference<Bitmap> bitmapRef = mAdapter.getBitmapCache().get(imgUrl);
				// A soft reference may already have been cleared, so the bitmap can be null here.
				b = bitmapRef.get();

				if (b != null && !b.isRecycled()) {
					b.recycle();
					mAdapter.getBitmapCache().remove(imgUrl);
				}
			}
		}
	}

	/**
	 * 展示销毁对话框
	 */
	private void showDestoryDialog(int type, boolean selfAction) {
		// Type 0 words the prompt as a deleted conversation, any other type as being removed or
		// leaving; selfAction picks whether the user did it. The only caller here uses type 1 with
		// selfAction false.
		final Dialog dlg = new Dialog(mContext, R.style.Destory_Dialog_Style);
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.destory_dialog, null);
		layout.setMinimumWidth(mWidth);

		TextView destrotyTv = (TextView) layout.findViewById(R.id.prompt);
		Button okButton = (Button) layout.findViewById(R.id.okbtn);

		if (type == 0) {
			if (!selfAction) {
				destrotyTv.setText(mSession.getSessionName() + Strings.getString(R.string.group_has_been_delete));
			} else {
				destrotyTv.setText(Strings.getString(R.string.you_have_deleted) + mSession.getSessionName());
			}
		} else {
			if (!selfAction) {
				destrotyTv.setText(Strings.getString(R.string.you_have_been_kick_out_group) + mSession.getSessionName());
			} else {
				destrotyTv.setText(Strings.getString(R.string.you_have_exited) + mSession.getSessionName());
			}
		}

		okButton.setText(Strings.getString(R.string.ok));
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
				ChatUserActivity.this.finish();
			}
		});

		WindowManager.LayoutParams lp = dlg.getWindow().getAttributes();
		lp.gravity = Gravity.CENTER;
		dlg.onWindowAttributesChanged(lp);
		// The dialog cannot be cancelled, so OK is the only way out, and it finishes the activity.
		dlg.setCanceledOnTouchOutside(false);
		dlg.setCancelable(false);
		dlg.setContentView(layout);
		dlg.show();
	}

	// Returns true so long presses are used up with no action and no click follows.
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		return true;
	}

	// A finger-down on the list closes open panels and the keyboard. The result of the activity's
	// onTouchEvent, false by default, is returned, so the list still scrolls.
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (mChatExpraLayout.getVisibility() == View.VISIBLE || mEmotionLayout.getVisibility() == View.VISIBLE) {
				mIsEmojiClick = false;
				hideEmojiGridView();
			}

			// The window token from the focused view is needed to hide the keyboard; with no focus
			// there is nothing to hide.
			if (this.getCurrentFocus() != null && this.getCurrentFocus().getWindowToken() != null) {
				InputMethodManager imm = (InputMethodManager) ChatUserActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}

		return super.onTouchEvent(event);
	}

	/**
	 * 启动相机
	 */
	private void getImageFromCamera() {
		// The photo is written to the University folder on external storage. The result then goes
		// through doChoose with hasUri false.
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		TEMP_FILE_NAME = FeatureFunction.getPhotoFileName();
		// The camera opens only if newFolder reports the folder exists or was created.
		if (FeatureFunction.newFolder(android.os.Environment.getExternalStorageDirectory() + "/University/")) {
			cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, PictureFileUtils.parUri(mContext, new File(android.os.Environment.getExternalStorageDirectory() + "/University/", FeatureFunction.getPhotoFileName())));
			startActivityForResult(cameraIntent, REQUEST_GET_IMAGE_BY_CAMERA);
		}
	}

	/**
	 * 获取图片路径Uri
	 */
	private void getImageFromGallery() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		// The gallery result comes back under REQUEST_GET_URI and goes to doChoose with hasUri
		// true.
		startActivityForResult(intent, REQUEST_GET_URI);
	}

	/**
	 * 执行
	 * 
	 * @param hasUri
	 * @param data
	 */
	private void doChoose(boolean hasUri, Intent data) {
		// hasUri is true for gallery results and false for camera results. In both cases a
		// non-null intent is resolved by originalImage; only a camera result with no intent falls
		// back to the path built from TEMP_FILE_NAME.
		if (hasUri) {
			originalImage(data);
		} else // 没有路径的
		{
			if (data != null && data.getData() != null) {
				originalImage(data);
			} else // 返回数据为空
			{
				String path = android.os.Environment.getExternalStorageDirectory() + "/University/" + TEMP_FILE_NAME;
				// The extension is taken from the last dot in the full path up to the end.
				String H = path.substring(path.lastIndexOf("."), path.length());
				if (FeatureFunction.isPic(H)) {
					Intent i = new Intent(mContext, RotateImageActivity.class);
					i.putExtra("path", path);
					startActivityForResult(i, REQUEST_GET_BITMAP);
				}
			}
		}
	}

	/**
	 * 获取路径
	 * 
	 * @param data
	 */
	private void originalImage(Intent data) {
		// A URI with an authority is looked up in MediaStore for its data column; otherwise the
		// URI's own path is used. Only paths whose extension passes isPic go to
		// RotateImageActivity, whose result returns under REQUEST_GET_BITMAP.
		String path;
		Uri uri = data.getData();
		if (!TextUtils.isEmpty(uri.getAuthority())) {
			Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			// A null cursor means the provider could not answer, so nothing is sent.
			if (null == cursor) {
				return;
			}

			path = cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)) : null;
			cursor.close();
			Log.d("may", "path=" + path);
			if (TextUtils.isEmpty(path)) {
				return;
			}

			// The extension starts at the last dot, for example "/a/b/c.png" gives ".png".
			String H = path.substring(path.lastIndexOf("."), path.length());
			if (FeatureFunction.isPic(H)) {
				Intent i = new Intent(mContext, RotateImageActivity.class);
				i.putExtra("path", path);
				startActivityForResult(i, REQUEST_GET_BITMAP);
			}
		} else {
			path = uri.getPath();
			Log.d("may", "path=" + path);

			String H = path.substring(path.lastIndexOf("."), path.length());
			if (FeatureFunction.isPic(H)) {
				Intent i = new Intent(mContext, RotateImageActivity.class);
				i.putExtra("path", path);
				startActivityForResult(i, REQUEST_GET_BITMAP);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case RESQUEST_CODE:
			// A result with no extras, or with no MapInfo under mapInfo, sends no location; the
			// missing-MapInfo case shows a toast.
			if (data != null && RESULT_OK == resultCode) {
				if (data.getExtras() != null) {
					MapInfo mapInfo = (MapInfo) data.getSerializableExtra("mapInfo");
					if (null == mapInfo) {
						Toast.makeText(mContext, Strings.getString(R.string.get_location_failed), Toast.LENGTH_SHORT).show();
						return;
					}

					// 发送地图
					sendMap(mapInfo);
				}
			}
			break;
		case REQUEST_GET_URI:
			if (RESULT_OK == resultCode) {
				doChoose(true, data);
			}
			break;
		// RotateImageActivity returns the final image path, which is sent as a type 2 message; a
		// null or empty path is ignored.
		case REQUEST_GET_BITMAP:
			if (RESULT_OK == resultCode) {
				mFilePath = data.getStringExtra("path");

				// 发送图片
				if (null != mFilePath && !mFilePath.equals("")) {
					sendFile(2, mFilePath);
				}
			}
			break;
		// The camera may return null data; doChoose then uses the saved file name.
		case REQUEST_GET_IMAGE_BY_CAMERA:
			if (RESULT_OK == resultCode) {
				doChoose(false, data);
			}

			break;
		case REQUEST_FILE_SELECT:
			if (resultCode == RESULT_OK) {
				getPath(data);
			}

			break;
		// 125 is the request code getVideo uses for the video chooser.
		case 125:
			if (RESULT_OK == resultCode) {
				// 获取视频文件
				originalVedio(data);
			}
			break;
		default:
			break;
		}
	}

	// content URIs are resolved through the MediaStore data column and file URIs give their path
	// directly; any other scheme leaves the path empty. Only an existing file is sent, as type 9,
	// and sendFile does not send type 9.
	private void getPath(Intent data) {
		String path = "";
		Uri uri = data.getData();

		if ("content".equalsIgnoreCase(uri.getScheme())) {
			Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (null == cursor) {
				return;
			}

			cursor.moveToFirst();
			path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
			cursor.close();
		} else if ("file".equalsIgnoreCase(uri.getScheme())) {
			path = uri.getPath();
		}
		if (!TextUtils.isEmpty(path) && new File(path).exists()) {
			sendFile(9, path);
		}
	}

	/**
	 * 处理聊天的内容
	 */
	private void initTCMessages() {
		// 重置未读消息
		boolean isResetSuccess = TCChatManager.getInstance().resetUnreadCount(mSession.getFromId(), mSession.getChatType());
		// Other screens refresh their unread counts only when the reset actually changed
		// something.
		if (isResetSuccess) {
			mContext.sendBroadcast(new Intent("com.talritro.intent.action.UPDATE_COUNT_ACTION"));
			mContext.sendBroadcast(new Intent("com.talritro.fragment.intent.action.ACTION_UPDATE_SESSION_UNREAD_COUNT"));
		}

		// Loads the first page of up to 20 messages, passing -1 where the scroll listener passes
		// an autoId anchor; a null result becomes an empty list so later code can always index it.
		messageInfos = TCChatManager.getInstance().getMessageList(-1, mSession.getFromId(), mSession.getChatType(), 20);
		if (messageInfos == null) {
			messageInfos = new ArrayList<TCMessage>();
		}
	}

	private void sendText() {
		Log.d(TAG, "sendText()");
		String content = mContentEdit.getText().toString();
		// Input that is blank after trimming and removing CR, tab, LF and form feed sends nothing,
		// and the field keeps its content.
		if (content == null || "".equals(content.trim().replaceAll("\r", "").replaceAll("\t", "").replaceAll("\n", "").replaceAll("\f", ""))) {
			return;
		}
		// Text over 5000 characters is dropped with no message, and the field keeps it.
		if (content.length() > 5000) {
			return;
		}

		// The field is cleared only after the checks pass, just before the message is built.
		mContentEdit.setText("");

		TCMessage msgObj = new TCMessage();
		// A random UUID tag is the key that matches SDK callbacks and repeated adds back to one
		// list row.
		msgObj.setMessageTag(UUID.randomUUID().toString());
		// The session's fromId is the other party, so it becomes the recipient; the sender fields
		// come from the stored login result.
		msgObj.setToId(mSession.getFromId());
		msgObj.setToName(mSession.getSessionName());
		msgObj.setToHead(mSession.getSessionHead());
		msgObj.setFromId(Common.getLoginResult(mContext).uid);
		msgObj.setFromName(Common.getLoginResult(mContext).nickName);
		msgObj.setFromHead(Common.getLoginResult(mContext).mSmallHead);
		msgObj.setChatType(mSession.getChatType());
		msgObj.setMessageType(1);
		msgObj.setSendTime(System.currentTimeMillis());

		TextMessageBody textMessageBody = new TextMessageBody(content);
		msgObj.addBody(textMessageBody);

		// 发送给服务器，并保存
		sendBroad2Save(msgObj);

	}

	private void sendMap(MapInfo mapInfo) {
		TCMessage msgObj = new TCMessage();
		msgObj.setMessageTag(UUID.randomUUID().toString());
		msgObj.setToId(mSession.getFromId());
		msgObj.setToName(mSession.getSessionName());
		msgObj.setToHead(mSession.getSessionHead());
		msgObj.setFromId(Common.getLoginResult(mContext).uid);
		msgObj.setFromName(Common.getLoginResult(mContext).nickName);
		msgObj.setFromHead(Common.getLoginResult(mContext).mSmallHead);
		msgObj.setChatType(mSession.getChatType());
		msgObj.setMessageType(4);
		msgObj.setSendTime(System.currentTimeMillis());

		// Latitude and longitude come as strings in MapInfo and are parsed to doubles here.
		LocationMessageBody mapMessageBody = new LocationMessageBody(Double.parseDouble(mapInfo.getLat()), Double.parseDouble(mapInfo.getLon()),
				mapInfo.getAddr());

		msgObj.addBody(mapMessageBody);
		sendBroad2Save(msgObj);
	}

	// Builds a message of the given type with the matching body. Type 3 takes its length from
	// mReaderImpl, and type 6 saves a frame as a thumbnail and reads the duration. Every type is
	// added to the list, but type 9 is not sent from here.
	private void sendFile(int messageType, String path) {
		TCMessage msgObj = new TCMessage();
		msgObj.setMessageTag(UUID.randomUUID().toString());
		msgObj.setToId(mSession.getFromId());
		msgObj.setToName(mSession.getSessionName());
		msgObj.setToHead(mSession.getSessionHead());
		msgObj.setFromId(Common.getLoginResult(mContext).uid);
		msgObj.setFromName(Common.getLoginResult(mContext).nickName);
		msgObj.setFromHead(Common.getLoginResult(mContext).mSmallHead);
		msgObj.setChatType(mSession.getChatType());
		msgObj.setMessageType(messageType);
		msgObj.setSendTime(System.currentTimeMillis());

		if (messageType == 3) {
			VoiceMessageBody voiceMessageBody = new VoiceMessageBody(path, (int) mReaderImpl.getReaderTime());
			msgObj.addBody(voiceMessageBody);
		} else if (messageType == 2) {
			ImageMessageBody imageMessageBody = new ImageMessageBody(path);
			msgObj.addBody(imageMessageBody);
		} else if (messageType == 9) {
			FileMessageBody fileMessageBody = new FileMessageBody(path);
			msgObj.addBody(fileMessageBody);
		} else if (messageType == 6) {
			File file = new File(path);
			MediaMetadataRetriever media = new MediaMetadataRetriever();
			media.setDataSource(path);
			Bitmap bitmap = media.getFrameAtTime();
			String vedioName = file.getName();
			// The thumbnail name is the video file name up to its first dot plus .jpg, for example
			// clip.mp4 gives clip.jpg.
			String vidioIcon = FeatureFunction.saveTempBitmap(bitmap, vedioName.substring(0, vedioName.indexOf(".")) + ".jpg");
			String s = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			// Duration metadata is in milliseconds, and integer division gives whole seconds, for
			// example 12500 gives 12.
			try {
				media.release();
			} catch (Exception e) {
				e.printStackTrace();
			}
			int duration = Integer.valueOf(s) / 1000;
			VideoMessageBody videoMessageBody = new VideoMessageBody(path, duration, vidioIcon);
			msgObj.addBody(videoMessageBody);
		}

		addTCMessage(msgObj);
		// File messages (type 9) are only added to the list; this path starts no upload for them.
		if (messageType != 9) {
			// 发送给服务器，并保存
			sendFilePath(msgObj, 0);
		}
	}

	/**
	 * 上传文件
	 */
	private void sendFilePath(TCMessage messageInfo, int isResend) {
		// Files go through the same SDK send call as text, and the SDK does the upload; isResend 1
		// marks a retry.
		sendMessage(messageInfo, isResend);
	}

	private void resendFile(TCMessage messageInfo) {
		// Only exceptions thrown while starting the send show this toast; later failures come
		// through the SDK listener as SEND_FAILED.
		try {
			sendFilePath(messageInfo, 1);
		} catch (Exception e) {
			Log.d(TAG, "resendVoice:", e);
			showToast(Strings.getString(R.string.resend_failed));
		}
	}

	// synchronized makes the contains-then-add on downVoiceList one step for callers of this
	// method; the success and failure callbacks remove the URL so it can be fetched again.
	private synchronized void downVoice(final TCMessage msg, final int type) {
		// With no SD card the clip is not downloaded and nothing plays.
		if (!FeatureFunction.checkSDCard()) {
			return;
		}

		// 先判断是否在下载列表中
		if (downVoiceList.contains(msg.getVoiceMessageBody().getVoiceUrl())) {
			return;
		}

		downVoiceList.add(msg.getVoiceMessageBody().getVoiceUrl());

		// The target file sits in the ReaderImpl audio folder, under a name that
		// FeatureFunction.generator derives from the voice URL.
		File audioFile = ReaderImpl.getAudioPath(getBaseContext());
		String audioName = FeatureFunction.generator(msg.getVoiceMessageBody().getVoiceUrl());
		File file = new File(audioFile, audioName);

		HttpGet request = new HttpGet(msg.getVoiceMessageBody().getVoiceUrl());
		DefaultHttpClient client = (DefaultHttpClient) Utility.getNewHttpClient(30 * 1000);
		HttpContext httpContext = new SyncBasicHttpContext(new BasicHttpContext());
		VoiceTask<File> task = new VoiceTask<File>(client, httpContext, new AjaxCallBack<File>() {

			@Override
			public void onSuccess(File voiceFile) {
				super.onSuccess(voiceFile);

				// 下载成功
				downVoiceSuccess(msg, type);
				downVoiceList.remove(msg.getVoiceMessageBody().getVoiceUrl());
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);

				showToast(Strings.getString(R.string.download_voice_error) + strMsg);
				downVoiceList.remove(msg.getVoiceMessageBody().getVoiceUrl());
			}
		});

		// A new pool of up to five threads is built for each download; threads are named
		// "FinalHttp #n" and run one step below normal priority.
		ExecutorService executor = Executors.newFixedThreadPool(5, new ThreadFactory() {
			private final AtomicInteger mCount = new AtomicInteger(1);

			public Thread newThread(Runnable r) {
				Thread tmp = new Thread(r, "FinalHttp #" + mCount.getAndIncrement());
				tmp.setPriority(Thread.NORM_PRIORITY - 1);
				return tmp;
			}
		});

		// The HTTP request and the target file path are passed to the task as its parameters.
		task.executeOnExecutor(executor, request, file.getAbsolutePath());
		executor.shutdown();
	}

	// Plays the clip only when type is 1 and the listener's current tag still matches, so a clip
	// the user left during download stays silent.
	private void downVoiceSuccess(TCMessage msg, int type) {
		if (type == 1) {
			if (mPlayListener.getMessageTag().equals(msg.getMessageTag())) {
				mPlayListener.play(msg);
			}
		}
	}

	/**
	 * 删除图片文件
	 * 
	 * @param url
	 */
	private void deleteImgFile(String url) {
		File file = new File(url);

		if (file.exists()) {
			file.delete();
		}
	}

	// A checked toggle means voice mode: the text field, add and emoji buttons are hidden and the
	// record button is shown. Unchecked restores text mode. Both branches hide the keyboard and
	// the extra panel.
	private void togInfoSelect() {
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

	// Text (type 1) is sent again directly. Image, voice and file types first reset any file
	// body's upload progress to 0 and then go through resendFile. Other types do nothing.
	private void btnResendAction(TCMessage messageInfo) {
		if (messageInfo != null) {
			switch (messageInfo.getMessageType()) {
			// 文本
			case 1:
				sendMessage(messageInfo, 1);

				break;
			// 图片、语音、文件
			case 2:
			case 3:
			case 9:
				if (messageInfo.getFileMessageBody() != null) {
					messageInfo.getFileMessageBody().setUploadProgress(0);
					mAdapter.notifyDataSetChanged();
				}

				resendFile(messageInfo);

				break;
			}
		}
	}

	private void btnEmojiAction() {
		showEmojiGridView();
		mAddBtn.setVisibility(View.VISIBLE);
		mEmotionSendBtn.setVisibility(1);
	}

	// Closes both panels and the keyboard, and puts the add button back, before sending the text
	// field's content.
	private void btnEmojiSendAction() {
		hideExpra();
		hideEmojiGridView();
		mAddBtn.setVisibility(View.VISIBLE);
		mEmotionSendBtn.setVisibility(View.GONE);
		hideSoftKeyboard();
		sendText();
	}

	private void btnCameraAction() {
		getImageFromCamera();
		hideExpra();
	}

	private void btnPhotoAction() {
		getImageFromGallery();
		hideExpra();
	}

	private void btnLocationAction() {
		hideExpra();
		Intent i = new Intent(this, LocationActivity.class);
		startActivityForResult(i, RESQUEST_CODE);
	}

	// Toggles the extra panel; the emoji panel is closed first so both never show at once.
	private void btnAddAction() {
		if (mChatExpraLayout.getVisibility() == View.VISIBLE) {
			hideExpra();
		} else {
			if (mEmotionLayout.getVisibility() == View.VISIBLE) {
				hideEmojiGridView();
			}

			showExpra();
		}
	}

	private void showExpra() {
		// The keyboard is hidden before the panel is shown, so the two do not share the space.
		hideSoftKeyboard();
		mChatExpraLayout.setVisibility(View.VISIBLE);
	}

	private void hideExpra() {
		mChatExpraLayout.setVisibility(View.GONE);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back on key-down hides the keyboard. If a panel is open it is closed and the key is used
		// up so the activity stays; otherwise back goes on as normal.
		if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			hideSoftKeyboard();
			if (mChatExpraLayout.getVisibility() == View.VISIBLE || mEmotionLayout.getVisibility() == View.VISIBLE) {
				hideEmojiGridView();

				return true;
			}
		}

		return super.dispatchKeyEvent(event);
	}

	/**
	 * 保存后发送给服务器
	 */
	private void sendBroad2Save(final TCMessage messageInfo) {
		/**
		 * 保存到本地，更新状态
		 */
		addTCMessage(messageInfo);

		/**
		 * 发送给服务器
		 */
		sendMessage(messageInfo, 0);
	}

	// Results arrive on SDK threads, so UI work is posted to mHandler. Error code 3 deletes this
	// group and session locally, refreshes counts and shows the removal dialog. Any other error
	// posts SEND_FAILED with the SDK's message, and success posts SEND_SUCCESS; both carry
	// isResend in arg1.
	private void sendMessage(final TCMessage msg, final int isResend) {
		TCChatManager.getInstance().sendMessage(msg, new TCMessageListener() {

			@Override
			public void doComplete() {

			}

			@Override
			public void onError(TCMessage msg, TCError tcError) {
				if(tcError.errorCode == 3){
					TCChatManager.getInstance().deleteGroupFromTable(mSession.getFromId(), mSession.getChatType());
					TCChatManager.getInstance().deleteSession(mSession.getFromId(), mSession.getChatType());
					mContext.sendBroadcast(new Intent("com.talritro.intent.action.UPDATE_COUNT_ACTION"));
					mContext.sendBroadcast(new Intent("com.talritro.fragment.intent.action.ACTION_UPDATE_SESSION_UNREAD_COUNT"));
					// The dialog is shown through the handler because this callback does not run
					// on the main thread.
					mHandler.sendEmptyMessage(SHOW_KICK_OUT_DIALOG);
				}else {
					Message message = new Message();
					message.what = SEND_FAILED;
					message.arg1 = isResend;
					message.obj = msg;
					mHandler.sendMessage(message);
				}
			}

			@Override
			public void onError(TCError tcError) {

			}

			@Override
			public void doComplete(TCMessage msg) {
				mContext.sendBroadcast(new Intent("com.talritro.intent.action.UPDATE_COUNT_ACTION"));
				mContext.sendBroadcast(new Intent("com.talritro.fragment.intent.action.ACTION_UPDATE_SESSION_UNREAD_COUNT"));

				Message message = new Message();
				message.what = SEND_SUCCESS;
				message.arg1 = isResend;
				message.obj = msg;
				mHandler.sendMessage(message);
			}

			@Override
			public void onProgress(int progress) {
				// Progress is tracked only for type 9 file messages: it is written into the list's
				// own message object and then redrawn through UPDATE_PROGRESS.
				if (msg.getMessageType() == 9) {
					msg.getFileMessageBody().setUploadProgress(progress);
					mHandler.sendEmptyMessage(UPDATE_PROGRESS);
				}
			}

		});
	}

	// Sets send state 2 before display. A tag already in the list is not added again, so a resend
	// keeps one row. The session is then recorded in the SDK and a count refresh is broadcast.
	// mAdapter must already exist.
	private void addTCMessage(final TCMessage msgObj) {
		msgObj.setSendState(2);

		boolean isHas = false;
		if (messageInfos.size() != 0) {
			for (int i = 0; i < messageInfos.size(); i++) {
				if (messageInfos.get(i).getMessageTag()
						.equals(msgObj.getMessageTag())) {
					isHas = true;

					break;
				}
			}

			if (!isHas) {
				messageInfos.add(msgObj);
			}
		} else {
			messageInfos.add(msgObj);
		}

		// A full invalidate makes the list rebuild its rows, not just rebind them.
		mAdapter.notifyDataSetInvalidated();
		if (messageInfos != null && messageInfos.size() != 0) {
			mListView.setSelection(messageInfos.size() - 1);
		}

		// Adding the session keeps the conversation list in step with the newest message.
		TCChatManager.getInstance().addSession(msgObj);
		mContext.sendBroadcast(new Intent("com.talritro.intent.action.UPDATE_COUNT_ACTION"));
	}

	/**
	 * 处理生命周期问题
	 */
	@Override
	protected void onPause() {
		// If a recording dialog is still open it is cancelled; otherwise the stop flag is reset
		// for the next recording.
		super.onPause();

		mVoiceSendBtn.setBackgroundResource(R.drawable.send_voice_btn_n);
		if (!mReaderImpl.mIsStop) {
			mReaderImpl.cancelDg();
		} else {
			mReaderImpl.mIsStop = false;
		}
	}

	@Override
	protected void onDestroy() {
		// Unregisters receivers, refreshes counts elsewhere, stops playback, resets row images,
		// then deletes and frees cached bitmaps.
		super.onDestroy();
		// 注销相关广播
		if (mIsRegisterReceiver) {
			unregisterReceiver();
		}

		// mReaderImpl is null if the activity is destroyed before INIT_COMPONENT ran.
		if (mReaderImpl != null) {
			mReaderImpl.unregisterRecordReceiver();
		}

		mContext.sendBroadcast(new Intent("com.talritro.intent.action.UPDATE_COUNT_ACTION"));
		mContext.sendBroadcast(new Intent("com.talritro.fragment.intent.action.ACTION_UPDATE_SESSION_UNREAD_COUNT"));
		if (mPlayListener != null) {
			mPlayListener.stop();
		}

		// 重置listview
		if (messageInfos != null) {
			// Still-attached avatar and image views are reset so they no longer point at bitmaps
			// recycled below.
			ImageView view = null;
			for (int i = 0; i < messageInfos.size(); i++) {
				if (!TextUtils.isEmpty(messageInfos.get(i).getFromHead())) {
					view = (ImageView) mListView.findViewWithTag(messageInfos
							.get(i).getFromHead());

					if (view != null) {
						view.setImageBitmap(null);
						view.setImageResource(R.drawable.chat_default_header);
					}
				}

				if (messageInfos.get(i).getMessageType() == 2) {
					view = (ImageView) mListView
							.findViewWithTag(messageInfos.get(i)
									.getImageMessageBody().getImageUrlS());

					if (null != view) {
						view.setImageBitmap(null);
						view.setVisibility(View.GONE);
					}
					// local resource
					if (!messageInfos.get(i).getImageMessageBody()
							.getImageUrlS().startsWith("http://")
							&& messageInfos.get(i).getSendState() != 1) {

						if (mAdapter != null) {

							// Keys removed here are spared from the file deletion below; every key
							// left in the bitmap cache is deleted from disk.
							mAdapter.getBitmapCache().remove(
									messageInfos.get(i).getImageMessageBody()
											.getImageUrlS());
						}
					}
				}
			}
		}

		// 删除本地数据
		Set<String> keys = mAdapter != null ? mAdapter.getBitmapCache().keySet() : null;
		if (keys != null && !keys.isEmpty()) {
			for (String item : keys) {
				deleteImgFile(item);
			}
		}

		if (mAdapter != null) {
			// 释放图片数据
			FeatureFunction.freeBitmap(mAdapter.getImageLoader().getImageBuffer());
			// The loader buffer is freed by FeatureFunction, and the soft-reference cache by
			// freeBitmap.
			freeBitmap(mAdapter.getBitmapCache());
		}

		System.gc();
	}

	// Recycles every bitmap still held by the soft references, then empties the map; a null or
	// empty map is ignored.
	private void freeBitmap(HashMap<String, SoftReference<Bitmap>> map) {
		if (map == null || map.isEmpty()) {
			return;
		}

		for (SoftReference<Bitmap> item : map.values()) {
			if (item.get() != null && !item.get().isRecycled()) {
				item.get().recycle();
			}
		}

		map.clear();
	}

	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_NOTIFY_CHAT_MESSAGE);
		filter.addAction(DESTORY_ACTION);
		filter.addAction("com.talritro.fragment.intent.action.ACTION_READ_VOICE_STATE");
		filter.addAction("com.talritro.fragment.intent.action.ACTION_RECORD_AUTH");
		filter.addAction(ACTION_CLEAR_RECORD);
		filter.addAction(ACTION_UPDATE_TEMP_CHAT_NAME);
		// On API 33 and later the receiver is registered as not exported, so broadcasts from other
		// apps do not reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(chatReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(chatReceiver, filter);
		}
		mIsRegisterReceiver = true;
	}

	private void unregisterReceiver() {
		unregisterReceiver(chatReceiver);
	}

	private BroadcastReceiver chatReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (ACTION_NOTIFY_CHAT_MESSAGE.equals(action)) {
				// 当广播的消息属于当前会话时，更新已读状态并显示
				TCMessage messageInfo = (TCMessage) intent.getSerializableExtra(EXTRAS_MESSAGE);
				// Chat type 100 messages are matched by sender id; all others by recipient id plus
				// chat type. A match is marked read in the store and counts are refreshed before
				// the row is shown.
				if (messageInfo.getChatType() == 100
						&& messageInfo.getFromId().equals(mSession.getFromId())) {
					messageInfo.setReadState(1);
					TCChatManager.getInstance().updateMessageReadState(
							messageInfo);

					// 处理消息展示界面底部未读数以及会话界面未读数
					mContext.sendBroadcast(new Intent(
							"com.talritro.intent.action.UPDATE_COUNT_ACTION"));
					mContext.sendBroadcast(new Intent(
							"com.talritro.fragment.intent.action.ACTION_UPDATE_SESSION_UNREAD_COUNT"));

					notifyMessage(messageInfo);
				} else {
					// 消息目标ID与当前会话ID一致，并且会话类型相同
					if (messageInfo.getToId().equals(mSession.getFromId())
							&& messageInfo.getChatType() == mSession.getChatType()) {
						messageInfo.setReadState(1);
						TCChatManager.getInstance()
								.updateMessageReadState(messageInfo);

						// 处理消息展示界面底部未读数以及会话界面未读数
						mContext.sendBroadcast(new Intent("com.talritro.intent.action.UPDATE_COUNT_ACTION"));
						mContext.sendBroadcast(new Intent("com.talritro.fragment.intent.action.ACTION_UPDATE_SESSION_UNREAD_COUNT"));

						notifyMessage(messageInfo);
					}
				}
			} else if (action.equals(DESTORY_ACTION)) {
				// Finishes this screen for any DESTORY_ACTION broadcast, with no session check.
				ChatUserActivity.this.finish();
			} else if ("com.talritro.fragment.intent.action.ACTION_READ_VOICE_STATE".equals(action)) {
				TCMessage messageInfo = (TCMessage) intent
						.getSerializableExtra(EXTRAS_MESSAGE);
				// 变更语音状态
				TCChatManager.getInstance().updateMessageVoiceReadState(
						messageInfo);
				// The store is updated first; changeVoiceState then updates the row on the main
				// thread.
				changeVoiceState(messageInfo);
			} else if (action
					.equals("com.talritro.fragment.intent.action.ACTION_RECORD_AUTH")) {
				showToast(Strings.getString(R.string.record_auth_control));
			} else if (action.equals(ACTION_CLEAR_RECORD)) {
				String msgFromId = intent.getStringExtra("id");
				int chatType = intent
						.getIntExtra("chatType", 0);

				if (!TextUtils.isEmpty(msgFromId)
						&& msgFromId.equals(mSession.getFromId())
						&& chatType == mSession.getChatType()) {
					// Reloads the first page and passes the new list to the adapter, because
					// messageInfos now points at a different object from the adapter's.
					messageInfos = TCChatManager.getInstance().getMessageList(
							-1, mSession.getFromId(), mSession.getChatType(),
							20);

					if (messageInfos == null) {
						messageInfos = new ArrayList<TCMessage>();
					}

					if (mAdapter != null) {
						mAdapter.setData(messageInfos);
						mAdapter.notifyDataSetChanged();
					}
				}

			} else if (action.equals(ACTION_UPDATE_TEMP_CHAT_NAME)) {
				String msgFromId = intent.getStringExtra("id");
				int chatType = intent
						.getIntExtra("chatType", 0);
				String name = intent.getStringExtra("name");
				String head = intent.getStringExtra("head");

				if (!TextUtils.isEmpty(msgFromId)
						&& msgFromId.equals(mSession.getFromId())
						&& chatType == mSession.getChatType()) {
					mSession.setSessionName(name);
					titileTextView.setText(name);

					// The head is replaced only when the broadcast carries a non-empty one; the
					// name is always taken.
					if(!TextUtils.isEmpty(head)){
						mSession.setSessionHead(head);
					}
				}
			}
		}
	};

	/**
	 * 清除Notification
	 */
	void clearNotification() {
		// Cancels the notification whose id is the hash code of the session's fromId.
		NotificationManager notificationmanager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);

		if (notificationmanager != null && mSession != null) {
			notificationmanager.cancel(mSession.getFromId().hashCode());
		}
	}

	// Built on the main thread, so it runs there; all list and view changes from background
	// callbacks come through here.
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SEND_SUCCESS: {
				TCMessage messageInfo = (TCMessage) msg.obj;
				int isResend = msg.arg1;

				// Success and failure are handled the same way: the row takes whatever state the
				// SDK put in the returned message.
				modifyMessageState(messageInfo);
			}

			break;

			case SEND_FAILED: {
				TCMessage messageInfo = (TCMessage) msg.obj;

				modifyMessageState(messageInfo);

			}

			break;

			// Scrolls to the newest message unless the layout grew.
			case MSG_RESIZE:
				if (msg.arg1 != BIGGER && messageInfos != null && messageInfos.size() != 0) {
					mListView.setSelection(messageInfos.size() - 1);
				}

				break;
			case UPDATE_PROGRESS:
				mAdapter.notifyDataSetChanged();
				break;

			// Hides the loading dialog that onCreate showed, once setup is done.
			case INIT_COMPONENT:
				initComponent();
				baseHideProgressDialog();
				break;
			case SHOW_KICK_OUT_DIALOG:
				// Type 1 with selfAction false gives the wording for being removed from the group.
				showDestoryDialog(1, false);
				break;
			default:
				break;
			}
		}
	};

	// Resize direction codes carried in MSG_RESIZE arg1.
	private final static int BIGGER = 1;
	private final static int SMALLER = 2;

	// Finds the row with the same tag and copies the send state, read state and send time, plus
	// the body the SDK returned for image, voice and video types. Rows not found are ignored.
	private void modifyMessageState(TCMessage messageInfo) {
		TCMessage modifyTCMessage;
		for (int i = 0; i < messageInfos.size(); i++) {
			if (messageInfo.getMessageTag().equals(
					messageInfos.get(i).getMessageTag())) {
				modifyTCMessage = messageInfos.get(i);
				modifyTCMessage.setSendState(messageInfo.getSendState());
				if (messageInfo.getMessageType() == 2) {
					modifyTCMessage.setImageMessageBody(messageInfo
							.getImageMessageBody());
				} else if (messageInfo.getMessageType() == 3) {
					modifyTCMessage.setVoiceMessageBody(messageInfo
							.getVoiceMessageBody());
				} else if (messageInfo.getMessageType() == 6) {
					// For video, the local thumbnail that sendFile wrote is deleted before the
					// SDK's body replaces the old one.
					deleteImgFile(modifyTCMessage.getVideoMessageBody().getVideoThumbUrl());
					modifyTCMessage.setVideoMessageBody(messageInfo.getVideoMessageBody());
				}

				modifyTCMessage.setReadState(messageInfo.getReadState());
				modifyTCMessage.setSendTime(messageInfo.getSendTime());
				mAdapter.notifyDataSetInvalidated();
				break;
			}
		}
	}

	// Same as sendFile, except that type 3 takes its duration from the recorder callback instead
	// of mReaderImpl.
	private void sendVoice(int messageType, String path, int duration) {
		TCMessage msgObj = new TCMessage();
		msgObj.setMessageTag(UUID.randomUUID().toString());
		msgObj.setToId(mSession.getFromId());
		msgObj.setToName(mSession.getSessionName());
		msgObj.setToHead(mSession.getSessionHead());
		msgObj.setFromId(Common.getLoginResult(mContext).uid);
		msgObj.setFromName(Common.getLoginResult(mContext).nickName);
		msgObj.setFromHead(Common.getLoginResult(mContext).mSmallHead);
		msgObj.setChatType(mSession.getChatType());
		msgObj.setMessageType(messageType);
		msgObj.setSendTime(System.currentTimeMillis());

		if (messageType == 3) {
			VoiceMessageBody voiceMessageBody = new VoiceMessageBody(path, duration);
			msgObj.addBody(voiceMessageBody);
		} else if (messageType == 2) {
			ImageMessageBody imageMessageBody = new ImageMessageBody(path);
			msgObj.addBody(imageMessageBody);
		} else if (messageType == 9) {
			FileMessageBody fileMessageBody = new FileMessageBody(path);
			msgObj.addBody(fileMessageBody);
		} else if (messageType == 6) {
			File file = new File(path);
			MediaMetadataRetriever media = new MediaMetadataRetriever();
			media.setDataSource(path);
			Bitmap bitmap = media.getFrameAtTime();
			String vedioName = file.getName();
			String vidioIcon = FeatureFunction.saveTempBitmap(bitmap, vedioName.substring(0, vedioName.indexOf(".")) + ".jpg");
			String s = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			int time = Integer.valueOf(s) / 1000;
			VideoMessageBody videoMessageBody = new VideoMessageBody(path, time, vidioIcon);
			msgObj.addBody(videoMessageBody);
		}

		addTCMessage(msgObj);

		// 文件消息不直接发送消息
		if (messageType != 9) {
			// 发送给服务器，并保存
			sendFilePath(msgObj, 0);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.emotion_send_btn: // 发送表情数据
			btnEmojiSendAction();
			break;
		case R.id.emotion_btn: // 显示表情
			btnEmojiAction();
			break;
		// Switching between text and voice first asks for record permission; the mode changes only
		// when all requested permissions are granted.
		case R.id.chat_box_btn_info: // 文本和语音
			// 进入权限判断
			PermissionsHelper.showPermissionDialog(this,
					new String[] { "android.permission.RECORD_AUDIO" },
					"为了发送语音消息，需要获取录音权限", new OnPermissionCallback() {
						@Override
						public void onGranted(List<String> permissions,
								boolean all) {
							if (!all) {
								return;
							}

							// Set when entering voice mode so the list growth that follows does
							// not bring back the add button that togInfoSelect hides.
							if (mToggleBtn.isChecked()) {
								mIsEmojiClick = true;
							} else {
								mIsEmojiClick = false;
							}

							hideEmojiGridView();
							togInfoSelect();
						}
					});

			break;
		case R.id.chat_vedio_btn:// 发送视频
			hideExpra();
			getVideo();
			break;
		case R.id.chat_box_btn_add:// 发送地址、发送照片、打开相册
			btnAddAction();
			break;
		case R.id.chat_box_expra_btn_camera:// 打开相机按钮发送图片
			btnCameraAction();
			break;
		case R.id.chat_box_expra_btn_picture:// 从相册中获取图片
			btnPhotoAction();
			break;
		case R.id.chat_box_expra_btn_location:// 打开地址
			btnLocationAction();
			break;
		case R.id.left_btn:
			hideSoftKeyboard();
			finish();
			break;
		}
	}

	/**
	 * 捕获视频
	 */
	private void getVideo() {
		Intent intent = new Intent();
		intent.setType("video/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		// 125 matches the onActivityResult case that calls originalVedio.
		startActivityForResult(Intent.createChooser(intent, Strings.getString(R.string.choose_video)), 125);
	}

	/**
	 * 获取所选视频路径并发送
	 * 
	 * @param data
	 */
	private void originalVedio(Intent data) {
		// Turns the chosen video into a file path, checks the extension and a 20 MB limit, then
		// sends it as type 6.
		Uri uri = data.getData();
		String path = "";

		// 获取路径
		if (!TextUtils.isEmpty(uri.getAuthority())) {
			String[] filePathColumn = { MediaStore.Video.Media.DATA };
			ContentResolver resolver = mContext.getContentResolver();
			// On API above 18 the last path segment is used as the MediaStore id; a segment such
			// as "video:42" is split at the colon to give "42", and one without a colon is used whole.
			if (Build.VERSION.SDK_INT > 18) {
				String wholeID = uri.getLastPathSegment();
				String id = wholeID;
				if (!id.matches("\\d+")) {
					// each segment is delimited by a colon. = ':'
					String[] wd = id.split(":");
					id = wd[wd.length - 1];
				}
				String sel = MediaStore.Video.Media._ID + "=?";
				Cursor cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, filePathColumn, sel, new String[] { id }, null);
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				// If no row matches the id, path stays empty.
				if (cursor.moveToFirst()) {
					path = cursor.getString(columnIndex);
				}
				cursor.close();
			}else{
				Cursor cursor = resolver.query(uri, filePathColumn, null, null, null);
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
				cursor.moveToFirst();
				path = cursor.getString(column_index);
				cursor.close();
			}

			if (path.lastIndexOf(".") < 0) {
				showToast(Strings.getString(R.string.please_choose_video_mp4));
				return;
			}
			String H = path.substring(path.lastIndexOf("."), path.length());
			if (FeatureFunction.isMP4Video(H)) {
				File file = new File(path);
				long size = file.length();
				// 20 * 1024 * 1024 = 20971520 bytes; larger files show a toast and are not sent.
				if (size > 20 * 1024 * 1024) {
					showToast(Strings.getString(R.string.vedio_too_large));
					return;
				}
				
				sendFile(6, path);
			} else {
				showToast(Strings.getString(R.string.please_choose_video_mp4));
			}
		} else {
			path = uri.getPath();
			Log.d("may", "path=" + uri.getPath());
			String H = path.substring(path.lastIndexOf("."), path.length());
			// File URIs are checked with isVideo here, while content URIs above use isMP4Video.
			if (FeatureFunction.isVideo(H)) {
				File file = new File(path);
				long size = file.length();
				if (size > 20 * 1024 * 1024) {
					showToast(Strings.getString(R.string.vedio_too_large));
					return;
				}

				sendFile(6, path);
			} else {
				showToast(Strings.getString(R.string.please_choose_video_mp4));
			}
		}

	}

	/**
	 * 显示软键盘
	 */
	public void showSoftKeyboard() {
		// toggleSoftInput flips the keyboard, so calling this while it is open hides it.
		InputMethodManager imm = (InputMethodManager) mContentEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	// ------------------ 表情使用 start ------------------------//
	private void addView(final int pageIndx) {
		// Builds the grid for page pageIndx and appends it to mViewList. Every cell but the last
		// inserts "[key]" at the cursor, covered by an ImageSpan of that cell's bitmap; the last
		// cell is the delete key.
		View ll = (View) LayoutInflater.from(mContext).inflate(R.layout.emotion_gridview, null);
		final GridView gridView = (GridView) ll.findViewById(R.id.emoji_grid);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position < mTotalEmotionList.get(pageIndx).size() - 1) {
					ImageView imageView = (ImageView) view.findViewById(R.id.emotion);
					if (imageView != null) {
						Drawable drawable = imageView.getDrawable();
						if (drawable instanceof BitmapDrawable) {
							Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();

							String keyStr = mTotalEmotionList.get(pageIndx).get(position);
							BitmapDrawable bd = new BitmapDrawable(ChatUserActivity.this.getResources(), bitmap);
							// Emoji bounds are a square of the pl_emoji size, and 0 if the size is
							// not positive.
							int height = getResources().getDimensionPixelSize(R.dimen.pl_emoji);
							bd.setBounds(0, 0, (height > 0 ? height : 0), (height > 0 ? height : 0));
							ImageSpan imgageSpan = new ImageSpan(bd);
							// The bracketed key is the text that gets sent; the span only changes
							// how it looks in the field.
							SpannableString spannableString = new SpannableString("[" + keyStr + "]");
							spannableString.setSpan(imgageSpan, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

							mContentEdit.getEditableText().insert(mContentEdit.getSelectionStart(), spannableString);
						}
					}
				} else {
					// Delete removes one character before the cursor, or a whole emoji key as
					// shown next.
					int selection = mContentEdit.getSelectionStart();
					String text = mContentEdit.getText().toString();
					if (selection > 0) {
						// Matches only when the cursor is at the very end, the last character
						// is "]" and a "[" comes before it; then everything from the last "[" to
						// the cursor is removed. Example: "hi[emoji_5]" becomes "hi".
						String text2 = text.substring(selection - 1);
						if ("]".equals(text2) && text.lastIndexOf("[") >= 0) {
							int start = text.lastIndexOf("[");
							int end = selection;
							mContentEdit.getText().delete(start, end);
							return;
						}
						mContentEdit.getText().delete(selection - 1, selection);
					}
				}
			}
		});

		EmojiAdapter emoticonsAdapter = new EmojiAdapter(mContext, mTotalEmotionList.get(pageIndx), mWidth);
		gridView.setAdapter(emoticonsAdapter);
		// The list order of views fixes the page order in the pager.
		mViewList.add(ll);
	}

	// Rebuilds one dot per page, 5 dp square with 5 dp side margins, and draws the mPageIndxe dot
	// with the selected image.
	private void showCircle(int pageSize) {
		mLayoutCircle.removeAllViews();
		for (int i = 0; i < pageSize; i++) {
			ImageView moreImage = new ImageView(mContext);
			moreImage.setLayoutParams(new LinearLayout.LayoutParams(FeatureFunction.dip2px(mContext, 5), FeatureFunction.dip2px(mContext, 5)));
			LinearLayout subLayout = new LinearLayout(mContext);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(FeatureFunction.dip2px(mContext, 5), 0, FeatureFunction.dip2px(mContext, 5), 0);
			subLayout.setLayoutParams(params);
			subLayout.addView(moreImage);

			if (mPageIndxe == i) {
				moreImage.setImageResource(R.drawable.circle_d);
			} else {
				moreImage.setImageResource(R.drawable.circle_n);
			}

			mLayoutCircle.addView(subLayout);
		}
	}

	/**
	 * 获取表情数据
	 * 
	 * @return
	 */
	private List<List<String>> getEmojiList() {
		// Lists emoji keys in a fixed display order, then splits them into pages of 20 keys.
		List<String> mEmotionList = new ArrayList<String>();

		for (int i = 85; i <= 88; i++) {
			mEmotionList.add("emoji_" + i);
		}

		for (int i = 340; i <= 363; i++) {
			mEmotionList.add("emoji_" + i);
		}

		for (int i = 94; i <= 101; i++) {
			mEmotionList.add("emoji_" + i);
		}

		for (int i = 115; i <= 117; i++) {
			mEmotionList.add("emoji_" + i);
		}

		for (int i = 364; i <= 373; i++) {
			mEmotionList.add("emoji_" + i);
		}

		for (int i = 12; i <= 17; i++) {
			mEmotionList.add("emoji_" + i);
		}

		for (int i = 0; i <= 11; i++) {
			mEmotionList.add("emoji_" + i);
		}

		for (int i = 18; i <= 84; i++) {
			mEmotionList.add("emoji_" + i);
		}

		for (int i = 89; i <= 93; i++) {
			mEmotionList.add("emoji_" + i);
		}

		for (int i = 102; i <= 114; i++) {
			mEmotionList.add("emoji_" + i);
		}

		for (int i = 118; i <= 339; i++) {
			mEmotionList.add("emoji_" + i);
		}

		List<List<String>> totalList = new ArrayList<List<String>>();
		int pageSize = 0;
		// Rounds the page count up: for example 45 keys give 3 pages, 40 keys give 2.
		if (mEmotionList.size() % 20 == 0) {
			pageSize = mEmotionList.size() / 20;
		} else {
			pageSize = mEmotionList.size() / 20 + 1;
		}
		for (int i = 0; i < pageSize; i++) {
			List<String> list = new ArrayList<String>();
			int startIndex = i * 20;
			list.clear();
			list.addAll(mEmotionList.subList(startIndex, i < pageSize - 1 ? startIndex + 20 : i == pageSize - 1 ? mEmotionList.size() : 0));
			// Each page ends with the delete key, which addView's click handler treats as the last
			// position.
			list.add("delete_emotion_btn");
			totalList.add(list);
		}

		return totalList;
	}

	// Forces text mode by unchecking the toggle and applying it, then shows the panel and send
	// button. mIsEmojiClick stops the resize listener from hiding that button again.
	private void showEmojiGridView() {
		hideExpra();
		mToggleBtn.setChecked(false);
		togInfoSelect();
		mIsEmojiClick = true;
		mEmotionLayout.setVisibility(View.VISIBLE);
		mEmotionSendBtn.setVisibility(View.VISIBLE);
	}

	private void hideEmojiGridView() {
		hideExpra();
		mEmotionLayout.setVisibility(View.GONE);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		// Records the new page and redraws the dots so the selected one follows the swipe.
		mPageIndxe = position;
		showCircle(mViewList.size());
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	/**
	 * 输入法发送键监听
	 */
	private TextView.OnEditorActionListener mEditActionLister = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			if (actionId == EditorInfo.IME_ACTION_SEND) {
				// Sends only in text mode; when the field is hidden the action is not consumed.
				if (mContentEdit.getVisibility() == View.VISIBLE) {
					hideSoftKeyboard();
					sendText();

					return true;
				}
			}

			return false;
		}

	};

	/**
	 * 显示是否重新发送对话框
	 * 
	 * @param messageInfo
	 */
	private void showResendDialog(final TCMessage messageInfo) {
		// Reuses the picture-chooser layout as a bottom sheet: its first button is a disabled
		// prompt, the second resends, and the third cancels.
		final Dialog dlg = new Dialog(mContext, R.style.MMThem_DataSheet);
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.choose_picture_dialog, null);

		// A very large minimum width stretches the sheet across the screen.
		layout.setMinimumWidth(10000);

		Button resendButton = (Button) layout.findViewById(R.id.camera);
		resendButton.setText(Strings.getString(R.string.sure_to_resend_message));
		resendButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		resendButton.setTextColor(mContext.getResources().getColor(R.color.content_gray_color));
		resendButton.setEnabled(false);

		Button okButton = (Button) layout.findViewById(R.id.gallery);
		okButton.setText(Strings.getString(R.string.send));

		Button cancelButton = (Button) layout.findViewById(R.id.cancelbtn);
		cancelButton.setText(Strings.getString(R.string.cancel));

		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();

				btnResendAction(messageInfo);
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});

		WindowManager.LayoutParams lp = dlg.getWindow().getAttributes();
		lp.x = 0;
		// Bottom gravity with a large negative y keeps the sheet against the bottom edge.
		lp.y = -1000;
		lp.gravity = Gravity.BOTTOM;
		dlg.onWindowAttributesChanged(lp);
		dlg.setCanceledOnTouchOutside(true);
		dlg.setCancelable(true);
		dlg.setContentView(layout);
		dlg.show();
	}

	// Posts to the main thread. Messages from the logged-in user are skipped, because their own
	// sends are added when sent. It scrolls only if the list was empty or the previous last row
	// was visible: for example with 30 rows after the add, a last visible position of 28 triggers
	// the scroll.
	private void notifyMessage(final TCMessage msg) {
		if (msg == null)
			return;

		mHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					if (!msg.getFromId().equals(Common.getUid(mContext))) {
						messageInfos.add(msg);
						mAdapter.notifyDataSetInvalidated();

						if (messageInfos.size() == 1
								|| mListView.getLastVisiblePosition() == messageInfos.size() - 2) {
							mListView.setSelection(messageInfos.size() - 1);
						}
					}
				} catch (Exception e) {
				}
			}
		});
	}

	// A null message is ignored; otherwise the row update is posted to the main thread.
	private void changeVoiceState(final TCMessage messageInfo) {
		if (messageInfo != null) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					modifyMessageVoiceState(messageInfo);
				}			
			});
		}
	}
	
	// Copies only the voice read state onto the row with the same tag; it does not notify the
	// adapter, so the row shows it on the next redraw.
	private void modifyMessageVoiceState(TCMessage messageInfo) {
		for (int i = 0; i < messageInfos.size(); i++) {
			if (messageInfo.getMessageTag().equals(
					messageInfos.get(i).getMessageTag())) {
				messageInfos.get(i).setVoiceReadState(
						messageInfo.getVoiceReadState());
				break;
			}
		}
	}
}
