/*
 * Lists the pictures awaiting review for one group, fetches them page by page on background
 * threads, and lets the user pass or delete each one. Worker threads never touch the views. They
 * post numbered messages to mHandler, which changes mPictureList and the adapter on the main
 * thread. getList fills the list with the page chosen by loadType, and reaching the bottom of the
 * list or receiving a refresh broadcast starts a new fetch. passGallery and deleteGallery send one
 * request for a row, and on success both post DELETE_SUCCESS so the row is dropped locally.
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
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;

import com.talritro.R;
import com.talritro.adapter.GalleryReviewAdapter;
import com.talritro.entity.AppState;
import com.talritro.entity.Picture;
import com.talritro.entity.PictureList;
import com.talritro.global.Common;
import com.talritro.global.Strings;
import com.talritro.listener.ItemButtonClickListener;
import com.talritro.net.UniversityException;

import java.util.ArrayList;
import java.util.List;

public class ManageReviewGalleryFragment extends BaseFragment{
	
	/**
	 * Broadcasting this action makes the receiver reload the first page; the manage-count action
	 * registered beside it has the same effect.
	 */
	public static final String ACTION_REFRESH_REVIEW_GALLERY_LIST = "com.talritro.fragment.intent.action.ACTION_REFRESH_REVIEW_GALLERY_LIST";
	
	/**
	 * Message code shared by pass and delete: both remove the picture in obj from the list when
	 * the server reports success.
	 */
	private static final int DELETE_SUCCESS = 4660;
	
	private View mView;

	private GalleryReviewAdapter mAdapter;

	/**
	 * Backing list for the adapter; it is changed only inside mHandler, while worker threads only
	 * read ids from it.
	 */
	private List<Picture> mPictureList = new ArrayList<Picture>();

	private ListView mListView;

	/**
	 * True from when a next-page fetch is asked for, or a getList thread starts, until its result
	 * message is sent; together with mNoMore it keeps the bottom-of-list check from starting
	 * another next-page fetch.
	 */
	private volatile boolean mLoading = false;

	/**
	 * Set from the server's has-more answer after each successful fetch; once true, reaching the
	 * bottom no longer asks for another page.
	 */
	private boolean mNoMore = false;
	
	/**
	 * Group whose pictures are reviewed; it is sent with every list, pass and delete request.
	 */
	private String mGroupID = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		// Requires arguments holding a groupid; a fragment created without arguments fails here
		// with a NullPointerException.
		mGroupID = bundle.getString("groupid");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// The inflated view is kept when the view is created again, so it must first be detached
		// from its old parent, because Android will not add a view that already has one.
		if (mView != null) {
			ViewGroup parent = (ViewGroup) mView.getParent();
			if (parent != null) {
				parent.removeView(mView);
			}
		} else {
			mView = LayoutInflater.from(getActivity()).inflate(R.layout.review_gallery_fragment_layout, null);
		}
		return mView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_REFRESH_REVIEW_GALLERY_LIST);
		filter.addAction("com.talritro.fragment.intent.action.ACTION_REFRESH_MANAGECOUNT");
		// Registered here and unregistered in onDestroy, so refresh broadcasts reach the fragment
		// from activity creation until it is destroyed.
		mContext.registerReceiver(mReceiver, filter);
	}
	
	@Override
	void setupViews(View view) {
		mListView = (ListView)view.findViewById(R.id.list);
		mListView.setDivider(null);
		
	    mListView.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            	switch (scrollState) {  
                // Only an idle list is checked. When the last visible row is the last item, for
                // example row 19 of 20, and more pages exist with no load running, the handler is
                // asked to fetch the next page.
                case OnScrollListener.SCROLL_STATE_IDLE:
                	 // 判断是否滚动到底部  
                    if(view.getLastVisiblePosition() == view.getCount()-1){  
                        // 加载更多功能的代码  
                    	if(!mNoMore && !mLoading){
                    		mLoading = true;
                    		mHandler.sendEmptyMessage(11105);
                    	}
                    }  
                    break;  
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
		
		// Shows the loading dialog before the first fetch; case 11113 hides it when the page
		// arrives.
		Message message = new Message();
		message.what = 11112;
		message.obj = Strings.getString(R.string.send_loading);
		mHandler.sendMessage(message);
		
		getList(501);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onActivityCreated; unregistering a receiver that was
		// never registered throws, so the two calls must stay in step.
		mContext.unregisterReceiver(mReceiver);
		System.gc();
	}
	
	/**
	 * Creates the adapter once and wires the row buttons; later calls only notify it that
	 * mPictureList changed.
	 */
	private void updateListView(){
		if(mAdapter == null){
			mAdapter = new GalleryReviewAdapter(mContext, mPictureList);
			mAdapter.setItemClickBtnListener(new ItemButtonClickListener() {
				
				@Override
				public void onItemBtnClick(View view, int position) {
					// Both buttons show the loading dialog first and pass the row position, whose
					// picture is taken before the worker starts.
					switch(view.getId()){
					case R.id.passBtn:
						
						Message message1 = new Message();
						message1.what = 11112;
						message1.obj = Strings.getString(R.string.send_loading);
						mHandler.sendMessage(message1);
						
						passGallery(position);
						break;
					case R.id.deleteBtn:
						Message message = new Message();
						message.what = 11112;
						message.obj = Strings.getString(R.string.send_loading);
						mHandler.sendMessage(message);
						
						deleteGallery(position);
						break;
					default:
						break;
					}
				}
			});
			mListView.setAdapter(mAdapter);
		}
		else{
		    mAdapter.notifyDataSetChanged();
		}
	}
	
	// loadType: 501 first page, 502 refresh, 503 next page
	private  void getList(final int loadType){
		new Thread(){
			@Override
			public void run() {
			// With no network no request is made; the load-type message is still sent with no
			// result so its handler case runs, and the network-error toast follows.
			if(Common.verifyNetwork(mContext)){
			  PictureList result = null;
			  try {
				mLoading  = true;
				
				String lastid = "";
				// For the next page, the id of the last loaded picture marks where to continue; an
				// empty list sends an empty id, just as the first page does.
				if(loadType == 503){
					if(mPictureList != null && mPictureList.size() != 0){
						lastid = mPictureList.get(mPictureList.size()-1).id;
					}
				}
				
				result = Common.getUniversityInfo().getGalleryReviewList(mGroupID,lastid);
				boolean hasMore = false;
				if(result != null && result.mState != null && result.mState.code == 0){
					// Missing page info is read as more pages for a first or next load and as none
					// for a refresh. For example, a first page without page info leaves mNoMore
					// false, so scrolling to the bottom still fetches.
					if(result.mPageInfo == null){
						hasMore = (loadType != 502);
					}else{
						hasMore = result.mPageInfo.mHasMore;
					}
					mNoMore = !hasMore;
				}else{
					// A failed or rejected reply only posts an error toast here, and mNoMore keeps
					// its old value.
					Message message = new Message();
					message.what = 11818;
	                if(result != null && result.mState != null && !TextUtils.isEmpty(result.mState.errorMsg)){
	                	message.obj = result.mState.errorMsg;
	                }else{
	                	message.obj = Strings.getString(R.string.load_error);
	                }
	            	mHandler.sendMessage(message);
				}
			} catch (UniversityException e) {
				e.printStackTrace();
				Message message = new Message();
				message.what = 11307;
				message.obj = Strings.getString(R.string.timeout);
				mHandler.sendMessage(message);
			}
			// Sent on success and failure alike, possibly with a null result, so the handler case
			// always runs; for example, case 11113 hides the dialog even when nothing loaded.
			Message message = new Message();
			switch(loadType){
			  case 501:
					message.what = 11113;
					break;
			  case 502:
					message.what = 11118;
					break;
			  case 503:
				    message.what = 11106;
				    break;
			}
			message.obj = result;
			mHandler.sendMessage(message);
			mLoading = false; 
			}else{
				mLoading = false;
				switch(loadType){
				case 501:
					mHandler.sendEmptyMessage(11113);
					break;
				case 502:
				    mHandler.sendEmptyMessage(11118);
				    break;
				case 503:
				  mHandler.sendEmptyMessage(11106);
				break;
				}
				mHandler.sendEmptyMessage(11306);
			}
		}
	}.start();
		
	}
	
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 11113:
				// first page loaded
				hideProgressDialog();
				
			    PictureList result = (PictureList)msg.obj;
			    // The list is replaced only when the reply succeeded; otherwise the old rows stay
			    // and the adapter is just refreshed.
			    if(result != null && result.mState != null && result.mState.code == 0){
				  if(mPictureList != null){
					  mPictureList.clear();
				  }
				  if(result.mPicList != null){
					mPictureList.addAll(result.mPicList);
				  }
			    }
			    updateListView();
				break;
			case 11105:
				// request next page
				getList(503);
				break;
			case 11106:
				// next page loaded
				PictureList result0 = (PictureList)msg.obj;
				// A null result, as after a network failure, leaves the list untouched; new rows
				// are appended after the existing ones.
				if(result0 != null){
					if(result0.mPicList != null){
						mPictureList.addAll(result0.mPicList);
					}
					updateListView();
				}
				break;
			case 11818:
				hideProgressDialog();
				String errorMsg0 = (String)msg.obj;
				if(errorMsg0 != null && !errorMsg0.equals("")){
					showToast(errorMsg0);
				}
				else{
					showToast(Strings.getString(R.string.load_error));
				}
		        break;
			case 11112:
		        String msgStr = (String)msg.obj;
		        showProgressDialog(msgStr);
		        break;
			case 11306:
				hideProgressDialog();
				showToast(Strings.getString(R.string.network_error));
				break;
			case 11307:
				hideProgressDialog();
				String errorMsg = (String)msg.obj;
				if(errorMsg == null || errorMsg.equals("")){
					errorMsg = Strings.getString(R.string.timeout);
				}
				showToast(errorMsg);
			      break;
			// Drops the picture in obj after a pass or delete. If that picture is no longer in
			// the list, for instance after a reload replaced it, nothing is removed.
			case DELETE_SUCCESS: 
				baseHideProgressDialog();
				int pos = msg.arg1;
				try {
					  showToast(Strings.getString(R.string.operate_success));
				      mPictureList.remove(msg.obj);
				      mAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					showToast("操作失败，请重试");
				}
			     break;
			      }
		      }
	};
	
	private void deleteGallery(final int pos){
		final Picture picture = mPictureList.get(pos);
		// Reports through mHandler: DELETE_SUCCESS with the picture on success, 11818 with the
		// server or fallback message on rejection, 11307 on an exception, and 11306 when there is
		// no network.
		new Thread(){
			@Override
			public void run() {
			if(Common.verifyNetwork(mContext)){
				try {
					// The picture was taken from the shared list on the main thread, at the
					// position captured when the button was clicked.
					AppState state =  Common.getUniversityInfo().deleteGallery(mGroupID,
							picture.id);
					if(state != null && state.code == 0){
						Message message = new Message();
						message.what = DELETE_SUCCESS;
						message.arg1 = pos;
						message.obj = picture;
						mHandler.sendMessage(message);
					}else{
						Message message = new Message();
						message.what = 11818;
		                if(state != null && !TextUtils.isEmpty(state.errorMsg)){
		                	message.obj = state.errorMsg;
		                }else{
		                	message.obj = Strings.getString(R.string.operate_failed);
		                }
		            	mHandler.sendMessage(message);
					}
				} catch (UniversityException e) {
					e.printStackTrace();
					Message message = new Message();
					message.what = 11307;
					message.obj = Strings.getString(R.string.timeout);
					mHandler.sendMessage(message);
				}
			}else{
				mHandler.sendEmptyMessage(11306);
			}
			}
		}.start();
    }
	
	private void passGallery(final int pos){
		final Picture picture = mPictureList.get(pos);
		new Thread(){
			@Override
			public void run() {
			if(Common.verifyNetwork(mContext)){
				try {
					AppState state =  Common.getUniversityInfo().passGallery(mGroupID,
							picture.id);
					if(state != null && state.code == 0){
						// A passed picture is announced with the image-list refresh broadcast
						// before the row is removed here.
						mContext.sendBroadcast(new Intent("com.talritro.fragment.intent.action.ACTION_REFRESH_IMAGE_LIST"));
						Message message = new Message();
						message.what = DELETE_SUCCESS;
						message.arg1 = pos;
						message.obj = picture;
						mHandler.sendMessage(message);
					}else{
						Message message = new Message();
						message.what = 11818;
		                if(state != null && !TextUtils.isEmpty(state.errorMsg)){
		                	message.obj = state.errorMsg;
		                }else{
		                	message.obj = Strings.getString(R.string.operate_failed);
		                }
		            	mHandler.sendMessage(message);
					}
				} catch (UniversityException e) {
					e.printStackTrace();
					Message message = new Message();
					message.what = 11307;
					message.obj = Strings.getString(R.string.timeout);
					mHandler.sendMessage(message);
				}
			}else{
				mHandler.sendEmptyMessage(11306);
			}
			}
		}.start();
    }
	
    /**
     * Both actions reload the first page, which replaces the whole list instead of merging into
     * it.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(!TextUtils.isEmpty(action)){
				if (action.equals(ACTION_REFRESH_REVIEW_GALLERY_LIST)) {
					getList(501);
				}else if (action.equals("com.talritro.fragment.intent.action.ACTION_REFRESH_MANAGECOUNT")) {
					getList(501);
				}
			}
		}
	};
}
