/*
 * Searches users by a typed keyword and lets the user tick some of them to invite to a vote, then
 * returns their ids and a message to the calling screen. The search button and scrolling to the
 * bottom of the list both call getList. Its background thread fetches one page and posts the
 * result to mHandler, which fills mList and refreshes the adapter on the main thread. The paging
 * state in mPage, mNoMore and mLoading is shared between that thread and the scroll listener.
 * Ticks are stored on each User's isCheck, and mSelectCount counts them so the select-all button
 * can switch its label.
 */
package com.talritro;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.talritro.adapter.SearchUserAdapter;
import com.talritro.entity.User;
import com.talritro.entity.UserList;
import com.talritro.global.Common;
import com.talritro.global.Strings;
import com.talritro.net.UniversityException;

import java.util.ArrayList;
import java.util.List;

/**
 *  邀请投票界面-搜索
 *
 */
public class InviteVotePersonSearchActivity extends BaseActivity implements OnItemClickListener {

    // 列表显示的用户
    private List<User> mList = new ArrayList<User>();

    // 列表加载任务标示
    private volatile boolean mLoading = false;
    // 标识没有更多的数据了
    private volatile boolean mNoMore = false;
    // Lets only one page load run at a time, so paging state is read and updated in order
    private final Object mLoadLock = new Object();
    // 列表当前页码
    private int mPage = 1;

    /**
     * Trimmed keyword from the last submitted search; load-more requests reuse it, so later pages
     * follow that query rather than whatever is typed now.
     */
    private String mInputSearch;
    // 列表
    private ListView mListView;
    private EditText mSearchContentEditText;
    // 搜索按钮
    private Button mSearchBtn;
    // 全选按钮
    private Button mSelectAllBtn;
    // 邀请按钮
    private Button mInviteBtn;

