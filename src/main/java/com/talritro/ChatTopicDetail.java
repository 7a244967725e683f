/*
 * Shows the details of one chat topic or vote in read-only form. onCreate reads the vote id, edit
 * flag and group id from the intent, and initComponent binds the views, disables the text fields
 * and calls loadData. loadData fetches the VoteItem on a worker thread and posts it to mHandler.
 * On the main thread, mHandler checks the result, stores it in mVoteItem, rebuilds the like and
 * share rankings with uopdateWidget, then fills the fields and picture with setText. Tapping the
 * picture opens the item's video in an external player when the item has one.
 */
package com.talritro;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talritro.adapter.CommonAdapter;
import com.talritro.adapter.ViewHolder;
import com.talritro.entity.Ranking;
import com.talritro.entity.TopicInfo;
import com.talritro.entity.VoteItem;
import com.talritro.global.Common;
import com.talritro.global.ImageLoader;
import com.talritro.global.ListViewUtlis;
import com.talritro.global.Strings;
import com.talritro.net.UniversityException;
import com.talritro.net.UniversityInfo;
import com.talritro.widget.MyGridView;

import java.util.ArrayList;
import java.util.List;

public class ChatTopicDetail extends BaseActivity {
	/**
	 * Defaults to 0 when the intent has no "vote_id" extra, and loadData then fetches nothing, so
	 * the page stays empty.
	 */
	private int mVoteId;
	private VoteItem mVoteItem;
	private boolean mIsEdit = true;

