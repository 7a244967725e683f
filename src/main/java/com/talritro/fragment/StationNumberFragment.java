/*
 * Runs a route-number search inside the group named by the hosting activity's "groupid" extra and
 * lists the hits. A broadcast with the query text starts it: the receiver stores the text and
 * getSearchSeatNum calls Search with type 5 on a worker thread. The reply reaches mHandler as
 * message 3 (results) or 11818 (error text), and mHandler refills mList and rebuilds the adapter.
 * Tapping a row opens ProfileActivity for that row's uid. The receiver is registered in onCreate
 * and unregistered in onDestroy.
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
 * 功      能       路数搜索Fragment
 */
public class StationNumberFragment extends BaseFragment implements android.widget.AdapterView.OnItemClickListener {

    /**
     * Inflated only once and reused across view re-creation; see onCreateView.
     */
    private View             mView;
    private ListView         mListView;
    private SearchGroupAdapter mAdapter;
    /**
     * Rows of the last successful search. Click positions index into this list, and mHandler
     * replaces its contents right before rebuilding the adapter.
     */
    private List<ChildSearch>       mList = new ArrayList<ChildSearch>();
    /**
     * Set by the receiver and read by the worker thread; it keeps the last non-empty query.
     */
    private String mInputSearch;
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {
                if (action.equals("com.talritro.intent.action.get.station.num.data")) {
                    String intputSearch = intent.getStringExtra("search_content");
                    // A missing or empty "search_content" extra is ignored, and the current rows
                    // stay.
                    if (intputSearch == null || intputSearch.equals("")) {
                        return;
                    } else {
                        mInputSearch = intputSearch;
                        // Message 11112 with the add_more_loading text goes to mBaseHandler first.
                        // The worker sends 11113 after a reply or after a UniversityException.
                        Common.sendMsg(mBaseHandler, 11112, Strings.getString(R.string.add_more_loading));
                        getSearchSeatNum(501);
                    }
                }
            }
        }
    };
    /**
     * Taken from the activity intent in onCreate and used for every search and profile launch; it
     * is null when the extra is absent.
     */
    String mGroupID;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent=getActivity().getIntent();
        mGroupID=intent.getStringExtra("groupid");
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.talritro.intent.action.get.station.num.data");
        // Registered on mContext; onDestroy unregisters it from the same context.
        mContext.registerReceiver(mReceiver, filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A kept view is detached from its old parent before reuse, since a view can have only one
        // parent.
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
        // setOverScrollMode only exists from API level 9.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD) {
            mListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        mListView.setDivider(null);
    }

    /**
     * 获取搜索信息，方式是以路数方式进行搜索
     */
    private void getSearchSeatNum(final int loadType) {

        // No thread starts when checkNet, given loadType and mHandler, returns false.
        if (!checkNet(loadType, mHandler)) {
            return;
        } else {
            Thread th = new Thread() {
                @Override
                public void run() {
                    try {
                        // Type 5 is what separates this search from the seat-number one; the call
                        // blocks, hence the worker thread.
                        SearchContent seatNumber = Common.getUniversityInfo().Search(
                                mInputSearch, 5, 1, mGroupID);
                        mBaseHandler.sendEmptyMessage(11113);
                        // Only a reply whose state exists with code 0 is a success. Otherwise
                        // message 11818 carries the server's non-empty errorMsg, or load_error.
                        // Example: a null reply toasts load_error.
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
     * Handles only what-codes 11818 (toast) and 3 (new rows); any other code is ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 11818:
                    String mess = (String)msg.obj;
                    // Falls back to load_error, so a toast always appears.
                    if (mess != null && !mess.equals("")) {
                        showToast(mess);
                    } else {
                        showToast(Strings.getString(R.string.load_error));
                    }
                    break;
                case 3:
                    SearchContent list = (SearchContent)msg.obj;
                    // The old rows are cleared first, so a successful reply without searchList
                    // leaves the list empty.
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
        // A new adapter in mode 3 is built on every update. ListViewUtlis then sets the ListView's
        // height from its children.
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
        // Only another user's row gets "fuid", "groupid" and "careseat" 1; one's own row opens
        // ProfileActivity without extras.
        if(!mList.get(position).uid.equals(Common.getUid(mContext))){
            intent.putExtra("fuid", mList.get(position).uid);
	    intent.putExtra("groupid", mGroupID);
            intent.putExtra("careseat", 1);
        }
        startActivity(intent);
    }
}
