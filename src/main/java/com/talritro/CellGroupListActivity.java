/*
 * Lists the groups beneath a parent group, fetched from the server by property id, group id and
 * uid taken from the intent. If a group id is present, onCreate builds the list, starts a
 * background load, and wires the click handlers. Load results return through mHandler: message 3
 * fills the adapter and 11818 shows an error. Tapping an item's header opens its website in
 * AllianceWebActivity. Tapping the item records the entry, registers temporary membership if the
 * user has not joined, and opens GroupActivity.
 */
package com.talritro;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.GsonUtils;
import com.talritro.adapter.CellGroupAdapter;
import com.talritro.entity.Group;
import com.talritro.entity.GroupListResult;
import com.talritro.global.Common;
import com.talritro.global.Strings;
import com.talritro.net.UniversityException;

public class CellGroupListActivity  extends BaseActivity {
    private RecyclerView recyclerView;
    private CellGroupAdapter cellGroupAdapter;
    private String groupId="";
    private String groupName="";
    private String uid="";
    private String propertyId="";

    /**
     * The extra keys must match the ones onCreate reads back.
     */
    public static void startActivity(Context context, String groupId, String propertyId, String uid, String groupName)
    {
         Intent intent=new Intent(context, CellGroupListActivity.class);
         intent.putExtra("groupId", groupId);
        intent.putExtra("propertyId", propertyId);
        intent.putExtra("uid", uid);
        intent.putExtra("groupName", groupName);
         context.startActivity(intent);

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cell_group_list);
        groupName = getIntent().getStringExtra("groupName");
        groupId = getIntent().getStringExtra("groupId");
        uid = getIntent().getStringExtra("uid");
        propertyId = getIntent().getStringExtra("propertyId");
        // With an empty or null groupId, the screen shows only the toast and the bare layout, and
        // initComponent and initListener are never called.
        if(TextUtils.isEmpty(groupId)) {
            showToast("参数为空");
            return;
        }
        initComponent();
        initListener();
    }
    /**
     * Must run after initComponent, because it uses the adapter created there.
     */
    private void initListener() {

        cellGroupAdapter.addChildClickViewIds(R.id.header);
        cellGroupAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            Group group = cellGroupAdapter.getData().get(position);
            String collageURL = group.website;
            // A group with an empty website ignores the header tap.
            if (collageURL.equals(""))
                return;
            Intent intent = new Intent();
            intent.setClass(CellGroupListActivity.this, AllianceWebActivity.class);
            intent.putExtra("url", collageURL);
            intent.putExtra("type", 1);
            startActivity(intent);
        });


        cellGroupAdapter.setOnItemClickListener((adapter, view, position) -> {
            Group mGroup = cellGroupAdapter.getData().get(position);
            statisticEnterGroup(mGroup.getGroupID());
            // The membership call runs on its own thread and is not awaited, so GroupActivity
            // opens right away and failures are only printed.
            if (mGroup.getGroupIsJoin() != 1) {// 表示未加入社区
                Thread thread = new Thread() {
                    public void run() {
                        try {
                            Common.getUniversityInfo().tmpGroupUser(
                                    mGroup.getGroupID());
                        } catch (UniversityException e) {
                            e.printStackTrace();
                        }
                    }
                };
                thread.start();
            }
            Intent intent = new Intent(mContext, GroupActivity.class);
            // The Group is passed whole as an extra, so putExtra requires it to be Serializable or
            // Parcelable.
            intent.putExtra("group", mGroup);
            Log.d("进入场:", GsonUtils.toJson(mGroup));
            startActivity(intent);
        });
    }

    @Override
    void initComponent() {
        setTitleContent(R.drawable.back_btn, 0, groupName);

        findViewById(R.id.left_btn).setOnClickListener(view -> finish());
        recyclerView = findViewById(R.id.recyclerView);
        cellGroupAdapter = new CellGroupAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(cellGroupAdapter);
        initData();
    }
    /**
     * Message 11818 carries the error text from initData, and a null or empty text falls back to
     * load_error. Message 3 sets the list only when the state's code is 0.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 11818:
                String error = (String) msg.obj;
                if (error == null || error.equals("")) {
                    showToast(Strings.getString(R.string.load_error));
                    return;
                }
                showToast(error);
                break;
            case 3:
                GroupListResult tng = (GroupListResult) msg.obj;
                if (tng == null || tng.mState == null) {
                    return;
                }
                if(tng.mState.code==0){
                    cellGroupAdapter.setList(tng.mGroupList);
                }
                break;
            default:
                break;
            }
        };
    };
    /**
     * Shows the loading message, then a worker thread fetches the list and hides it with 11113. A
     * null result, a missing state or a non-zero code sends 11818 with the server's errorMsg when
     * present, or load_error otherwise. A UniversityException hides the loading message and sends
     * the timeout text as 11307.
     */
    private void initData(){
        Common.sendMsg(mBaseHandler, 11112,
                Strings.getString(R.string.add_more_loading));
        Thread thread = new Thread() {
            public void run() {
                GroupListResult tng = null;
                try {
                    tng = Common.getUniversityInfo().cellGroupList(propertyId, groupId,uid);
                    mBaseHandler.sendEmptyMessage(11113);
                    if (tng == null || tng.mState == null || tng.mState.code != 0) {
                        String errorMsg = null;
                        if (tng == null || tng.mState == null || TextUtils.isEmpty(tng.mState.errorMsg)) {
                            errorMsg = Strings.getString(R.string.load_error);
                        } else {
                            errorMsg = tng.mState.errorMsg;
                        }
                        Common.sendMsg(mHandler, 11818, errorMsg);
                        return;
                    }
                    Common.sendMsg(mHandler, 3, tng);
                } catch (UniversityException e) {
                    mBaseHandler.sendEmptyMessage(11113);
                    Common.sendMsg(mBaseHandler, 11307,
                            Strings.getString(R.string.timeout));
                    e.printStackTrace();
                }
            };
        };
        thread.start();

    }
    /**
     * 统计进入的社区
     * @param groupid
     */
    private void statisticEnterGroup(String groupid){
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    Common.getUniversityInfo().statisticEnterGroup(groupid);
                } catch (UniversityException e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }
}
