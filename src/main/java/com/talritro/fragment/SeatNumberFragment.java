/*
 * Runs a seat-number search inside the group named by the hosting activity's "groupid" extra and
 * shows the hits as a list. A broadcast carrying the query text starts the flow. The receiver
 * stores the text, and a worker thread calls Search with type 4. The outcome comes back to
 * mHandler as message 3 (results) or 11818 (error text), and mHandler refills mList and rebuilds
 * the adapter. A tap on a row opens ProfileActivity for that row's uid. The receiver is registered
 * in onCreate and unregistered in onDestroy, so queries are only heard between those two calls.
 */
package com.talritro.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.talritro.ProfileActivity;
import com.talritro.R;
import com.talritro.adapter.SearchGroupAdapter;
import com.talritro.entity.ChildSearch;
import com.talritro.entity.SearchContent;
import com.talritro.global.Common;
import com.talritro.global.ListViewUtlis;
import com.talritro.global.Strings;
import com.talritro.net.UniversityException;

import java.util.ArrayList;
import java.util.List;

/**
 * 功      能       座位号搜索Fragment
 */
public class SeatNumberFragment extends BaseFragment implements android.widget.AdapterView.OnItemClickListener{

    /**
     * Inflated only once and then reused each time the fragment's view is re-created; see
     * onCreateView.
     */
    private View             mView;
    private ListView         mListView;
    private SearchGroupAdapter mAdapter;
    /**
     * Rows of the last successful search. Item-click positions index straight into this list, so
     * it is only replaced in mHandler, right before a new adapter is built on it.
     */
    private List<ChildSearch>       mList = new ArrayList<ChildSearch>();
    /**
     * Written by the receiver and read later by the worker thread in getSearchSeatNum; it always
     * holds the last non-empty query.
     */
    private String mInputSearch;
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {
                if (action.equals("com.talritro.intent.action.get.site.num.data")) {
                    String intputSearch = intent.getStringExtra("search_content");
                    // An absent or empty "search_content" extra is ignored, so no request is made
                    // and the previous results stay on screen.
                    if (intputSearch == null || intputSearch.equals("")) {
                        return;
                    } else {
                        mInputSearch = intputSearch;
                        // The add_more_loading text goes to mBaseHandler as message 11112 before
                        // the request starts. The worker later sends 11113 both when a reply
                        // arrives and when a UniversityException is caught.
                        Common.sendMsg(mBaseHandler, 11112, Strings.getString(R.string.add_more_loading));
                        getSearchSeatNum(501);
                    }
                }
            }
        }
    };
    /**
     * Read from the hosting activity's intent in onCreate and passed to every search and to
     * ProfileActivity; it is null when the extra is absent.
     */
    String mGroupID;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent=getActivity().getIntent();
        mGroupID=intent.getStringExtra("groupid");
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.talritro.intent.action.get.site.num.data");
        // Registered on mContext, so onDestroy must unregister it on the same context.
        mContext.registerReceiver(mReceiver, filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A view can have only one parent, so a kept mView is detached from its previous container
        // before it is returned again.
        if(mView != null) {
            ViewGroup parent = (ViewGroup)mView.getParent();
            if(parent != null) {
                parent.removeView(mView);
            }
        } else {
            mView = LayoutInflater.from(getActivity()).inflate(R.layout.group_fragment, null);
        }
        return mView;
    }

    @Override
    void setupViews(View view) {
        mListView = (ListView)mView.findViewById(R.id.groupList);
        mListView.setOnItemClickListener(this);
        // setOverScrollMode exists only from API level 9, so older releases skip this call.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
            mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        mListView.setDivider(null);
    }

    /**
     * 获取搜索信息，方式是以座位号方式进行搜索
     */
    private void getSearchSeatNum(final int loadType) {

        // checkNet decides from loadType and mHandler whether to go on; when it returns false no
        // thread is started.
        if (!checkNet(loadType, mHandler)) {
            return;
        } else {
            Thread th = new Thread() {
                @Override
                public void run() {
                    try {
                        // The blocking Search call runs off the main thread with the stored query,
                        // type 4, 1 and the group id.
                        SearchContent seatNumber = Common.getUniversityInfo().Search(
                                mInputSearch, 4, 1, mGroupID);
                        mBaseHandler.sendEmptyMessage(11113);
                        // A reply counts as success only when it and its state exist and
                        // state.code is 0. Anything else sends message 11818 with the server's
                        // errorMsg if it is non-empty, else load_error. Example: a reply with code
                        // 2 and an empty errorMsg toasts load_error.
                        if (seatNumber == null || seatNumber.state == null || seatNumber.state.code != 0) {
                            String content = null;
                            if (seatNumber != null && seatNumber.state != null && !TextUtils.isEmpty(seatNumber.state.errorMsg)) {
                                content = seatNumber.state.errorMsg;
                            } else {
                                content = Strings.getString(R.string.load_error);
                            }
                            Common.sendMsg(mHandler, 11818, content);
                            return;
                        }
                        Common.sendMsg(mHandler, 3, seatNumber);
                    } catch (UniversityException e) {
                        e.printStackTrace();
                        mBaseHandler.sendEmptyMessage(11113);
                        Common.sendMsg(mBaseHandler, 11307, Strings.getString(R.string.timeout));
                    } catch (Exception e) {
                        e.printStackTrace();
                        mBaseHandler.sendEmptyMessage(11113);
                        Common.sendMsg(mHandler, 11818, Strings.getString(R.string.load_error));
                    }
                }
            };
            th.start();
        }
    }

    /**
     * Takes the worker's results; only what-codes 11818 and 3 are handled, and others are ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 11818:
                    String mess = (String)msg.obj;
                    // Null or empty error text falls back to load_error, so a toast is always
                    // shown.
                    if (mess != null && !mess.equals("")) {
                        showToast(mess);
                    } else {
                        showToast(Strings.getString(R.string.load_error));
                    }
                    break;
                case 3:
                    SearchContent list = (SearchContent)msg.obj;
                    // On success the old rows are cleared before the new ones are added, so a
                    // reply with no searchList leaves the list empty.
                    if (list != null && list.state != null && list.state.code == 0) {
                        if (mList != null) {
                            mList.clear();
                        }
                        if (list.searchList != null) {
                            mList.addAll(list.searchList);
                        }
                    }
                    updateListView();
                    break;
            }
        }
    };

    /**
     * 更新列表
     */
    private void updateListView() {
        // A fresh adapter in mode 3 is built on every update rather than notifying the old one.
        // The ListView's height is then recomputed from its children by ListViewUtlis.
        mAdapter = new SearchGroupAdapter(mContext, mList, 3);
        mListView.setAdapter(mAdapter);
        ListViewUtlis.setListViewHeightBasedOnChildren(mListView);
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate.
        if (mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        intent.setClass(mContext, ProfileActivity.class);
        // Extras are added only when the row's uid differs from Common.getUid. Tapping one's own
        // row opens ProfileActivity with no "fuid", "groupid" or "careseat".
        if(!mList.get(position).uid.equals(Common.getUid(mContext))){
            intent.putExtra("fuid", mList.get(position).uid);
            intent.putExtra("groupid", mGroupID);
            intent.putExtra("careseat", 1);
        }
        startActivity(intent);
    }
}
