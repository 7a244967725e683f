/*
 * Loads the list that voteUserList returns for one vote id and fuid, shows it in a pull-to-refresh
 * list, and opens a profile when a row is tapped; it has no paging. onCreate reads both ids from
 * the intent and starts the first load. getBulletin runs the network call on a background thread
 * and posts the results to mHandler. mHandler fills mDataList on the main thread and then rebuilds
 * the adapter. A pull-down state change posts message 11117, which reloads with type 502 and
 * replaces the current rows.
 */
package com.talritro;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talritro.adapter.MyVoteAdapter;
import com.talritro.entity.MyVoteData;
import com.talritro.entity.MyVoteDataList;
import com.talritro.global.Common;
import com.talritro.global.FeatureFunction;
import com.talritro.global.Strings;
import com.talritro.net.UniversityException;
import com.talritro.widget.MyPullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 投票者,暂时不做分页
 */
public class LookVoterActivity extends BaseActivity implements MyPullToRefreshListView.OnChangeStateListener, AdapterView.OnItemClickListener
{
    private MyPullToRefreshListView mContainer;
    private boolean mIsRefreshing = false;
    private TextView mRefreshViewLastUpdated;
    private LinearLayout mFootView;
    private ListView mListView;
    /**
     * Set to the last successful result in message 11119 and cleared to null when a pull refresh
     * starts.
     */
    private MyVoteDataList mBulletin;
    private int mVoteId;// 投票ID
    private String mFuid;
    private MyVoteAdapter mAdapter;
    /**
     * Backs the adapter directly; it is changed only inside mHandler, so list edits and adapter
     * notifications stay on one thread.
     */
    public List<MyVoteData> mDataList = new ArrayList<MyVoteData>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.annoucement_layout);
        // Falls back to 0 when the intent carries no "voteid" extra.
        mVoteId = getIntent().getIntExtra("voteid", 0);
        mFuid = getIntent().getStringExtra("fuid");
        initComponent();
        // Type 501 is the first load; only this type shows and hides the progress dialog through
        // mBaseHandler.
        getBulletin(501);
    }

    @Override
    void initComponent()
    {
        setTitleContent(R.drawable.back_btn, 0, Strings.getString(R.string.watch_voter));
        findViewById(R.id.first_toolbar_comments_state_btn).setOnClickListener(this);
        mRefreshViewLastUpdated = (TextView) findViewById(R.id.pull_to_refresh_time);
        mContainer = (MyPullToRefreshListView) findViewById(R.id.container);
        mContainer.setOnChangeStateListener(this);
        mListView = mContainer.getList();
        // setOverScrollMode exists only from API level 9, so older devices skip the call.
        if (Build.VERSION.SDK_INT >= 9)
        {
            mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        mListView.setDivider(null);
        mListView.setOnItemClickListener(this);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
            };
        });
    }

    /**
     * With isFull true, or before any adapter exists, a new MyVoteAdapter is built over the same
     * mDataList and set on the list; otherwise the existing adapter is only told its data changed.
     */
    private void updateListView(boolean isFull)
    {
        if (isFull || mAdapter == null)
        {
            mAdapter = new MyVoteAdapter(mContext, mDataList , 4);
            mListView.setAdapter(mAdapter);
        }
        else
        {
            mAdapter.notifyDataSetChanged();
        }
    }

    // loadType: 501 首次加载, 502 下拉刷新, 503 加载更多
    private void getBulletin(final int loadType)
    {
        // When checkNet returns false, no thread is started and nothing is loaded.
        if (!checkNet(loadType, mHandler))
            return;
        new Thread()
        {
            public void run()
            {
                try
                {
                    if (loadType == 501)
                    {
                        Common.sendMsg(mBaseHandler, 11112, Strings.getString(R.string.refreshloading));
                    }
                    MyVoteDataList voter = Common.getUniversityInfo().voteUserList(mVoteId, mFuid);
                    if (voter != null && voter.mState != null && voter.mState.code == 0)
                    {
                        // loadType travels as arg1 so the handler knows whether to clear the old
                        // rows before appending.
                        Common.sendMsg(mHandler, 11119, voter, loadType);
                    }
                    else
                    {
                        // Prefers the server's errorMsg when one is present; a null result, a
                        // missing state or an empty message falls back to the generic load error
                        // text.
                        String errorMsg = (voter != null && voter.mState != null && !TextUtils.isEmpty(voter.mState.errorMsg)) ? voter.mState.errorMsg : Strings
                                .getString(R.string.load_error);
                        Common.sendMsg(mHandler, 11818, errorMsg);
                    }
                    if (loadType == 501)
                    {
                        mBaseHandler.sendEmptyMessage(11113);
                    }
                    // The completion message is posted after 11119 to the same handler. The main
                    // thread processes them in order, so mDataList is already filled when
                    // updateListView or onRefreshComplete runs.
                    switch (loadType)
                    {
                    case 501:
                        mHandler.sendEmptyMessage(3);
                        break;
                    case 502:
                        mHandler.sendEmptyMessage(11118);
                        break;
                    case 503:
                        mHandler.sendEmptyMessage(11106);
                        break;
                    }
                } catch (UniversityException e)
                {
                    e.printStackTrace();
                    // On a UniversityException the dialog is dismissed for every load type, a
                    // timeout text is posted through mBaseHandler, and a refresh still gets 11118.
                    mBaseHandler.sendEmptyMessage(11113);
                    Common.sendMsg(mBaseHandler, 11307, Strings.getString(R.string.timeout));
                    if (loadType == 502)
                    {
                        mHandler.sendEmptyMessage(11118);
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                    checkNet(loadType, mHandler);
                    if (loadType == 501)
                    {
                        mBaseHandler.sendEmptyMessage(11113);
                    }
                    else if (loadType == 502)
                    {
                        mHandler.sendEmptyMessage(11118);
                    }
                }
            }
        }.start();
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, the
     * main thread. Background results posted here can therefore touch views.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
            case 11818:
                // 加载失败
                String errorMsg = (String) msg.obj;
                // A null or empty text falls back to the generic load error string.
                if (errorMsg == null || errorMsg.equals(""))
                {
                    errorMsg = Strings.getString(R.string.load_error);
                }
                showToast(errorMsg);
                break;
            case 11306:
                // 网络错误
                showToast(Strings.getString(R.string.network_error));
                break;
            case 11307:
                // 超时
                String msgData = (String) msg.obj;
                if (msgData == null || msgData.equals(""))
                {
                    msgData = Strings.getString(R.string.timeout);
                }
                showToast(msgData);
                break;
            case 11106:
                // 加载更多完成
                if (mFootView != null)
                {
                    ((ProgressBar) mFootView.findViewById(R.id.hometab_addmore_progressbar)).setVisibility(View.GONE);
                    ((TextView) mFootView.findViewById(R.id.hometab_footer_text)).setText(R.string.add_more);
                }
                if (mAdapter != null)
                {
                    mAdapter.notifyDataSetChanged();
                }
                break;
            // The cached result is dropped and a type-502 load is started; its 11118 completion
            // message ends the refresh animation.
            case 11117:
                // 开始下拉刷新
                mIsRefreshing = true;
                if (mIsRefreshing)
                {
                    if (mBulletin != null)
                    {
                        mBulletin = null;
                    }
                    getBulletin(502);
                }
                else
                {
                    mContainer.onRefreshComplete();
                }
                break;
            case 3:
                // 首次加载完成
                updateListView(true);
                break;
            case 11112:
                // 显示进度框
                String requestMsg = (String) msg.obj;
                showProgressDialog(requestMsg);
                break;
            case 11113:
                // 关闭进度框
                hideProgressDialog();
                break;
            case 11119:
                // 投票者数据
                MyVoteDataList data = (MyVoteDataList) msg.obj;
                // Only a result whose state code is 0 changes the list; anything else leaves the
                // current rows as they are.
                if (data != null && data.mState != null && data.mState.code == 0)
                {
                    mBulletin = data;
                    // For 501 and 502 the old rows are cleared before the new ones are appended.
                    // For example, 5 rows followed by a refresh that returns 3 gives 3 rows, not
                    // 8. Any other type would append. The notify after clear keeps the adapter in
                    // step with the emptied list.
                    if ((msg.arg1 == 501 || msg.arg1 == 502) && mDataList != null && mDataList.size() > 0)
                    {
                        mDataList.clear();
                        if (mAdapter != null)
                        {
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                    // A null or empty server list leaves mDataList empty after a first load or
                    // refresh.
                    if (data.mList != null && data.mList.size() > 0)
                    {
                        mDataList.addAll(data.mList);
                    }
                }
                break;
            case 2:
                // 移除底部视图
                if (mFootView != null)
                {
                    // The footer is removed only if the list reports at least one footer view.
                    if (mListView.getFooterViewsCount()  > 0)
                        mListView.removeFooterView(mFootView);
                }
                if (mAdapter != null)
                {
                    mAdapter.notifyDataSetChanged();
                }
                break;
            case 11118:
                // 下拉刷新完成
                mIsRefreshing = false;
                mContainer.onRefreshComplete();
                updateListView(true);
                break;
            }
        };
    };

    @Override
    public void onClick(View v)
    {
        super.onClick(v);
        // The toolbar button registered in initComponent closes the screen; other ids go only to
        // the superclass handler.
        switch (v.getId())
        {
        case R.id.first_toolbar_comments_state_btn:
            finish();
            break;
        }
    }

    @Override
    public void onChangeState(MyPullToRefreshListView view, int state)
    {
        // 下拉状态变化时调用
        mRefreshViewLastUpdated.setText(FeatureFunction.getRefreshTime());
        // The reload is not started here; it goes through mHandler as message 11117, where the
        // pull refresh starts.
        if (state == 3)
        {
            // 下来刷新
            mHandler.sendEmptyMessage(11117);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Rows whose entry has no mFUser do nothing when tapped.
        if (mDataList.get(position).mFUser != null)
        {
            Intent intent = new Intent(mContext, ProfileActivity.class);
            // If the voter's uid equals the current user's uid, the profile opens with no extras.
            // Otherwise fuid and groupid both carry the voter's uid, and careseat is set to 1.
            if(!Common.getUid(mContext).equals(mDataList.get(position).mFUser.uid)){
                intent.putExtra("fuid", mDataList.get(position).mFUser.uid);
                intent.putExtra("groupid",mDataList.get(position).mFUser.uid );
                intent.putExtra("careseat", 1);
            }
            startActivity(intent);
        }
    }
}
