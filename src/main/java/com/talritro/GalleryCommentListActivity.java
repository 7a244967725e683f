/*
 * Shows the comments on one gallery picture, chosen by the "picID" extra, and lets the user post a
 * new one. Network work runs on short-lived worker threads that never touch views: they post
 * numbered messages to mHandler, and the main-thread handler updates mCommentList, the adapter,
 * dialogs and toasts. The code passed to getCommentList picks the kind of load: 501 is the first
 * load from onCreate, 502 is a refresh after a pull, and 503 fetches more rows when scrolling
 * stops at the last row. A successful post clears the input box and calls clickrefresh on the
 * container. Worker threads write mLoading and mNoMore, and the scroll listener reads them to
 * decide whether to request another page.
 */
package com.talritro;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talritro.adapter.GalleryCommentAdapter;
import com.talritro.entity.AppState;
import com.talritro.entity.GalleryComment;
import com.talritro.entity.GalleryCommentList;
import com.talritro.global.Common;
import com.talritro.global.FeatureFunction;
import com.talritro.global.Strings;
import com.talritro.net.UniversityException;
import com.talritro.widget.MyPullToRefreshListView;
import com.talritro.widget.ResizeLayout;

import java.util.ArrayList;
import java.util.List;

public class GalleryCommentListActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        View.OnTouchListener
{
    