	EditText mContentEdit;
	EditText mTitleEdit;
	EditText mWelcomeEdit;
	private ListView oneListView;
	private TextView mone_tvTextView;
	private TextView mtwo_tvTextView;
	private CommonAdapter oneAdapter;
	private ListView twoListView;
	private CommonAdapter twoAdapter;
	private TextView mwelcomeLetterHintTextView;
	private String mGroupID = "";
	private ImageLoader mImageLoader = new ImageLoader();
	ImageView mPicImage;
	/**
	 * Buffers behind the two ranking adapters, refilled by uopdateWidget from each loaded
	 * VoteItem; a null list in the new item keeps the previous contents.
	 */
	public  List<TopicInfo> zanlist = new ArrayList<TopicInfo>(); 
	public  List<TopicInfo> sharelist = new ArrayList<TopicInfo>(); 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_topicdetail_layout);
		mVoteId = getIntent().getIntExtra("vote_id", 0);
		mIsEdit = getIntent().getBooleanExtra("is_edit", true);
		// getStringExtra returns null when the extra is absent, which replaces the "" default; the
		// value goes to the server call and to every profile intent.
		mGroupID = getIntent().getStringExtra("groupid");
		initComponent();
	}

	
	@Override
	void initComponent() {

		setTitleContent(R.drawable.back_btn, 0, Strings.getString(R.string.keti_detail));

		findViewById(R.id.leftIcon).setOnClickListener(this);

		mTitleEdit = (EditText) findViewById(R.id.topic_title);
		mContentEdit = (EditText) findViewById(R.id.content);
		mWelcomeEdit = (EditText) findViewById(R.id.welcome_letter);
		oneListView = (ListView) findViewById(R.id.one_list);
		twoListView = (ListView) findViewById(R.id.two_list);
		mone_tvTextView = (TextView)findViewById(R.id.one_tv);
		mtwo_tvTextView = (TextView)findViewById(R.id.two_tv);
		mwelcomeLetterHintTextView = (TextView) findViewById(R.id.welcomeLetterHint);
		mwelcomeLetterHintTextView.setText(Strings.getString(R.string.welcome_letter));
		mone_tvTextView.setText(Strings.getString(R.string.danjudianzanqiansanwei));
		mtwo_tvTextView.setText(Strings.getString(R.string.danjufenxiangqiansanwei));
		// This only sets the starting state; uopdateWidget later makes one_tv visible whenever the
		// like list is non-empty, whatever isShowReward is.
		if (UniversityApp.isShowReward) {
			mone_tvTextView.setVisibility(View.VISIBLE);
		} else {
			mone_tvTextView.setVisibility(View.GONE);
		}
		// The add buttons stay hidden; setText shows the video icon again only when the loaded
		// item has a video.
		findViewById(R.id.addImageBtn).setVisibility(View.GONE);
		findViewById(R.id.addVedioBtn).setVisibility(View.GONE);
		findViewById(R.id.vedio_icon).setVisibility(View.GONE);
		mPicImage = (ImageView) findViewById(R.id.image);
		mPicImage.setOnClickListener(this);
		// The views must be bound before this point, because the load result is written straight
		// into them through setText.
		enableEdit(false);
		loadData();
	}

	private void setText() {
		mTitleEdit.setText(mVoteItem.title);
		mContentEdit.setText(mVoteItem.content);
		mWelcomeEdit.setText(mVoteItem.welcome);
		if (!TextUtils.isEmpty(mVoteItem.picture)) {
			String url = mVoteItem.picture;
			if (!url.startsWith("http://") && !url.startsWith("https://")) {
				url = UniversityInfo.SERVER + mVoteItem.picture;
			}

			mImageLoader.getBitmap(mContext, mPicImage, null, url, 0, false, false);
		}
		if (!TextUtils.isEmpty(mVoteItem.video)) {
			findViewById(R.id.vedio_icon).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Built with the no-argument constructor during activity construction, so messages from the
	 * worker thread are handled on the main thread, where views may be touched.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 11818:
			case 11306:
			case 11307:
				hideProgressDialog();
				break;
			// Carries the object returned by chatVoteDetail. A null object gives the generic load
			// error. A non-zero state code shows the server's message, or the generic error when
			// that message is empty.
			case 11120:
				VoteItem voteItem = (VoteItem)msg.obj;
				if(voteItem == null
						|| voteItem.equals("")){
					showToast(Strings.getString(R.string.load_error));
					return;
				}
				if(voteItem.state.code != 0){
					String errorMsg = voteItem.state.errorMsg;
					if(errorMsg == null
					|| errorMsg.equals("")){
						errorMsg = Strings.getString(R.string.load_error);
					}
					showToast(errorMsg);
					return;
				}
				// uopdateWidget and setText both read mVoteItem, so it must be assigned first.
				mVoteItem = voteItem;
				uopdateWidget();
				setText();
				break;
			case 11113:
				hideProgressDialog();
				Toast.makeText(mContext, R.string.save_success, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	
	private void uopdateWidget() {


		if (mVoteItem.zanlist != null) {
			zanlist.clear();
			zanlist.addAll(mVoteItem.zanlist);
		}
		if (mVoteItem.sharelist != null) {
			sharelist.clear();
			sharelist.addAll(mVoteItem.sharelist);
		}

		// Each TopicInfo row holds a grid of Ranking users, and the grid gets a fresh adapter
		// every time the row is bound.
		if(zanlist.size()>0){
    		
    		oneAdapter = new CommonAdapter<TopicInfo>(mContext,zanlist, R.layout.topic_detail_list_item) {
					
    			@Override
    			public void convert(ViewHolder helper, final TopicInfo item) {
    				
    				if (item.content!=null) {
    					helper.setText(R.id.content_tv, item.content);
					}
    				if (item.nums!=null) {
    					helper.setText(R.id.count_tv, item.nums+Strings.getString(R.string.personzan));
					}
    				
    				MyGridView gridView = helper.getView(R.id.gridview);
    				gridView.setAdapter(new CommonAdapter<Ranking>(mContext, item.mUserList, R.layout.topic_detail_girdview_item) {
    					@Override
    					public void convert(ViewHolder helper, Ranking item) {
    						if (item.head!=null) {
    							
    							helper.setImageByUrl(R.id.pic_iv, item.head, mContext);
    						}
    						if (item.name!=null) {
    							
    							helper.setText(R.id.name, item.name);
    						}
    					}
    				}); 
    				
    				 gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
								// Ignores grid positions that fall outside the row's user list.
								if (position < 0 || position >= item.mUserList.size()) return ;
    							Intent intent = new Intent(mContext, ProfileActivity.class);
    							// When the tapped user is the current user, the intent carries no
    							// extras; otherwise it passes the user's uid as fuid, the group id
    							// and careseat 1.
    							if (!item.mUserList.get(position).uid.equals(Common.getUid(mContext))) {
    							    intent.putExtra("fuid", item.mUserList.get(position).uid);
    							    intent.putExtra("groupid", mGroupID);
    								intent.putExtra("careseat", 1);
    							}
   								startActivity(intent);
	  							
								
							}
		                 });
    				
    			};
    		};
    		findViewById(R.id.one_tv).setVisibility(View.VISIBLE);
    		oneListView.setVisibility(View.VISIBLE);
    		oneListView.setAdapter(oneAdapter);
    		ListViewUtlis.setListViewHeightBasedOnChildren(oneListView);
    	}else {
    		findViewById(R.id.one_tv).setVisibility(View.GONE);
			oneListView.setVisibility(View.GONE);
		}

    	if(sharelist.size()>0){
    		twoAdapter = new CommonAdapter<TopicInfo>(mContext,sharelist, R.layout.topic_detail_list_item) {
    			@Override
    			public void convert(ViewHolder helper, final TopicInfo item) {
    				if (item.content!=null) {
    					helper.setText(R.id.content_tv, item.content);
					}
    				if (item.nums!=null) {
    					helper.setText(R.id.count_tv, item.nums+Strings.getString(R.string.personshare));
					}
    				
    				MyGridView gridView = helper.getView(R.id.gridview);
    				gridView.setAdapter(new CommonAdapter<Ranking>(mContext, item.mUserList, R.layout.topic_detail_girdview_item) {
    					@Override
    					public void convert(ViewHolder helper, Ranking item) {
    						if (item.head!=null) {
    							helper.setImageByUrl(R.id.pic_iv, item.head, mContext);
    						}
    						if (item.name!=null) {
    							helper.setText(R.id.name, item.name);
    						}
    					}
    				}); 
    				gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
							if (position < 0 || position >= item.mUserList.size()) return ;
							Intent intent = new Intent(mContext, ProfileActivity.class);
							if (!item.mUserList.get(position).uid.equals(Common.getUid(mContext))) {
							    intent.putExtra("fuid", item.mUserList.get(position).uid);
							    intent.putExtra("groupid", mGroupID);
								intent.putExtra("careseat", 1);
							}
								startActivity(intent);
							
						}
	                 });
    			};
    		};
    		findViewById(R.id.two_tv).setVisibility(View.VISIBLE);
    		twoListView.setVisibility(View.VISIBLE);
    		twoListView.setAdapter(twoAdapter);
    	}else {
    		findViewById(R.id.two_tv).setVisibility(View.GONE);
			twoListView.setVisibility(View.GONE);
		}
	}
	/**
	 * Only the false path changes anything; calling with true leaves the fields as they are.
	 */
	private void enableEdit(boolean enabled){
		if(enabled){
		}else{
			mTitleEdit.setEnabled(enabled);
			mContentEdit.setEnabled(enabled);
			mWelcomeEdit.setEnabled(enabled);
		}
	}

	private void loadData(){
		// With no vote id, no dialog is shown and no request is made.
		if(mVoteId == 0){
			return;
		}
		// Offline: only code 11306 is sent to the base handler, and no progress dialog is opened.
		if (!Common.getNetWorkState()) {
			mBaseHandler.sendEmptyMessage(11306);
			return;
		}
		showProgressDialog(Strings.getString(R.string.refreshloading));
		Thread loadThread = new Thread() {
			@Override
			public void run() {
				try {
					// Runs on the worker thread. Every outcome below first sends 11113 to
					// mBaseHandler, and only the success path passes the item on to mHandler.
					VoteItem voteItem = Common.getUniversityInfo().chatVoteDetail(mVoteId,mGroupID);
					mBaseHandler.sendEmptyMessage(11113);
					Common.sendMsg(mHandler, 11120, voteItem);
				} catch (UniversityException e) {
					e.printStackTrace();
					mBaseHandler.sendEmptyMessage(11113);
					// A UniversityException sends the timeout text to mBaseHandler under 11307.
					Common.sendMsg(mBaseHandler, 11307, Strings.getString(R.string.timeout));
				} catch (Exception e) {
					// Other exceptions send only 11113, so the user sees no error text.
					e.printStackTrace();
					mBaseHandler.sendEmptyMessage(11113);
				}
			}
		};
		loadThread.start();
	}
	
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.leftIcon:
			finish(); 
			break;
		// The picture also acts as the video trigger; the URL gets the same server prefix rule as
		// pictures, and the view intent is typed "video/mp4" for any player app.
		case R.id.image://视频播放
			if(mVoteItem != null && !TextUtils.isEmpty(mVoteItem.video)){
				String videoUrl = mVoteItem.video;
				if(!mVoteItem.video.startsWith("http://") && !mVoteItem.video.startsWith("https://")){
					videoUrl = UniversityInfo.SERVER + mVoteItem.video;
				}
				Intent intent = new Intent(Intent.ACTION_VIEW);  
				Uri uri = Uri.parse(videoUrl);  
				intent.setDataAndType(uri, "video/mp4");  
				startActivity(intent);  
			}
			break;
		default:
			break;
		}
	}

}