    /**
     * Created on the first result and bound to mList itself, so every later change must mutate
     * mList in place rather than replace it.
     */
    private SearchUserAdapter mAdapter;
    /**
     * Number of ticked rows in mList, kept in step by onItemClick and the select-all branch and
     * reset to 0 when a new search result replaces the list; comparing it with mList.size() picks
     * the select-all label.
     */
    private int mSelectCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invite_vote_person_search_view);
        initComponent();
    }

    @Override
    void initComponent() {
        // 初始化标题内容
        setTitleContent(R.drawable.back_btn, 0, Strings.getString(R.string.send_invite));
        findViewById(R.id.leftBtn).setOnClickListener(this);

        mListView = (ListView) findViewById(R.id.list);

        mSearchContentEditText = (EditText) findViewById(R.id.content);
        mSearchContentEditText.setHint(Strings.getString(R.string.search_hint));

        mSearchBtn = (Button) findViewById(R.id.ok_btn);
        mSearchBtn.setText(Strings.getString(R.string.ok));
        mSearchBtn.setOnClickListener(this);
        
        mSelectAllBtn = (Button) findViewById(R.id.selectAllBtn);
        mSelectAllBtn.setText(Strings.getString(R.string.select_all));
        mSelectAllBtn.setOnClickListener(this);
        
        mInviteBtn = (Button) findViewById(R.id.inviteBtn);
        mInviteBtn.setText(Strings.getString(R.string.invite));
        mInviteBtn.setOnClickListener(this);

        mListView.setOnItemClickListener(this);

        // Loads the next page only when scrolling stops with the last row visible, no load is
        // running and the server has not reported the final page; posting 11105 makes the handler
        // call getList(503).
        mListView.setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                    if (view.getLastVisiblePosition() == view.getCount() - 1) {
                        if (!mNoMore && !mLoading) {
                            // 滚动到底部时加载更多
                            mHandler.sendEmptyMessage(11105);
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        switch (id) {
           case R.id.leftBtn:
               finish();
               break;
           case R.id.ok_btn:
               // The keyword is trimmed, so a query made only of spaces is rejected by the check
               // below.
               mInputSearch = mSearchContentEditText.getText().toString()
                  .trim();
              if (TextUtils.isEmpty(mInputSearch)) {
                  showToast(Strings.getString(R.string.check_search_content_hint));
                  return;
              }
              // The progress dialog is shown through the handler before the fetch starts; the
              // 11113 result handling hides it again.
              Message message = new Message();
              message.what = 11112;
              message.obj = Strings.getString(R.string.add_more_loading);
              mHandler.sendMessage(message);
               // 501 marks a fresh search, whose result replaces the whole list.
               getList(501);
               break;
           // 全选按钮点击事件
           case R.id.selectAllBtn:
               if (null != mList && 0 != mList.size()) {
                   // Toggle rule: if any row is unticked, tick them all; only when every row is
                   // ticked are they all cleared. Example: with 3 of 5 ticked, one press gives 5
                   // ticked and a count of 5, and a second press gives 0.
                   if (mSelectCount < mList.size()) {
                       for (int i = 0; i < mList.size(); i++) {
                           mList.get(i).isCheck =  true;
                       }
                       mSelectCount = mList.size();
                   } else {
                       for (int i = 0; i < mList.size(); i++) {
                           mList.get(i).isCheck =  false;
                       }
                       mSelectCount = 0;
                   }

                   // The label offers "cancel select all" only when the count equals the list
                   // size, and "select all" otherwise.
                   if (mSelectCount < mList.size()) {
                       mSelectAllBtn.setText(Strings
                               .getString(R.string.select_all));
                   } else if (mSelectCount == mList.size()) {
                       mSelectAllBtn.setText(Strings
                               .getString(R.string.cancel_select_all));
                   }
                   mAdapter.notifyDataSetChanged();
               }

               break;
           // 邀请按钮点击事件
           case R.id.inviteBtn:
               // Joins the uids of ticked rows with commas in list order and with no leading
               // comma; ticked uids 7 and 9 give "7,9".
               String uids = "";
               for (int i = 0; i < mList.size(); i++) {
                   if (mList.get(i).isCheck) {
                       if (!TextUtils.isEmpty(uids)) {
                           uids = uids + "," + mList.get(i).uid;
                       } else {
                           uids = uids + mList.get(i).uid;
                       }
                   }
               }

               // With nothing ticked the string stays empty, so a toast is shown instead of the
               // dialog.
               if (TextUtils.isEmpty(uids)) {
                   showToast(Strings
                           .getString(R.string.please_choose_invited_user));
               } else {
                   showInviteDialog(uids);
               }
               break;
           default:
               break;
        }
    }

    /**
     * Runs on the main thread and applies what the loader thread posts: 11112 shows progress,
     * 11105 starts load-more, 11113 and 11106 deliver fresh and appended pages, and 11818, 11306
     * and 11307 show error toasts.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
               case 11112:
                   String content = (String) msg.obj;
                   showProgressDialog(content);
                   break;
               case 11105:
                   getList(503);
                   break;
               case 11113: {
                   hideProgressDialog();
                   // A null list from a failed or offline fetch also arrives here, so the dialog
                   // is always hidden; the old rows stay because the list is cleared only when the
                   // state code is 0.
                   UserList userList = (UserList) msg.obj;
                   if (userList != null && userList.mState != null) {
                       if (userList.mState.code == 0) {
                           // A new result set drops all earlier ticks, so the count starts again
                           // at 0.
                           mSelectCount = 0;
                           if (mList != null) {
                               mList.clear();
                           }
                           if (userList.mUserList != null) {
                               mList.addAll(userList.mUserList);
                           }
                       }
                   }

                   updateListView();
                   break;
               }
               // Messages 11117 and 11118 are received and ignored, so a refresh result (502)
               // changes nothing on screen.
               case 11117:
                   break;
               case 11106: {
                   // Pages are appended without touching mSelectCount, because rows that are
                   // already ticked stay in the list.
                   UserList userList = (UserList) msg.obj;
                   if (userList != null && userList.mState != null
                           && userList.mState.code == 0) {
                       if (userList.mUserList != null) {
                           mList.addAll(userList.mUserList);
                       }
                       updateListView();
                   }
                   break;
               }
               case 11118:
                   break;
               case 11818: {
                   String errorInfo = (String) msg.obj;
                   // Prefers the message carried by the post and falls back to the generic load
                   // error when it is null or empty.
                   if (errorInfo != null && !errorInfo.equals("")) {
                       showToast(errorInfo);
                   } else {
                       showToast(Strings.getString(R.string.load_error));
                   }
                   break;
               }
               case 11306:
                   showToast(Strings.getString(R.string.network_error));
                   break;
               case 11307: {
                   String errorInfo = (String) msg.obj;
                   // Any empty timeout text falls back to the generic timeout string.
                   if (errorInfo == null || errorInfo.equals("")) {
                       errorInfo = Strings.getString(R.string.timeout);
                   }
                   showToast(errorInfo);
                   break;
               }
               default:
                   break;
            }
        }

    };

    /**
     * The list view has no adapter until the first search result arrives; after that the adapter
     * is only notified, which works because mList is changed in place.
     */
    private void updateListView() {
        if (mAdapter == null) {
            mAdapter = new SearchUserAdapter(mContext, mList);
            // 设置显示复选按钮
            mAdapter.setIsShowCheckBox(true);
            mListView.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataSetChanged();
        }
    }

    // loadType: 501 初始加载, 502 刷新, 503 加载更多
    private void getList(final int loadType) {
        // Network work runs on a plain thread, and every outcome, including no network, is posted
        // to mHandler so views are touched only on the main thread.
        new Thread() {

            @Override
            public void run() {
                synchronized (mLoadLock) {
                if (loadType == 503 && mNoMore) {
                    return;
                }
                if (Common.verifyNetwork(mContext)) {
                    UserList userList = null;
                    try {
                        mLoading = true;
                        // A refresh (502) or a new search (501) restarts at page 1; load more
                        // requests whatever mPage currently holds.
                        if (loadType == 502 || loadType == 501) {
                            mPage = 1;
                        }
                        userList = Common.getUniversityInfo().getSearchUserList(
                                mInputSearch, mPage);
                        if (userList != null && userList.mState != null
                                && userList.mState.code == 0) {
                            // Paging rule: with no page info the list counts as ended, except on
                            // refresh; with page info, more pages remain only while currentPage is
                            // below totalPage, and mPage then moves to the next page. Example:
                            // currentPage 2 of totalPage 5 sets mPage to 3 and mNoMore to false,
                            // while 5 of 5 leaves mNoMore true.
                            boolean noMore = true;
                            if (userList.mPageInfo == null) {
                                if (loadType == 502) {
                                    noMore = false;
                                }
                            } else {
                                if (userList.mPageInfo.currentPage < userList.mPageInfo.totalPage) {
                                    mPage = userList.mPageInfo.currentPage + 1;
                                    noMore = false;
                                }
                            }
                            mNoMore = noMore;
                        } else {
                            // A null reply or a non-zero state shows the server's errorMsg when
                            // there is one, and otherwise the generic load error.
                            Message message = new Message();
                            message.what = 11818;
                            if (userList != null && userList.mState != null
                                    && !TextUtils.isEmpty(userList.mState.errorMsg)) {
                                message.obj = userList.mState.errorMsg;
                            } else {
                                message.obj = Strings.getString(R.string.load_error);
                            }
                            mHandler.sendMessage(message);
                        }

                    } catch (UniversityException e) {
                        // A UniversityException is reported to the user as a timeout, and the code
                        // then falls through to send the result message.
                        e.printStackTrace();
                        Message message = new Message();
                        message.what = 11307;
                        message.obj = Strings.getString(R.string.timeout);
                        mHandler.sendMessage(message);
                    }
                    // The result message is sent after both success and failure and may carry a
                    // null list, so the 11113 handler always hides the progress dialog.
                    Message message = new Message();
                    switch (loadType) {
                       case 501:
                           message.what = 11113;
                           break;
                       case 503:
                           message.what = 11106;
                           break;
                       case 502:
                           message.what = 11118;
                           break;
                       default:
                           break;
                    }
                    message.obj = userList;
                    mHandler.sendMessage(message);
                    // Cleared after the result is posted; while it is true the scroll listener
                    // asks for no further page.
                    mLoading = false;
                } else {
                    // Without network an empty result message is still posted for each load type,
                    // so a first search hides its progress dialog, and then the network error
                    // toast follows.
                    switch (loadType) {
                       case 501:
                           mHandler.sendEmptyMessage(11113);
                           break;
                       case 503:
                           mHandler.sendEmptyMessage(11106);
                           break;
                       case 502:
                           mHandler.sendEmptyMessage(11118);
                           break;
                       default:
                           break;
                    }
                    mHandler.sendEmptyMessage(11306);
                }
                }
            }
        }.start();

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A tap flips the row's tick and moves mSelectCount by one, then sets the select-all label
        // by the same rule the select-all button uses.
        if (mList.get(position).isCheck) {
            mList.get(position).isCheck = false;
            mSelectCount--;
        } else {
            mList.get(position).isCheck = true;
            mSelectCount++;
        }
        mAdapter.notifyDataSetChanged();
        if (mSelectCount < mList.size()) {
            mSelectAllBtn.setText(Strings.getString(R.string.select_all));
        } else if (mSelectCount == mList.size()) {
            mSelectAllBtn.setText(Strings
                    .getString(R.string.cancel_select_all));
        }
    }
    
    /**
     * Asks for an invite message in a dialog. Confirming with non-empty text returns the uids and
     * the text with RESULT_OK and closes this screen, while cancel or a touch outside closes only
     * the dialog.
     */
    private void showInviteDialog(final String uids) {
        final Dialog dlg = new Dialog(mContext, R.style.interest_delete_dialog);

        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(
                R.layout.manage_interest_edit_interest_label_dialog, null);
        // A minimum width far beyond the dialog's own width makes the layout stretch to the widest
        // size the dialog window allows.
        layout.setMinimumWidth(10000);

        final EditText editText = (EditText) layout
                .findViewById(R.id.nameEdit);
        
        editText.setHint(Strings.getString(R.string.please_input_invite_content));
        // Places the cursor after any existing text.
        editText.setSelection(editText.getText().toString().trim().length());

        Button okBtn = (Button) layout.findViewById(R.id.okBtn);
        okBtn.setText(Strings.getString(R.string.ok));
        Button cancelBtn = (Button) layout.findViewById(R.id.cancelBtn);
        cancelBtn.setText(Strings.getString(R.string.cancel));

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 获取提示语文本信息
                String content = editText.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    showToast(Strings.getString(R.string.please_input_invite_content));
                    return;
                }

                dlg.dismiss();

                // The caller reads the comma-joined ids under "uids" and the trimmed message under
                // "content".
                Intent intent = new Intent();
                intent.putExtra("uids", uids);
                intent.putExtra("content", content);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });

        // The keyboard is toggled once when the dialog shows and again on dismiss, so it opens for
        // typing and closes with the dialog.
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                InputMethodManager imm = (InputMethodManager) mContext
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (editText != null) {
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        });

        dlg.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                InputMethodManager imm = (InputMethodManager) mContext
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        });

        dlg.setCanceledOnTouchOutside(true);
        dlg.setCancelable(true);
        dlg.setContentView(layout, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        dlg.show();
    }
}
