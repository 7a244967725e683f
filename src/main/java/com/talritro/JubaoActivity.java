/*
 * Submits a report about the item whose id and kind arrive in the "linkid" and "type" intent
 * extras, together with a reason the user types. Pressing submit hides the keyboard and calls
 * jubao, which checks the network, sends the report on a background thread and posts the outcome
 * to mHandler. The handler hides any progress dialog and shows a success, server error, network or
 * timeout toast, and a successful report also finishes the screen.
 */
package com.talritro;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.talritro.entity.AppState;
import com.talritro.entity.Group;
import com.talritro.global.Common;
import com.talritro.global.ImageLoader;
import com.talritro.global.Strings;
import com.talritro.net.UniversityException;

/**
 * 举报界面
 */
public class JubaoActivity extends BaseActivity {

    private ImageView mGroupHeaderImageView;
    private TextView mGroupNameTextView;

    private ImageLoader mImageLoader = new ImageLoader();
    private Button mApplyBtn;
    private EditText mRemarkEditText;

    private String type;
    private String linkId;
    private Group mGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jubao);
        initComponent();
    }

    @Override
    public void initComponent() {

        // Both extras are read once here and passed unchanged to every submit.
        linkId = getIntent().getStringExtra("linkid");
        type = getIntent().getStringExtra("type");
        setTitleContent(R.drawable.back_btn, 0, Strings.getString(R.string.jubao));
        findViewById(R.id.leftBtn).setOnClickListener(this);
        mGroupHeaderImageView = (ImageView) findViewById(R.id.group_header);
        mGroupNameTextView = (TextView) findViewById(R.id.group_name);
        mApplyBtn = (Button) findViewById(R.id.applyBtn);
        mApplyBtn.setText(Strings.getString(R.string.submit));
        mApplyBtn.setOnClickListener(this);
        mRemarkEditText = (EditText) findViewById(R.id.remark);
        mRemarkEditText.setHint(Strings.getString(R.string.remark));
        
        if (mGroup != null) {
            if (!TextUtils.isEmpty(mGroup.getGroupLogoLarge())) {
                mImageLoader.getBitmap(mContext, mGroupHeaderImageView, null,
                        mGroup.getGroupLogoLarge(), 0, false, false);
            }
            mGroupNameTextView.setText(mGroup.getGroupName());
        }
        
    }
    
    /**
     * 举报
     * 
     * @param fid 被举报对象id
     * @param content 举报理由
     * @param type 举报类型
     */
    private void jubao(final String fid, final String content, final String type) {
        // The network check runs on the calling main thread and only the request goes to a new
        // thread; when there is no network, 11306 is posted at once.
        if (Common.verifyNetwork(mContext)) {
            new Thread() {

                @Override
                public void run() {
                    try {
                        AppState state = Common.getUniversityInfo().jubao(fid, content, type);
                        // Code 0 counts as success. Any other code, or a null state, is posted as
                        // 11818 with the server's errorMsg, which may be null, and the handler
                        // then falls back to the generic load error.
                        if (state != null && state.code == 0) {
                            mHandler.sendEmptyMessage(11113);
                            finish();
                        } else {
                            Message message = new Message();
                            message.what = 11818;
                            message.obj = state != null ? state.errorMsg : null;
                            mHandler.sendMessage(message);
                        }
                    } catch (UniversityException e) {
                        // A UniversityException is shown as the timeout message.
                        e.printStackTrace();
                        Message message = new Message();
                        message.what = 11307;
                        message.obj = Strings.getString(R.string.timeout);
                        mHandler.sendMessage(message);
                    }
                }
            }.start();
        } else {
            mHandler.sendEmptyMessage(11306);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        switch (id) {
           case R.id.leftBtn:
               finish();
               break;
           case R.id.applyBtn:
               hideSoftKeyboard();
               // The remark is sent as typed, untrimmed and possibly empty, because no check
               // blocks an empty reason.
               String content = mRemarkEditText.getText().toString();
               jubao(linkId, content, type);
               break;
           default:
               break;
        }
    }

    /**
     * Every branch except 11112 first hides the progress dialog, then shows a toast chosen by the
     * message code.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
               case 11112: {
                   String content = (String) msg.obj;
                   showProgressDialog(content);
                   break;
               }

               case 11113:
                   baseHideProgressDialog();
                   showToast(Strings.getString(R.string.operate_success));
                   break;
               case 11818: {
                   baseHideProgressDialog();
                   String errorInfo = (String) msg.obj;
                   if (errorInfo != null && !errorInfo.equals("")) {
                       showToast(errorInfo);
                   } else {
                       showToast(Strings.getString(R.string.load_error));
                   }
                   break;
               }

               case 11306:
                   baseHideProgressDialog();
                   showToast(Strings.getString(R.string.network_error));
                   break;
               case 11307: {
                   baseHideProgressDialog();
                   String errorInfo = (String) msg.obj;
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
}