    private EditText mContentEditText;
    private Button mSendBtn;
    /**
     * Set when a pull refresh starts (11117) and cleared when its result arrives (11118), so a
     * second pull can close the first indicator.
     */
    private boolean mIsRefreshing = false;
    /**
     * What code posted by commentGallery after a successful post; it must stay distinct from the
     * numeric codes in the handler switch.
     */
    private static final int COMMENT_SUCCESS = 0x114;
    private MyPullToRefreshListView mContainer;
    private RelativeLayout mBottomLayout;
    private ResizeLayout mRootLayout;
    /**
     * True from the start to the end of each getCommentList worker, and from the moment the scroll
     * listener asks for a page; while it is true the scroll listener does not ask for another page.
     */
    private boolean mLoading = false;
    /**
     * Set to the opposite of hasMore after each successful fetch; the scroll listener requests a
     * further page only while this is false.
     */
    private boolean mNoMore = false;
    /**
     * The same instance is handed to the adapter, so it is only cleared and refilled in place,
     * never replaced. The handler changes it, and the load-more worker reads its last element.
     */
    private List<GalleryComment> mCommentList = new ArrayList<GalleryComment>();
    private GalleryCommentAdapter mAdapter;
    private ListView mListView;
    private TextView mRefreshViewLastUpdated;
    /**
     * Read from the intent in initComponent and passed to both the fetch and the post calls.
     */
    private String mPictureID = "";
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.gim_moving);
        initComponent();
        
        // 11112: show progress dialog
        Message message = new Message();
        message.what = 11112;
        message.obj = Strings.getString(R.string.send_loading);
        // The dialog shown here is hidden when 11113 arrives, and the initial-load worker always
        // sends 11113, even after a failure.
        mHandler.sendMessage(message);
        // 501: initial load
        getCommentList(501);
    }
    
    void initComponent()
    {
        setTitleContent(R.drawable.back_btn, 0, Strings.getString(R.string.comment));
        findViewById(R.id.leftImage).setOnClickListener(this);
        mBottomLayout = (RelativeLayout)findViewById(R.id.RelativeLayout1);
        
        // For role 2 the comment input row is hidden, so the screen only lists comments.
        if (Common.getLoginResult(mContext).role == 2)
        {
            mBottomLayout.setVisibility(View.GONE);
        }
        // Read before onCreate starts the first load, which uses it.
        mPictureID = getIntent().getStringExtra("picID");
        mRefreshViewLastUpdated = (TextView)findViewById(R.id.pull_to_refresh_time);
        mContainer = (MyPullToRefreshListView)findViewById(R.id.container);
        mContainer.setOnChangeStateListener(new MyPullToRefreshListView.OnChangeStateListener()
        {
            public void onChangeState(MyPullToRefreshListView listView, int state)
            {
                // The timestamp is updated on every state change, not only when a refresh starts.
                mRefreshViewLastUpdated.setText(FeatureFunction.getRefreshTime());
                // state 3: pulled to refresh
                if (state == 3)
                {
                    mHandler.sendEmptyMessage(11117);
                }
            }
        });
        mListView = mContainer.getList();
        // setOverScrollMode exists only from API level 9, so older devices skip it.
        if (Build.VERSION.SDK_INT >= 9)
        {
            mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        mListView.setOnItemClickListener(this);
        // Touching the list hides the soft keyboard; see onTouch.
        mListView.setOnTouchListener(this);
        mListView.setDivider(null);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                // All four conditions must hold: scrolling stopped, the last row visible, the end
                // not marked, and no fetch running. For example, with 20 rows and last visible
                // position 19, 11105 is sent.
                if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
                        && (view.getLastVisiblePosition() == (view.getCount() - 1)) && !mNoMore && !mLoading)
                {
                    mLoading = true;
                    mHandler.sendEmptyMessage(11105);
                }
            }
            
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                
            }
        });
        mContentEditText = (EditText)findViewById(R.id.comment_edit_box);
        mContentEditText.setHint(Strings.getString(R.string.write_your_comment));
        // Single-line mode keeps the box to one row, so a comment cannot contain line breaks.
        mContentEditText.setSingleLine(true);
        mSendBtn = (Button)findViewById(R.id.commentBtn);
        mSendBtn.setText(Strings.getString(R.string.comment));
        mSendBtn.setOnClickListener(this);
    }
    
    // loadType: 501 initial load, 502 refresh, 503 load more
    private void getCommentList(final int loadType)
    {
        Thread thread = new Thread()
        {
            @Override
            public void run()
            {
                GalleryCommentList commentList = null;
                try
                {
                    mLoading = true;
                    String id = "";
                    // Only load-more sends a cursor: the id of the last comment held. With 20
                    // comments it is the id at index 19. If the list is empty, id stays empty, as
                    // it does for 501 and 502.
                    if (loadType == 503)
                    {
                        if ((mCommentList != null) && (mCommentList.size() != 0))
                        {
                            id = mCommentList.get(mCommentList.size() - 1).id;
                        }
                    }
                    commentList = Common.getUniversityInfo().getCommentList(mPictureID, id);
                    // A fetch succeeds only with a non-null result whose state code is 0; anything
                    // else goes to the error branch.
                    if ((commentList != null) && (commentList.mState.code == 0))
                    {
                        boolean hasMore = true;
                        // When page info is present, hasMore comes straight from it. Without it,
                        // hasMore stays true for a 502 refresh and becomes false for 501 and 503.
                        if (commentList.mPageInfo == null)
                        {
                            if (loadType != 502)
                            {
                                hasMore = false;
                            }
                        }
                        else
                        {
                            hasMore = commentList.mPageInfo.mHasMore;
                        }
                        mNoMore = !hasMore;
                    }
                    else
                    {
                        // Failures show a toast through 11818, using the server's errorMsg when it
                        // is non-empty and load_error otherwise.
                        Message message = new Message();
                        message.what = 11818;
                        if ((commentList != null) && (commentList.mState != null)
                                && (!TextUtils.isEmpty(commentList.mState.errorMsg)))
                        {
                            message.obj = commentList.mState.errorMsg;
                        }
                        else
                        {
                            message.obj = Strings.getString(R.string.load_error);
                        }
                        
                        mHandler.sendMessage(message);
                    }
                }
                catch (UniversityException e)
                {
                    // On UniversityException commentList stays null and a timeout toast is queued
                    // with 11307.
                    e.printStackTrace();
                    Message message = new Message();
                    message.what = 11307;
                    message.obj = Strings.getString(R.string.timeout);
                    mHandler.sendMessage(message);
                }
                
                // The result message is sent after success, an error state or an exception alike,
                // so the handler always closes the dialog or refresh indicator. obj may be null or
                // carry an error state.
                Message message = new Message();
                switch (loadType)
                {
                    case 501:
                    {
                        message.what = 11113;
                    }
                        break;
                    case 503:
                    {
                        message.what = 11106;
                    }
                        break;
                    case 502:
                    {
                        message.what = 11118;
                    }
                        break;
                }
                message.obj = commentList;
                mHandler.sendMessage(message);
                // mLoading is cleared only after the result is posted, so the next idle scroll at
                // the bottom can fetch again.
                mLoading = false;
            }
        };
        
        thread.start();
    }
    
    private Handler mHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 11113:
                {
                    // First-load result: the dialog is hidden, and updateListView runs even when
                    // the result is null so that the adapter gets created.
                    baseHideProgressDialog();
                    GalleryCommentList commentList = (GalleryCommentList)msg.obj;
                    if (commentList != null)
                    {
                        if (mCommentList != null)
                        {
                            // Clearing before addAll makes the fetched page replace the rows
                            // rather than add to them.
                            mCommentList.clear();
                        }
                        if (commentList.mCommentList != null)
                        {
                            mCommentList.addAll(commentList.mCommentList);
                        }
                    }
                    
                    updateListView();
                }
                    break;
                case 11112:
                {
                    String message = (String)msg.obj;
                    showProgressDialog(message);
                }
                    break;
                case 11118:
                {
                    // The refresh indicator stops first. Rows are replaced only for a non-null
                    // result; after an exception the old rows stay.
                    mIsRefreshing = false;
                    mContainer.onRefreshComplete();
                    GalleryCommentList commentList = (GalleryCommentList)msg.obj;
                    if (commentList != null)
                    {
                        if (mCommentList != null)
                        {
                            mCommentList.clear();
                        }
                        if (commentList.mCommentList != null)
                        {
                            mCommentList.addAll(commentList.mCommentList);
                        }
                        updateListView();
                    }
                }
                    break;
                case 11106:
                {
                    // Load-more appends to the current rows without clearing and without filtering
                    // duplicates.
                    GalleryCommentList commentList = (GalleryCommentList)msg.obj;
                    if (commentList != null)
                    {
                        if (commentList.mCommentList != null)
                        {
                            mCommentList.addAll(commentList.mCommentList);
                        }
                        updateListView();
                    }
                    
                }
                    break;
                case 11306:
                {
                    showToast(Strings.getString(R.string.network_error));
                }
                    break;
                case 11307:
                {
                    String message = (String)msg.obj;
                    // Falls back to the timeout text when obj is null or empty.
                    if ((message == null) || (message.equals("")))
                    {
                        message = Strings.getString(R.string.timeout);
                    }
                    showToast(message);
                }
                    break;
                case COMMENT_SUCCESS:
                {
                    baseHideProgressDialog();
                    // Other components can listen for this action to learn that a comment was
                    // posted.
                    mContext.sendBroadcast(new Intent("com.talritro.intent.action.ACTION_COMMENT_SUCCESS"));
                    mContentEditText.setText("");
                    showToast(Strings.getString(R.string.comment_success));
                    mContainer.clickrefresh();
                }
                    break;
                case 11818:
                {
                    String message = (String)msg.obj;
                    // Falls back to publish_failed when no message was supplied.
                    if ((message == null) || (message.equals("")))
                    {
                        message = Strings.getString(R.string.publish_failed);
                    }
                    showToast(message);
                }
                    break;
                case 11117:
                {
                    // If a refresh is already marked as running, its indicator is closed before
                    // the new fetch starts. Both workers can then finish, and each result replaces
                    // the list.
                    if (mIsRefreshing)
                    {
                        mIsRefreshing = false;
                        mContainer.onRefreshComplete();
                    }
                    mIsRefreshing = true;
                    getCommentList(502);
                }
                    break;
                case 11105:
                {
                    getCommentList(503);
                }
                    break;
            }
            super.handleMessage(msg);
        };
    };
    
    /**
     * The adapter is created around mCommentList when the first result arrives; later calls only
     * notify it, since the list object never changes.
     */
    private void updateListView()
    {
        if (mAdapter == null)
        {
            mAdapter = new GalleryCommentAdapter(mContext, mCommentList);
            mListView.setAdapter(mAdapter);
        }
        else
        {
            mAdapter.notifyDataSetChanged();
        }
    }
    
    private void commentGallery(final String content)
    {
        Thread thread = new Thread()
        {
            public void run()
            {
                // The network is checked first. Without it, 11113 goes to mBaseHandler and 11306
                // shows the network-error toast, and no request is made.
                if (Common.verifyNetwork(mContext))
                {
                	try
                	{
						AppState state = Common.getUniversityInfo().commentGallery(mPictureID, content);
						// A null state or a non-zero code counts as failure; the toast uses the
						// server's errorMsg or falls back to comment_failed.
						if ((state == null) || (state.code != 0))
						{
						    mBaseHandler.sendEmptyMessage(11113);
						    Message message = new Message();
						    message.what = 11818;
						    if ((state != null) && !TextUtils.isEmpty(state.errorMsg))
						    {
						        message.obj = state.errorMsg;
						    }
						    else
						    {
						        message.obj = Strings.getString(R.string.comment_failed);
						    }
						    mHandler.sendMessage(message);
						}
						else
						{
						    // COMMENT_SUCCESS hides the dialog, broadcasts, clears the box and
						    // refreshes.
						    mHandler.sendEmptyMessage(COMMENT_SUCCESS);
						}
					} catch (UniversityException e) {
						e.printStackTrace();
						// On UniversityException, 11113 goes to mBaseHandler and a timeout toast
						// is queued with 11307.
						mBaseHandler.sendEmptyMessage(11113);
						Message msg = new Message();
                        msg.what = 11307;
                        msg.obj = Strings.getString(R.string.timeout);
                        mHandler.sendMessage(msg);
					}
                }
                else
                {
                    mBaseHandler.sendEmptyMessage(11113);
                    mHandler.sendEmptyMessage(11306);
                }
            }
        };
        
        thread.start();
    }
    
    public void onClick(View v)
    {
        // The base class handles the click first; this method then handles the two local buttons.
        super.onClick(v);
        switch (v.getId())
        {
            case R.id.commentBtn:
            {
                hideSoftKeyboard();
                // Text is trimmed, so input of only spaces is refused before any dialog or thread
                // starts.
                String content = mContentEditText.getText().toString().trim();
                if (TextUtils.isEmpty(content))
                {
                    showToast(Strings.getString(R.string.please_input_comment_content));
                    return;
                }
                
                Message message = new Message();
                message.what = 11112;
                message.obj = Strings.getString(R.string.send_loading);
                // The progress dialog is queued before the worker starts; each outcome of
                // commentGallery ends it.
                mHandler.sendMessage(message);
                commentGallery(content);
            }
                break;
            case R.id.leftImage:
            {
                finish();
            }
                break;
        }
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        // On finger down, if a focused view has a window token, the soft keyboard is hidden. The
        // touch is then passed on to onTouchEvent, whose return value is used.
        if ((event.getAction() == MotionEvent.ACTION_DOWN) && (getCurrentFocus() != null)
                && (getCurrentFocus().getWindowToken() != null))
        {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 2);
        }
        return super.onTouchEvent(event);
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // position indexes mCommentList directly, and rows whose comment has no user do nothing.
        if (mCommentList.get(position).user != null)
        {
            Intent intent = new Intent(mContext, ProfileActivity.class);
            // fuid is added only when the commenter is not the current user, so the user's own
            // profile opens without it.
            if (!Common.getUid(mContext).equals(mCommentList.get(position).user.uid))
            {
                intent.putExtra("fuid", mCommentList.get(position).user.uid);
            }
            startActivity(intent);
        }
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Image views tagged with each commenter's mSmallHead have their bitmaps cleared; rows not
        // currently shown are not found and are skipped.
        if (mCommentList != null)
        {
            for (int i = 0; i < mCommentList.size(); i++)
            {
                if (mCommentList.get(i).user != null)
                {
                    ImageView img = (ImageView)mListView.findViewWithTag(mCommentList.get(i).user.mSmallHead);
                    if (img != null)
                    {
                        img.setImageBitmap(null);
                    }
                }
            }
        }
        
        if (mAdapter != null)
        {
            // The adapter's image buffer is freed only if an adapter was ever created, which needs
            // at least one load result.
            FeatureFunction.freeBitmap(mAdapter.getImageBuffer());
        }
        
        System.gc();
    }
}
